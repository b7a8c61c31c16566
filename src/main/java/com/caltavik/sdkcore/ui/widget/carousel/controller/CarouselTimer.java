/*
 * Drives automatic flipping by posting a self-repeating runnable to a Handler; each tick advances
 * the controller one slide, unless a user gesture flagged that tick to be skipped.
 */
package com.caltavik.sdkcore.ui.widget.carousel.controller;

import android.os.Handler;

public class CarouselTimer {

    private boolean ignoreNextEventFlag = false;

    private CarouselController controller;
    private Handler handler;
    private Runnable runnable;
    private int milliseconds;

    public CarouselTimer(CarouselController carouselController, int seconds) {
        this.controller = carouselController;
        // For example, 5 seconds becomes 5000 ms.
        milliseconds = seconds * 1000;
        stop();
    }

    public void start() {
        runnable = new Runnable() {
            public void run() {
                if (ignoreNextEventFlag) {
                    ignoreNextEventFlag = false;
                } else {
                    controller.swipeRight();
                }
                // Reposts itself after both skipped and performed ticks, until stop removes it.
                handler.postDelayed(this, milliseconds);
            }
        };
        // Bound to the calling thread's Looper, so start must run on such a thread.
        handler = new Handler();
        handler.postDelayed(runnable, milliseconds);
    }

    public void stop() {
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);

        handler = null;
        runnable = null;
    }

    public void ignoreNextEvent() {
        ignoreNextEventFlag = true;
    }

}
