/*
 * Parses server JSON into DTOs with plain Gson, writes each into a Parcel and reads it back
 * through roundTrip, then checks that fields survive, including nulls, false booleans and nested
 * lists. One test covers a Contact and an AlertType that wraps a Program and an empty Enrollment.
 * The other covers an EnergyAccount with service points, bill history and payment history. A plain
 * Application is configured, so the app's own startup does not run.
 */
package com.caltavik.stitchclientandroid.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.notifiui.model.AlertType;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;
import com.caltavik.stitchclientandroid.dto.notifi.collections.ProgramVariables;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's objects, as Gson reads them, survive the Parcels the screens put them in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelTest {
    /**
     * A Gson with no adapters sets fields straight from the JSON keys.
     */
    private final Gson gson = new Gson();

    @Test
    public void contactAndAlertTypeComeBackWithTheirNullsAndVariables() {
        // enabled is false and dndStart is missing, so the parcel must keep both a false boolean
        // and a null.
        Contact contact = gson.fromJson("{\"id\":3,\"contact\":\"2125551234\",\"channelType\":\"SMS\","
                + "\"enabled\":false,\"preferences\":{\"nickname\":\"Mobile text\"}}", Contact.class);
        Program program = gson.fromJson("{\"code\":\"PAYMENT_REMINDER\",\"sortOrder\":3,\"variables\":[{\"key\":"
                + "\"daysBeforeDue\",\"dataType\":\"INTEGER\",\"displayType\":\"time\",\"minValue\":\"1\","
                + "\"maxValue\":\"10\"}]}", Program.class);

        Contact contactBack = roundTrip(contact);
        // An Enrollment with no fields set, so its active flag starts as null.
        AlertType alertBack = roundTrip(new AlertType(program, new Enrollment()));

        assertEquals(Integer.valueOf(3), contactBack.getId());
        assertFalse(contactBack.getEnabled());
        // The JSON key is channelType, read back through getChannel.
        assertEquals("SMS", contactBack.getChannel());
        assertEquals("Mobile text", contactBack.getPreferences().getNickname());
        assertNull(contactBack.getPreferences().getDndStart());
        ProgramVariables variables = alertBack.getProgram().getVariables();
        assertEquals("10", variables.get(0).getMaxValue());
        assertEquals(Integer.valueOf(3), alertBack.getProgram().getSortOrder());
        assertNull(alertBack.getEnrollment().getActive());
    }

    @Test
    public void energyAccountComesBackWithItsAddressBillsAndPayments() {
        // paymentHistory holds one empty object, so the list's size must survive even when its
        // entry carries no fields.
        EnergyAccount account = gson.fromJson("{\"accountSummary\":{\"customerAccount\":\"1000000001\"},"
                + "\"servicePoints\":[{\"id\":\"SP-1001\",\"address\":{\"address1\":\"12 Main St\","
                + "\"city\":\"Springfield\",\"state\":\"NY\",\"postalCode\":\"12345\"}}],"
                + "\"billHistory\":[{\"date\":\"2025-06-15T12:00:00.000Z\"}],\"paymentHistory\":[{}],"
                + "\"paperlessBilling\":true,\"amountDue\":123.45}", EnergyAccount.class);

        EnergyAccount back = roundTrip(account);

        Address address = back.getServicePoints().get(0).getAddress();
        assertEquals("12 Main St", address.getAddress1());
        assertEquals("12345", address.getPostalCode());
        assertEquals("2025-06-15T12:00:00.000Z", back.getBillHistory().get(0).getDate());
        assertEquals(1, back.getPaymentHistory().size());
        assertTrue(back.isPaperlessBilling());
        // budgetBilling is absent from the JSON, so the null value must come back null rather than
        // false.
        assertNull(back.isBudgetBilling());
    }

    @SuppressWarnings("unchecked")
    private static <P extends Parcelable> P roundTrip(P value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return (P) parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
