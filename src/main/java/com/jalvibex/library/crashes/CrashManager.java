/*
 * Catches uncaught Java exceptions and hands them, after filtering, to a registered listener, and
 * also reads native crash reports from a marker file. The constructor installs an UncaughtHandler
 * as the process default; it remembers the previous default, runs processCrash and then passes the
 * exception on to that previous handler. processCrash drops proxy and JavaScript exceptions and
 * crashes whose signatures are all on the black list. The black list is loaded lazily from storage
 * under a lock and saved again on each addition. Native setup and queries run only when
 * NativeSupport.isLoaded, and the marker file is looked up in the folder last given to
 * setCrashesFolder.
 */
package com.jalvibex.library.crashes;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.CrashBlackList;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.Logger;
import com.jalvibex.library.NativeSupport;
import com.jalvibex.library.util.FastFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public final class CrashManager {
    private static final String logTag = CrashManager.class.getSimpleName();

    private CrashBlackList blackList;
    private String crashesFolder = "";
    /**
     * Set from any thread through setListener and read on whichever thread crashes; while it is
     * null, processCrash reports nothing.
     */
    private volatile CrashListener listener;

    /**
     * Stays null when another CrashManager already owns the process default; reportCrash then
     * creates one lazily without installing it.
     */
    private volatile UncaughtHandler handler;
    /**
     * True only while processCrash runs on some thread, as seen through isHandlingCrash.
     */
    private volatile boolean handlingCrash = false;
    private final Object lock = new Object();


    /**
     * Installs the handler only when the process default is not already an UncaughtHandler, so a
     * second instance installs none and the chain is never wrapped twice.
     */
    public CrashManager() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtHandler)) {
            handler = new UncaughtHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    // Reads native crash reports from the marker file: each line is "timestamp|generation|uuid|minidumpFile"
    public List<CrashInfo> loadNativeCrashes() {
        File markerFile = new File(crashesFolder, "bgscrash.marker");
        if (!markerFile.exists()) {
            // A missing marker gives null, while a marker that fails to read gives a list,
            // possibly empty.
            return null;
        }

        CrashInfo crash;
        JalvibexCore jalvibex = JalvibexCore.get();

        ArrayList<CrashInfo> reports = new ArrayList<>();

        String line;
        String[] parts;

        try (BufferedReader reader = new BufferedReader(new FileReader(markerFile))) {
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (StringUtils.isEmpty(line)) {
                    // A blank line ends the whole read, so any lines after it are ignored.
                    break;
                }

                // For example "1700|3|abc|dump.dmp" splits into four fields; lines with fewer are
                // skipped and extra fields are ignored.
                parts = line.split("\\|");

                if (parts.length < 4) {
                    continue;
                }

                String timestamp     = parts[0].trim();
                String generation    = parts[1].trim();
                String uuid          = parts[2].trim();
                String minidumpFile = parts[3].trim();

                CrashInfo.ExceptionInfo exceptionInfo = new CrashInfo.ExceptionInfo();
                exceptionInfo.name = "JalvibexCrashNDK";
                exceptionInfo.reason = "";
                exceptionInfo.frames = new ArrayList<>();


                // The thread recorded is the one reading the marker, not the thread that crashed
                // natively.
                crash = new CrashInfo(Thread.currentThread(), exceptionInfo, false, null);
                crash.isNdkCrash = true;
                crash.minidumpFile = minidumpFile;
                crash.handled = false;

                try {
                    crash.generation = Long.parseLong(generation);
                }
                catch (Exception e) {
                    Logger.error(logTag, "Failed to parse crash marker file", e);
                    // An unparsable generation falls back to 0.
                    crash.generation = 0;
                }

                // uuid stays unset without a JalvibexCore instance; an empty field falls back to its
                // uuid.
                if (jalvibex != null) {
                    crash.uuid = StringUtils.isEmpty(uuid) ? jalvibex.getUuid() : uuid;
                }

                try {
                    crash.timestamp = Long.parseLong(timestamp);
                }
                catch (Exception e)  {
                    Logger.error(logTag, "Failed to parse crash marker file", e);
                    // An unparsable timestamp falls back to the time of reading.
                    crash.timestamp = System.currentTimeMillis();
                }

                reports.add(crash);
            }
        } catch (Exception | OutOfMemoryError e) {
            // Read errors, including running out of memory, are logged and the reports parsed so
            // far are still returned.
            Logger.error(logTag, "Failed to read crash marker file", e);
        }

        return reports;
    }

    public boolean hasNativeCrashes()  {
        // Needs the native library loaded before the native report check is called.
        return NativeSupport.isLoaded && hasNativeReports();
    }

    public void initNative() {
        // Locking on the class keeps native initialization from running concurrently across
        // instances.
        synchronized (CrashManager.class) {
            if (NativeSupport.isLoaded) {
                initializeNativeHandler();

                MainThread.post(() -> {
                    // This runs on the main thread, so the id passed is the main thread's id.
                    mapMainThreadId(Thread.currentThread().getId());
                });
            }
        }
    }

    private CrashBlackList getBlackList() {
        synchronized (lock) {
            ensureBlackList();
        }

        return blackList;
    }

    private void ensureBlackList() {
        if (blackList == null) {
            // JalvibexCore.get() must already return an instance here; when storage holds no list,
            // an empty one is used.
            blackList = JalvibexCore.get().getStorage().loadBlackList();
            if (blackList == null) {
                blackList = new CrashBlackList();
            }
        }
    }

    public void addToBlackList(ArrayList<String> signatures) {
        // Null or empty input leaves the list and storage untouched.
        if (CollectionUtils.isEmpty(signatures)) {
            return;
        }

        synchronized (lock) {
            ensureBlackList();

            blackList.signatures.addAll(signatures);

            // The whole list is saved on every addition, while the lock is still held.
            JalvibexCore.get().getStorage().saveBlackList(blackList);
        }
    }

    public void setCrashesFolder(String folder) {
        // The directory is created before the folder is stored, and the native side learns of it
        // only when the library is loaded.
        FastFileUtils.createDirectory(folder, false);

        crashesFolder = folder;

        if (NativeSupport.isLoaded) {
            setNativeCrashesFolder(folder);
        }
    }

    /**
     * With killProcess false only the listener is told; with true the crash is also passed on to
     * the previous default handler.
     */
    public void reportCrash(Thread thread, Throwable throwable, boolean killProcess) {
        UncaughtHandler h = handler;
        if (h == null) {
            h = new UncaughtHandler();
            handler = h;
        }
        h.handleException(thread, throwable, killProcess);
    }

    public void setBuildUuid(String uuid) {
        if (NativeSupport.isLoaded) {
            setNativeCurrentBuildUuid(uuid);
        }
    }

    public void setGeneration(long generation) {
        if (NativeSupport.isLoaded) {
            setNativeCurrentGeneration(generation);
        }
    }

    public void configureNative(boolean enabled, boolean deleteReports) {
        if (NativeSupport.isLoaded) {
            setNativeEnabled(enabled, deleteReports);
        }
    }

    public interface CrashListener  {
        void onCrash(CrashInfo crash);
    }

    /**
     * Chains to whatever default handler was set when it was constructed, which in the constructor
     * is the one it replaces.
     */
    private final class UncaughtHandler implements  Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultHandler;

        public UncaughtHandler() {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        public void handleException(Thread thread, Throwable e, boolean killProcess) {
            handlingCrash = true;

            processCrash(thread, e);

            handlingCrash = false;

            // The previous handler runs only after processCrash has finished, so the listener sees
            // the crash first.
            if (killProcess && defaultHandler != null) {
                defaultHandler.uncaughtException(thread, e);
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            handleException(thread, e, true);
        }

        private void processCrash(Thread thread, Throwable e) {
            if (listener == null) {
                return;
            }

            try {
                CrashInfo crash = new CrashInfo(thread , e, false, null);

                // Exceptions whose names contain these markers are dropped before the black list
                // is consulted.
                if (!StringUtils.isEmpty(crash.exception.name)) {
                    if (crash.exception.name.contains("JavaProxyThrowable")) {
                        Logger.warn(logTag, "Got JavaProxyThrowable. Ignoring.");
                        return;
                    } else if (crash.exception.name.contains("react.common.JavascriptException")) {
                        Logger.warn(logTag, "Got JavascriptException. Ignoring.");
                        return;
                    }
                }

                // A crash is ignored only when every one of its signatures is already
                // black-listed.
                if (getBlackList().signatures.containsAll(crash.signatures)) {
                    Logger.warn(logTag, "Got crash from black list");
                    return;
                }

                // The timestamp is set only for crashes that reach the listener.
                crash.timestamp = System.currentTimeMillis();

                listener.onCrash(crash);
            } catch (Exception | OutOfMemoryError e2) {
                Logger.error(logTag, "Failed to handle crash", e2);
            }
        }

    }

    private static native boolean hasNativeReports();
    private static native boolean initializeNativeHandler();
    private static native void setNativeCrashesFolder(String crashesFolder);
    private static native void setNativeCurrentBuildUuid(String uuid);
    private static native void setNativeCurrentGeneration(long generation);
    private static native void setNativeEnabled(boolean enabled, boolean deleteReports);
    private static native void mapMainThreadId(long mainThreadId);

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }

    public boolean isHandlingCrash() {
        return handlingCrash;
    }
}
