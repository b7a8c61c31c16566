/*
 * Checks that a Gson with LocalDateSerializer registered for Joda LocalDate writes an
 * EnergyAccount's dates as year-month-day strings and reads a list of accounts back with the same
 * dates.
 */
package com.caltavik.smeco.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;

public class LocalDateSerializerTest {

    @Test
    public void storedAccountsReadBackWithTheirDates() {
        // The Gson UserManager keeps the signed-in user's accounts with.
        Gson gson = new GsonBuilder().registerTypeAdapter(LocalDate.class, new LocalDateSerializer()).create();
        EnergyAccount account = new EnergyAccount();
        account.setAmountDueDate(new LocalDate(2025, 7, 15));
        account.setLastPaymentDate(new LocalDate(2025, 6, 10));

        String stored = gson.toJson(Collections.singletonList(account));
        // The anonymous TypeToken subclass keeps the List<EnergyAccount> element type, so Gson
        // builds EnergyAccount objects rather than maps.
        List<EnergyAccount> back = gson.fromJson(stored, new TypeToken<List<EnergyAccount>>() {
        }.getType());

        // The stored JSON is the assertion's message, so a failure prints what was written.
        assertTrue(stored, stored.contains("\"amountDueDate\":\"2025-07-15\""));
        assertEquals(new LocalDate(2025, 7, 15), back.get(0).getAmountDueDate());
        assertEquals(new LocalDate(2025, 6, 10), back.get(0).getLastPaymentDate());
        // A date never set stays null through the round trip.
        assertNull(back.get(0).getPastDueDate());
    }
}
