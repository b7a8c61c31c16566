/*
 * Carries one issue report (a bug, crash, handled error or extended report) through its life on
 * disk. Factory methods build a request with a fresh random UUID and a SendBundleInfo, and until
 * open() runs, screenshots are held in memory. open() creates the per-UUID data folder, copies
 * captured video fragments and any NDK minidump into it, writes the held screenshots to storage
 * and registers the request with IssueReportingRequestManager. complete() unregisters it and, when
 * no other registered instance shares the UUID, deletes the fragments before clearing its state.
 * toJsonObject and fromJsonObject persist the lifecycle fields across restarts.
 */
package com.jalvibex.library.data;

import android.graphics.Bitmap;

import com.jalvibex.library.AnrDetector;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.CapturedFragmentsManager;
import com.jalvibex.library.DeadEndSessionIds;
import com.jalvibex.library.ExceptionLoggingOptions;
import com.jalvibex.library.JsonObjectCreator;
import com.jalvibex.library.JsonSerializable;
import com.jalvibex.library.Logger;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.VideoFileNames;
import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.contracts.internal.reporting.ReportingSource.ReportingTriggerType;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.util.FastFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Opened and complete are one-way flags: a request goes from unopened to opened to complete, and a
 * completed request is never reopened because open() refuses once mIsComplete is set.
 */
public class IssueReportingRequest implements Serializable, JsonSerializable {
    private static final String sLogTag = "IssueReportingRequest";

    private boolean mIsOpened = false;
    private boolean mIsComplete = false;
    private String mDataPath;
    private final String mEncryptionSessionId;
    /**
     * Fragment keys for the captured video; open() copies fragments by these keys, and a null
     * value makes open() fail and mark the bundle for cleanup.
     */
    private CompositeVideoInfo mTempVideoInfo;
    /**
     * Storage generation read during open(), exposed through getAssociatedGeneration().
     */
    private int mAssociatedGeneration;

    public final String UUID;
    public BundleGenerationStage BundleState;
    public CreateIssueResponse CreateIssueResponse;
    public SendBundleInfo SendBundleInfo;
    public int SendErrorCount;
    public int FormBundleErrorCount;

    /**
     * Held only before open(), which writes them to storage and drops them; after that the setters
     * write straight to storage.
     */
    private transient Bitmap mScreenshot;
    private transient Bitmap mAnnotatedScreenshot;

    /**
     * Guards open() and complete() so folder setup and cleanup of the same request don't
     * interleave.
     */
    private final transient Object mReportingRequestActionsObject = new Object();
    /**
     * Guards the in-memory screenshots and every screenshot read or write through storage, so a
     * getter never reads while open() or a setter is writing.
     */
    private final transient Object mScreenshotSyncObject = new Object();

    /**
     * Adapter that lets generic JSON-loading code rebuild requests through fromJsonObject.
     */
    public static final JsonObjectCreator FROM_JSON_CREATOR = new JsonObjectCreator() {
        @Override
        public IssueReportingRequest create(final JSONObject obj) {
            return IssueReportingRequest.fromJsonObject(obj);
        }
    };

    /**
     * Called only by fromJsonObject: keeps the stored UUID and recomputes the data folder from it,
     * but leaves SendBundleInfo null, so a restored request has no bundle info.
     */
    private IssueReportingRequest(final String uuid, final String encryptionSessionId) {
        UUID = uuid;
        mDataPath = JalvibexCore.get().getStorage().getDataFolder(uuid);
        mEncryptionSessionId = encryptionSessionId;
    }

    /**
     * Brings an NDK crash's minidump and its sibling ".jtd" java threads file into the data folder
     * and rewrites CrashInfo to hold bare names relative to that folder. For example
     * "/tmp/c/abc.dmp" is copied to <data>/abc.dmp with minidumpFile set to "abc.dmp", and
     * "/tmp/c/abc.dmp.jtd", if present, becomes javaThreadsFile "abc.dmp.jtd".
     */
    private void checkAndHandleMinidump() {
        if (SendBundleInfo == null || SendBundleInfo.CrashInfo == null || !SendBundleInfo.CrashInfo.isNdkCrash) {
            return; // Not NDK crash
        }

        final String minidumpFileName;
        final String minidumpFileFullName = SendBundleInfo.CrashInfo.minidumpFile;
        // Cleared up front so minidumpFile stays null unless a later step finds or copies the
        // file.
        SendBundleInfo.CrashInfo.minidumpFile = null;

        if (StringUtils.isEmpty(minidumpFileFullName)) {
            Logger.warn(sLogTag, "No minidump file specified for NDK IssueReportingRequest: [" + UUID + "]");
            return;
        } else {
            final File minidumpTempFile = new File(minidumpFileFullName);
            if (!minidumpTempFile.exists()) {
                // A relative path is resolved against the data folder.
                if (!minidumpTempFile.isAbsolute()) {
                    // Kept only if present in the data folder; otherwise minidumpFile stays null
                    // and, unlike the absolute case, nothing is logged.
                    if (new File(mDataPath, minidumpFileFullName).exists()) {
                        SendBundleInfo.CrashInfo.minidumpFile = minidumpFileFullName;
                    }
                    if (new File(mDataPath, minidumpFileFullName + ".jtd").exists()) {
                        SendBundleInfo.CrashInfo.javaThreadsFile = minidumpFileFullName + ".jtd";
                    }
                } else {
                    Logger.warn(sLogTag, "Minidump file not found for NDK IssueReportingRequest: [" + UUID + "]. File: " + minidumpFileFullName);
                }
                return;
            }
            minidumpFileName = minidumpTempFile.getName();
        }

        // A failed copy is logged, leaves minidumpFile null and still lets the .jtd copy below
        // run.
        try {
            final File minidumpFile = new File(minidumpFileFullName);
            FastFileUtils.copyFile(minidumpFile, new File(mDataPath, minidumpFileName));
            SendBundleInfo.CrashInfo.minidumpFile = minidumpFileName;
        }
        catch (IOException e) {
            Logger.error(sLogTag, "Failed to copy minidump file for NDK IssueReportingRequest: [" + UUID + "]", e);
        }

        final File jtdFile = new File(minidumpFileFullName + ".jtd");
        if (jtdFile.exists()) {
            String jtdFileName = jtdFile.getName();
            try {
                FastFileUtils.copyFile(jtdFile, new File(mDataPath, jtdFileName));
                SendBundleInfo.CrashInfo.javaThreadsFile = jtdFileName;
            }
            catch (IOException e) {
                Logger.error(sLogTag, "Failed to copy java threads file for NDK IssueReportingRequest: [" + UUID + "]", e);
            }
        }
    }

    private static IssueReportingRequest createCrashErrorReportInternal(
            CrashInfo crashInfo, ArrayList<String> labels, boolean isErrorReport, String encryptionSessionId) {
        // Handled errors get a "Handled " prefix and a fixed Medium severity, so an exception
        // named X is titled "Handled X"; crashes keep the plain name and take the configured
        // default severity.
        String exceptionName = isErrorReport ? "Handled " + crashInfo.exception.name : crashInfo.exception.name;
        IssueSeverity severity = isErrorReport ? IssueSeverity.Medium : JalvibexCore.get().getSettings().getDefaultSeverity();

        IssueReportingRequest opportunity = new IssueReportingRequest(exceptionName, crashInfo.exception.reason, severity, labels, encryptionSessionId);
        opportunity.SendBundleInfo.Type =  isErrorReport ? IssueType.Error : IssueType.Crash;
        opportunity.SendBundleInfo.CrashInfo = crashInfo;
        opportunity.SendBundleInfo.Email = JalvibexCore.get().getEmail();
        return opportunity;
    }

    public static IssueReportingRequest createFromBugReport(String title, String message, IssueSeverity severity, ArrayList<String> labels, String origin, boolean includeVideo, String encryptionSessionId) {
        // A null severity falls back to the configured default.
        if (severity == null) {
            severity = JalvibexCore.get().getSettings().getDefaultSeverity();
        }

        IssueReportingRequest opportunity = new IssueReportingRequest(title, message, severity, labels, encryptionSessionId);
        opportunity.SendBundleInfo.Type = IssueType.Bug;
        opportunity.SendBundleInfo.Email = JalvibexCore.get().getEmail();
        opportunity.SendBundleInfo.IssueSource = new CreateIssueRequest.Source(ReportingTriggerType.Upload.toString());
        opportunity.SendBundleInfo.IssueSource.origin = origin;
        opportunity.SendBundleInfo.IncludeVideo = includeVideo;
        return opportunity;
    }

    public static IssueReportingRequest createFromCrashReport(CrashInfo crashInfo, final String encryptionSessionId) {
        return createCrashErrorReportInternal(crashInfo, null, false, encryptionSessionId);
    }

    public static IssueReportingRequest createFromErrorReport(CrashInfo crashInfo, ExceptionLoggingOptions options, final String encryptionSessionId) {
        ArrayList<String> labels = options != null ? options.getLabels() : null;
        IssueReportingRequest report = createCrashErrorReportInternal(crashInfo, labels, true, encryptionSessionId);
        // Video is included when no options are given; otherwise the options decide.
        report.SendBundleInfo.IncludeVideo = options == null || options.getIncludeVideo();
        return report;
    }

    public static IssueReportingRequest createFromErrorReport(CrashInfo crashInfo, ArrayList<String> labels, boolean needDisableVideo, final String encryptionSessionId) {
        IssueReportingRequest report = createCrashErrorReportInternal(crashInfo, labels, true, encryptionSessionId);
        report.SendBundleInfo.IncludeVideo = !needDisableVideo;
        return report;
    }

    public static IssueReportingRequest createFromExtendedReport(ExtendedReport report, String origin, final String encryptionSessionId) {
        IssueReportingRequest opportunity = new IssueReportingRequest(report, encryptionSessionId);
        opportunity.SendBundleInfo.IssueSource = new CreateIssueRequest.Source(ReportingTriggerType.Upload.toString());
        opportunity.SendBundleInfo.IssueSource.origin = origin;
        opportunity.SendBundleInfo.Email = JalvibexCore.get().getEmail();
        return opportunity;
    }

    public boolean isDerivedFromAnrError() {
        // Any missing link in the chain counts as not an ANR.
        if (SendBundleInfo != null && SendBundleInfo.CrashInfo != null && SendBundleInfo.CrashInfo.exception != null) {
            return AnrDetector.isAnrException(SendBundleInfo.CrashInfo.exception.exceptionClassName);
        } else {
            return false;
        }
    }

    /**
     * Completes a request that is garbage-collected while still open, so it is unregistered and,
     * if it is the last instance for its UUID, its fragments are deleted; complete() does nothing
     * if the request was never opened or is already complete.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            complete();
        } catch (Throwable t) {
            Logger.error(sLogTag, "exception during finalize()", t);
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns null for null input, a missing UUID, or any parse failure such as a BundleState name
     * not in the enum; absent keys leave their defaults. A request saved as opened is registered
     * again so the manager's per-UUID count includes it.
     */
    public static IssueReportingRequest fromJsonObject(final JSONObject obj) {
        if (obj == null) {
            return null;
        }

        try {
            if (!obj.has("UUID")) {
                return null;
            }

            String encryptionSessionId = obj.has("mEncryptionSessionId") ? obj.getString("mEncryptionSessionId") : null;
            IssueReportingRequest report = new IssueReportingRequest(obj.getString("UUID"), encryptionSessionId);

            if (obj.has("mIsOpened")) {
                report.mIsOpened = obj.getBoolean("mIsOpened");
            }
            if (obj.has("mIsComplete")) {
                report.mIsComplete = obj.getBoolean("mIsComplete");
            }
            if (obj.has("mAssociatedGeneration")) {
                report.mAssociatedGeneration = obj.getInt("mAssociatedGeneration");
            }
            if (obj.has("mTempVideoInfo")) {
                report.mTempVideoInfo = CompositeVideoInfo.fromJsonObject(obj.getJSONObject("mTempVideoInfo"));
            }
            if (obj.has("BundleState")) {
                report.BundleState = BundleGenerationStage.valueOf(obj.getString("BundleState"));
            }
            if (obj.has("CreateIssueResponse")) {
                report.CreateIssueResponse = com.jalvibex.library.serverapi.data.CreateIssueResponse.fromJsonObject(obj.getJSONObject("CreateIssueResponse"));
            }
            if (obj.has("SendErrorCount")) {
                report.SendErrorCount = obj.getInt("SendErrorCount");
            }
            if (obj.has("FormBundleErrorCount")) {
                report.FormBundleErrorCount = obj.getInt("FormBundleErrorCount");
            }

            if (report.mIsOpened) {
                IssueReportingRequestManager.getInstance().registerRequest(report);
            }

            return report;
        }
        catch (Exception e) {
            Logger.error(sLogTag, "Failed to parse json for: " + obj.toString(), e);
        }
        return null;
    }

    /**
     * Called only from open() under the screenshot lock once at least one bitmap is set; either
     * one may still be null.
     */
    private void storeScreenshots() {
        JalvibexCore.get().getStorage().saveScreenshot(UUID, mScreenshot, mEncryptionSessionId);
        JalvibexCore.get().getStorage().saveAnnotatedScreenshot(UUID, mAnnotatedScreenshot, mEncryptionSessionId);
    }

    /**
     * Runs open() on the core executor. The callback runs on that thread, and only when open()
     * returns true, which includes a request that was already open.
     */
    public void open(final Runnable postOpenCallback) {
        JalvibexCore.get().getExecutor().submit(() -> {
            if (open()) {
                if(postOpenCallback != null) {
                    postOpenCallback.run();
                }
            }
        });
    }

    public boolean open() {
        // Already open and not complete yields true; a completed request yields false. Either way
        // nothing is redone and the manager count is not raised twice.
        if (mIsOpened || mIsComplete) {
            return !mIsOpened || mIsComplete ? false : true;
        }

        synchronized (mReportingRequestActionsObject) {
            // Without video info there is nothing to copy, so the bundle is marked for cleanup and
            // no folder is created.
            if (mTempVideoInfo == null) {
                BundleState = BundleGenerationStage.Cleanup;
                Logger.error(sLogTag, "Missing VideoInfo for IssueReportingRequest: [" + UUID + "]", null);
                return false;
            }

            // A folder that already exists also counts as success.
            FastFileUtils.CreateResult createResult = FastFileUtils.createDirectory(mDataPath, false);
            mIsOpened = createResult == FastFileUtils.CreateResult.Success ||
                    createResult == FastFileUtils.CreateResult.FileExists;

            if (!mIsOpened) {
                Logger.error(sLogTag, "Failed to create folders for IssueReportingRequest: [" + UUID + "]", null);
                return mIsOpened;
            }

            // A failed fragment copy is logged but does not fail open(); the request stays opened.
            try {
                CapturedFragmentsManager.getInstance().copyFragments(UUID, mTempVideoInfo.getKeys(), mDataPath);
            } catch (final Throwable e) {
                Logger.error(sLogTag, "Failed to copy captured fragments for IssueReportingRequest: [" + UUID + "]", e);
            }

            mAssociatedGeneration = JalvibexCore.get().getStorage().getGeneration();

            // Flushes screenshots set before opening, then drops the bitmaps; later setters write
            // to storage directly.
            if (mScreenshot != null || mAnnotatedScreenshot != null) {
                synchronized (mScreenshotSyncObject) {
                    storeScreenshots();
                    mScreenshot = null;
                    mAnnotatedScreenshot = null;
                }
            }

            checkAndHandleMinidump();
        }

        // Registered after leaving the lock; complete() reads the resulting count to decide
        // whether to delete files.
        IssueReportingRequestManager.getInstance().registerRequest(this);

        return mIsOpened;
    }

    /**
     * Writes only lifecycle fields, not SendBundleInfo or screenshots. If a step throws, the
     * object is returned with whatever was added before the failure.
     */
    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("mIsOpened", mIsOpened);
            obj.put("mIsComplete", mIsComplete);
            if (mEncryptionSessionId != null) {
                obj.put("mEncryptionSessionId", mEncryptionSessionId);
            }
            if (mTempVideoInfo != null) {
                obj.put("mTempVideoInfo", mTempVideoInfo.toJsonObject());
            }
            obj.put("mAssociatedGeneration", mAssociatedGeneration);
            obj.put("UUID", UUID);
            if (BundleState != null) {
                obj.put("BundleState", BundleState.name());
            }
            if (CreateIssueResponse != null) {
                obj.put("CreateIssueResponse", CreateIssueResponse.toJsonObject());
            }
            obj.put("SendErrorCount", SendErrorCount);
            obj.put("FormBundleErrorCount", FormBundleErrorCount);

        } catch (Exception e) {
            Logger.error(sLogTag, "Failed to convert to json.", e);
        }

        return obj;
    }

    /**
     * Reads storage only, so a bitmap still held in memory before open() is not what this returns.
     */
    public Bitmap getAnnotatedScreenshot() {
        synchronized (mScreenshotSyncObject) {
            return JalvibexCore.get().getStorage().getAnnotatedScreenshot(UUID, mEncryptionSessionId);
        }
    }

    public Bitmap getScreenshot() {
        synchronized (mScreenshotSyncObject) {
            return JalvibexCore.get().getStorage().getScreenshot(UUID, mEncryptionSessionId);
        }
    }

    /**
     * Encrypted whenever a non-empty session id was given.
     */
    public boolean isEncrypted() {
        return !StringUtils.isEmpty(mEncryptionSessionId);
    }
    /**
     * True only when the session id equals the dead-end id from DeadEndSessionIds.
     */
    public boolean isDeadEndEncrypted() {
        if(!isEncrypted()) {
            return false;
        }

        return DeadEndSessionIds.getId().equals(mEncryptionSessionId);
    }

    /**
     * Ignores null. Before open() the bitmap is kept for open() to store, while open it is saved
     * straight to storage, and once complete it is dropped.
     */
    public void setAnnotatedScreenshot(Bitmap screenshot) {
        if (screenshot == null) {
            return;
        }

        if (mIsOpened || mIsComplete) {
            if (!mIsComplete) {
                synchronized (mScreenshotSyncObject) {
                    JalvibexCore.get().getStorage().saveAnnotatedScreenshot(UUID, screenshot, mEncryptionSessionId);
                }
            }
            return;
        }
        synchronized (mScreenshotSyncObject) {
            mAnnotatedScreenshot = screenshot;
        }
    }

    /**
     * Same three cases as setAnnotatedScreenshot, for the plain screenshot.
     */
    public void setScreenshot(Bitmap screenshot) {
        if (screenshot == null) {
            return;
        }

        if (mIsOpened || mIsComplete) {
            if (!mIsComplete) {
                synchronized (mScreenshotSyncObject) {
                    JalvibexCore.get().getStorage().saveScreenshot(UUID, screenshot, mEncryptionSessionId);
                }
            }
            return;
        }
        synchronized (mScreenshotSyncObject) {
            mScreenshot = screenshot;
        }
    }

    /**
     * Must be set before open(), which fails without it.
     */
    public void setGenerationVideoInfo(CompositeVideoInfo videoInfo) {
        mTempVideoInfo = videoInfo;
    }

    /**
     * Rekeys a copy of the video info from fragment keys to file paths inside the data folder, so
     * the shared SendBundleInfo points at the copied fragments while mTempVideoInfo keeps its
     * keys. Returns null when no video info is set, even if bundle info exists.
     */
    public SendBundleInfo getSendBundleInfo() {
        if (mTempVideoInfo == null) {
            return null;
        }

        CompositeVideoInfo compositeVideoInfo = new CompositeVideoInfo(mTempVideoInfo);
        for (String key : compositeVideoInfo.getKeys()) {
            compositeVideoInfo.put(VideoFileNames.getPath(mDataPath, VideoFileNames.toFileName(key)), compositeVideoInfo.get(key));
            compositeVideoInfo.remove(key);
        }
        SendBundleInfo.VideoInfo = compositeVideoInfo;
        return SendBundleInfo;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    public void complete() {
        complete(false);
    }

    /**
     * Acts only on an opened, not yet completed request. The count is read before unregistering,
     * so it includes this instance: with an original and a copy both open, the first completion
     * sees 2 and keeps the files, and the second sees 1 and deletes the fragments. force deletes
     * them regardless.
     */
    public void complete(boolean force) {
        if (mIsOpened && !mIsComplete) {
            synchronized (mReportingRequestActionsObject) {

                int instances = IssueReportingRequestManager.getInstance().getActiveInstancesCount(UUID);
                IssueReportingRequestManager.getInstance().unregisterRequest(this);

                if (force || instances < 2) {
                    try {
                        if (mTempVideoInfo != null) {
                            mTempVideoInfo.clear();
                            mTempVideoInfo = null;
                        }

                        if (mScreenshot != null) {
                            mScreenshot = null;
                        }

                        if (mAnnotatedScreenshot != null) {
                            mAnnotatedScreenshot = null;
                        }

                        File dataFolder = new File(mDataPath);
                        // Fragments are deleted only while the data folder still exists.
                        if (dataFolder.exists() && dataFolder.isDirectory()) {
                            CapturedFragmentsManager.getInstance().deleteFragments(UUID);
                        }

                    } catch (IOException e) {
                        Logger.error(sLogTag, "Failed to remove directory for reportingRequest " + UUID, e);
                    }
                }

                // State is reset whether or not files were deleted, so later open() calls return
                // false.
                mIsOpened = false;
                mIsComplete = true;
                mDataPath = null;

                CreateIssueResponse = null;
                SendBundleInfo = null;
            }
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public String getDataFolderPath() {
        return mDataPath;
    }

    public int getAssociatedGeneration() {
        return mAssociatedGeneration;
    }

    /**
     * Each public constructor draws a fresh random UUID and derives the data folder from it; the
     * session id is assigned before isDeadEndEncrypted() is called so the bundle info gets the
     * right flag.
     */
    public IssueReportingRequest(final String encryptionSessionId) {
        UUID = java.util.UUID.randomUUID().toString();
        mEncryptionSessionId = encryptionSessionId;
        SendBundleInfo = new SendBundleInfo(JalvibexCore.get().getDeviceInfo(), isDeadEndEncrypted());
        SendBundleInfo.setUUID(UUID);
        mDataPath = JalvibexCore.get().getStorage().getDataFolder(UUID);
    }

    public IssueReportingRequest(final String message, final String description, final IssueSeverity severity, final ArrayList<String> labels, final String encryptionSessionId) {
        UUID = java.util.UUID.randomUUID().toString();
        mEncryptionSessionId = encryptionSessionId;
        SendBundleInfo = new SendBundleInfo(JalvibexCore.get().getDeviceInfo(), message, description, severity, labels, isDeadEndEncrypted());
        SendBundleInfo.setUUID(UUID);
        mDataPath = JalvibexCore.get().getStorage().getDataFolder(UUID);
    }

    public IssueReportingRequest(final ExtendedReport report, final String encryptionSessionId) {
        UUID = java.util.UUID.randomUUID().toString();
        mEncryptionSessionId = encryptionSessionId;
        SendBundleInfo = new SendBundleInfo(JalvibexCore.get().getDeviceInfo(), report);
        SendBundleInfo.setUUID(UUID);
        mDataPath = JalvibexCore.get().getStorage().getDataFolder(UUID);
    }

    /**
     * Uses the given bundle info object as is and overwrites its UUID with the new one.
     */
    public IssueReportingRequest(final SendBundleInfo bundleInfo, final String encryptionSessionId) {
        UUID = java.util.UUID.randomUUID().toString();
        mEncryptionSessionId = encryptionSessionId;
        SendBundleInfo = bundleInfo;
        SendBundleInfo.setUUID(UUID);
        mDataPath = JalvibexCore.get().getStorage().getDataFolder(UUID);
    }

    /**
     * Shares the source's UUID, folder, video info and bundle info objects; in-memory screenshots
     * are not carried over. An opened source makes this copy register too, raising the UUID's
     * count so complete() on one leaves the files for the other.
     */
    public IssueReportingRequest(final IssueReportingRequest request) {
        mDataPath = request.mDataPath;
        mIsOpened = request.mIsOpened;
        mIsComplete = request.mIsComplete;
        mTempVideoInfo = request.mTempVideoInfo;
        mAssociatedGeneration = request.mAssociatedGeneration;
        UUID = request.UUID;
        BundleState = request.BundleState;
        CreateIssueResponse = request.CreateIssueResponse;
        SendBundleInfo = request.SendBundleInfo;
        SendErrorCount = request.SendErrorCount;
        FormBundleErrorCount = request.FormBundleErrorCount;
        mEncryptionSessionId = request.mEncryptionSessionId;

        if (request.mIsOpened) {
            IssueReportingRequestManager.getInstance().registerRequest(this);
        }
    }

    public String getEncryptionSessionId() {
        return mEncryptionSessionId;
    }
}
