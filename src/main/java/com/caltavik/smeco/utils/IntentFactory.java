/*
 * Builds the Intents used to move between screens. Each one targets a single activity and carries
 * its routing extra under a fixed key: a LoginPath for the login and container screens, a boolean
 * for the home screen, and the alerts-history path for notifications. Receiving activities must
 * read these same key strings.
 */
package com.caltavik.smeco.utils;

import android.content.Context;
import android.content.Intent;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.model.LoginPath;

public class IntentFactory {
    public static Intent makeGenericIntent(Context context, Class classname){
        return new Intent(context, classname);
    }

    public static Intent makeLoginIntent(Context context, LoginPath pathId){
        Intent out = new Intent(context, LoginActivity.class);
        out.putExtra("LoginActivityPath", pathId);
        return out;
    }

    public static Intent makeHomeIntent(Context context, boolean openNews){
        Intent out = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the back stack and finishes the activities
        // above it, rather than stacking another copy.
        out.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        out.putExtra("OpenNews", openNews);
        return out;
    }

    public static Intent makeContainerIntent(Context context, LoginPath path){
        Intent out = new Intent(context, MainContainerActivity.class);
        out.putExtra("MainContainerPath", path);
        return out;
    }

    public static Intent makeAlertHistoryNotifiIntent(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.MAIN_ACTIVITY_PATH, LoginPath.ALERTS_HISTORY);
        return intent;
    }
}
