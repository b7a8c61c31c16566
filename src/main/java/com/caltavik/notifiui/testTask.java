/*
 * A background task that sleeps for three seconds off the main thread and finishes with a null
 * result.
 */
package com.caltavik.notifiui;

import android.os.AsyncTask;

public class testTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
