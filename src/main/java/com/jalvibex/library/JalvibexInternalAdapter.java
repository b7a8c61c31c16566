package com.jalvibex.library;

import android.app.Application;
import android.content.Context;

import com.jalvibex.library.contracts.common.Callback;
import com.jalvibex.library.data.SendBundleInfo;

/**
 * What the library's screens, in other packages, may ask of JalvibexInternal.
 */
public final class JalvibexInternalAdapter {
    private JalvibexInternalAdapter() {
    }

    public static boolean isLaunched() {
        return JalvibexInternal.isLaunched();
    }

    /**
     * One of the library's screens came back after its process was killed, with the library not
     * launched: the next launch hears of it.
     */
    public static void markRestoredAfterKill(Application app) {
        JalvibexCore.get().attach(app);
        if (JalvibexCore.get().getPreferences() != null) {
            JalvibexCore.get().getPreferences().markKilled();
        }
    }

    public static void onFeedbackActivityClosed() {
        JalvibexInternal.clearServiceMode();
    }

    public static boolean onSendBundleActivityStarted(Context caller, SendBundleInfo info, Callback onSuccess) {
        return JalvibexInternal.onSendBundleStarted(caller, info, onSuccess);
    }

    public static void onSendBundleActivityResult(boolean needSend, SendBundleInfo info) {
        JalvibexInternal.onSendBundleResult(needSend, info);
    }
}
