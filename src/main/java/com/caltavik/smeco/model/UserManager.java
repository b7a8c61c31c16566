/*
 * Keeps the session in a private SharedPreferences file: login flag, user id, auth, payment and
 * web tokens, saved user name, login timestamp and the user's energy accounts as JSON. One
 * instance, created eagerly when the class is initialised, owns the file, so SmecoApp's context
 * must already be available by then. Logging out clears the session keys and the token held by
 * StitchManager, but leaves the saved user name, the payment and web tokens and the login
 * timestamp. The selected energy account lives only in memory and is lost with the process.
 */
package com.caltavik.smeco.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.LocalDateSerializer;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import java.lang.reflect.Type;
import java.util.List;

import org.joda.time.LocalDate;

public class UserManager {
    private static final String USER_MANAGER_PREF_FILE = "com.caltavik.smeco.user_manager";
    private static final String IS_USER_LOGGED_IN = "isUserLoggedIn";
    private static final String LOGGED_IN_USER_ID = "loggedInUserId";
    private static final String USER_ENERGY_ACCOUNT_LIST = "userEnergyAccountList";
    private static final String SAVED_USER_NAME = "saved_user_name";
    private static final String PAYMENT_TOKEN = "paymentToken";
    public static final String USER_AUTH_TOKEN = "userAuthToken";
    public static final String LOGIN_TIME_STAMP = "loginTimeStamp";
    public static final String WEB_TOKEN = "webToken";

    /**
     * Static, but assigned in the constructor, so it is set only once the singleton exists.
     */
    private static SharedPreferences prefs;
    private static UserManager userManager = new UserManager();
    private EnergyAccount selectedEnergyAccount;
    /**
     * LocalDateSerializer is registered so any LocalDate values in the stored objects are written
     * and read in its format.
     */
    private Gson gson;

    /**
     * Returns the instance built at class initialisation; the null check builds a new one only if
     * the field is null.
     */
    public static UserManager getInstance() {
        if (userManager == null) {
            userManager = new UserManager();
        }
        return userManager;
    }

    private UserManager() {
        prefs = SmecoApp.getContext().getSharedPreferences(USER_MANAGER_PREF_FILE, Context.MODE_PRIVATE);
        gson = new GsonBuilder().registerTypeAdapter(LocalDate.class, new LocalDateSerializer()).create();
    }

    public boolean isUserLoggedIn() {
        return prefs.getBoolean(IS_USER_LOGGED_IN, false);
    }

    /**
     * True stamps the login time with the current epoch milliseconds; false runs the full
     * logoutUser cleanup, which also removes the flag just written.
     */
    public void setUserLoggedIn(boolean isUserLoggedIn) {
        prefs.edit().putBoolean(IS_USER_LOGGED_IN, isUserLoggedIn).apply();
        if (isUserLoggedIn) {
            setLoggedInTime(getCurrentTime());
        } else {
            logoutUser();
        }
    }

    public void saveUserName(String userName) {
        prefs.edit().putString(SAVED_USER_NAME, userName).apply();
    }

    public String getSavedUserName() {
        return prefs.getString(SAVED_USER_NAME, null);
    }

    public String getLoggedInUserId() {
        return prefs.getString(LOGGED_IN_USER_ID, null);
    }

    public void clearSavedUserId() {
        prefs.edit().remove(SAVED_USER_NAME).apply();
    }

    public void setLoggedInUserId(String loggedInUserId) {
        prefs.edit().putString(LOGGED_IN_USER_ID, loggedInUserId).apply();
    }

    /**
     * Returns null when no list has been stored, because Gson yields null for a null JSON string,
     * so callers check before iterating.
     */
    public List<EnergyAccount> getEnergyAccountList() {
        Type type = new TypeToken<List<EnergyAccount>>() {
        }.getType();
        return (List<EnergyAccount>) gson.fromJson(prefs.getString(USER_ENERGY_ACCOUNT_LIST, null), type);
    }

    public void setEnergyAccountList(List<EnergyAccount> energyAccountList) {
        String serializedEnergyAccountList = gson.toJson(energyAccountList);
        prefs.edit().putString(USER_ENERGY_ACCOUNT_LIST, serializedEnergyAccountList).apply();
    }

    public String getPaymentToken() {
        return prefs.getString(PAYMENT_TOKEN, null);
    }

    public void setPaymentToken(String paymentToken) {
        prefs.edit().putString(PAYMENT_TOKEN, paymentToken).apply();
    }

    public String getWebToken() {
        return prefs.getString(WEB_TOKEN, null);
    }

    public void setWebToken(String webToken) {
        prefs.edit().putString(WEB_TOKEN, webToken).apply();
    }

    /**
     * Each key is removed by its own edit and apply; the login flag is removed rather than set to
     * false, and isUserLoggedIn reads a missing key as false.
     */
    public void logoutUser() {
        StitchManager.getInstance(SmecoApp.getContext()).setToken(null);
        prefs.edit().remove(USER_AUTH_TOKEN).apply();
        prefs.edit().remove(IS_USER_LOGGED_IN).apply();
        prefs.edit().remove(USER_ENERGY_ACCOUNT_LIST).apply();
        prefs.edit().remove(LOGGED_IN_USER_ID).apply();
    }

    public void setLoggedInTime(String timeStamp) {
        prefs.edit().putString(LOGIN_TIME_STAMP, timeStamp).apply();
    }

    /**
     * Stored as epoch milliseconds in a string; with nothing stored the current time is returned,
     * so the time elapsed since login works out as zero.
     */
    public String getLoggedInTime() {
        return prefs.getString(LOGIN_TIME_STAMP, String.valueOf(getCurrentTime()));
    }

    public void setUserAuthToken(String userAuthToken) {
        prefs.edit().putString(USER_AUTH_TOKEN, userAuthToken).apply();
    }

    public String getUserAuthToken() {
        return prefs.getString(USER_AUTH_TOKEN, null);
    }

    public void resetLoginTime() {
        setLoggedInTime(getCurrentTime());
    }

    private String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public EnergyAccount getSelectedEnergyAccount() {
        return selectedEnergyAccount;
    }

    public void setSelectedEnergyAccount(EnergyAccount selectedEnergyAccount) {
        this.selectedEnergyAccount = selectedEnergyAccount;
    }
}
