package com.jalvibex.library;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class MainThread {
    private static final String LOG_TAG = "MainThread";
    private static Handler mainHandler;
    private static ExecutorService background;

    private MainThread() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        main().post(runnable);
    }

    /**
     * Runs at once on the main thread, otherwise posts there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static synchronized void runInBackground(Runnable runnable) {
        if (background == null) {
            background = Executors.newSingleThreadExecutor();
        }
        background.execute(runnable);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Like postDelayed, but a pending run of the same runnable is replaced.
     */
    public static void schedule(Handler handler, Runnable runnable, long delayMs) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Runs on the handler's thread and waits at most timeoutMs for it; on that thread it runs at
     * once.
     */
    public static void runAndWait(Handler handler, Runnable runnable, long timeoutMs) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }

        CountDownLatch done = new CountDownLatch(1);
        handler.post(() -> {
            try {
                runnable.run();
            } finally {
                done.countDown();
            }
        });

        try {
            if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Logger.warn(LOG_TAG, "runAndWait() timed out after " + timeoutMs + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
