/*
 * A lazily created holder shared by the notification UI. It keeps an analytics wrapper and a map
 * of hidden programs keyed by channel, both set from outside and read back, plus a shared Otto bus
 * for fragments. The static factory methods only forward to each fragment's newInstance. Neither
 * getInstance nor getFragmentBus is synchronized, so first calls need to come from a single
 * thread.
 */
package com.caltavik.notifiui;

import com.caltavik.notifiui.fragment.AlertsFaqFragment;
import com.caltavik.notifiui.fragment.ContactsFragment;
import com.caltavik.notifiui.fragment.MessagesFragment;
import com.caltavik.sdkcore.analytics.AnalyticsWrapper;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.List;

public class IfactorNotifi {

    private static IfactorNotifi instance;
    /**
     * The bus is static and separate from the instance, so it exists even if getInstance was never
     * called.
     */
    private static Bus notifiBus;
    private AnalyticsWrapper analyticsWrapper;
    /**
     * This is null until setHiddenProgramsForChannel runs. The getter returns this same map, so
     * edits made through it are seen by every caller.
     */
    private HashMap<String, List<String>> hiddenProgramsForChannel;



    private IfactorNotifi() {}

    public static IfactorNotifi getInstance() {
        if (instance == null) {
            instance = new IfactorNotifi();
        }
        return instance;
    }

    public static Bus getFragmentBus() {
        if (notifiBus == null) {
            notifiBus = new Bus();
        }
        return notifiBus;
    }

    public static MessagesFragment getMessagesFragment() {
        return MessagesFragment.newInstance();
    }

    public static ContactsFragment getContactsFragment(String accountId, String channel) {
        return ContactsFragment.newInstance(accountId, channel);
    }

    public static ContactsFragment getContactsFragment(String accountId) {
        return ContactsFragment.newInstance(accountId);
    }

    public static AlertsFaqFragment getAlertsFaqFragment(String accountId) {
        return AlertsFaqFragment.newInstance(accountId);
    }


    /**
     * Returns null until setAnalyticsWrapper has been called.
     */
    public AnalyticsWrapper getAnalytics() {
        return analyticsWrapper;
    }


    public HashMap<String, List<String>> getHiddenProgramsForChannel() {
        return hiddenProgramsForChannel;
    }

    public void setAnalyticsWrapper(AnalyticsWrapper analyticsWrapper) {
        this.analyticsWrapper = analyticsWrapper;
    }

    public void setHiddenProgramsForChannel(HashMap<String, List<String>> hiddenProgramsForChannel) {
        this.hiddenProgramsForChannel = hiddenProgramsForChannel;
    }
}
