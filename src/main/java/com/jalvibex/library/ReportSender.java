/*
 * Keeps an in-memory queue of report requests and rewrites the JSON queue file after each change.
 * Adding a request triggers process on the core executor. process is serialized by processLock and
 * walks a copy of the queue. It removes a request once it is sent, already complete, discarded or
 * past the error limit. The issue response is kept on the request, so a retry goes straight to the
 * upload. setSessionInfo reloads the queue from its file, and an app_state Foreground event
 * flushes it.
 */
package com.jalvibex.library;

import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.contracts.exchange.Attachment;
import com.jalvibex.library.data.BundleGenerationStage;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.data.IssueType;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.CreateIssueResponse;
import com.jalvibex.library.util.FastFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends reports: each is first written to its folder (report.json beside its screenshots, video
 * fragments and attachments) and to the queue file, so a report that can't be sent now is sent on a
 * later launch. Sending creates the issue on the server, then uploads the folder as one bundle. A
 * report queued in the Cleanup stage was discarded: its files go and nothing is sent.
 */
public final class ReportSender {
    private static final String LOG_TAG = "ReportSender";
    static final String REPORT_FILE = "report.json";
    static final String BUNDLE_FILE = "bundle.bgs";
    /**
     * Failed tries of either kind after which a report is dropped.
     */
    static final int MAX_ERRORS = 5;
    private static final ReportSender instance = new ReportSender();

    /**
     * Guarded by its own monitor. getQueue hands out copies, so sending never holds this lock.
     */
    private final ArrayList<IssueReportingRequest> queue = new ArrayList<>();
    /**
     * Serializes process with the reload in setSessionInfo. Two flushes then can't send the same
     * report at once, and the queue isn't replaced mid-run.
     */
    private final Object processLock = new Object();
    private volatile String token;
    private volatile Long backgroundTime;
    private volatile int counter;
    private volatile ReportAttachmentsProvider attachmentsProvider;

    private ReportSender() {
    }

    public static ReportSender getInstance() {
        return instance;
    }

    /**
     * Writes the report and queues it, then sends in the background.
     */
    public void sendRequest(IssueReportingRequest request) {
        if (request == null) {
            return;
        }
        // A report that can't be written is still queued, but marked Cleanup, so process completes
        // and drops it without sending.
        if (!prepare(request)) {
            request.BundleState = BundleGenerationStage.Cleanup;
        }
        // enqueue saves the queue file before the flush starts, so the report survives if the
        // process dies before sending.
        enqueue(request);
        flush();
    }

    /**
     * Keeps nothing of the request.
     */
    public void queueRequest(IssueReportingRequest request) {
        if (request == null) {
            return;
        }
        // Cleanup makes process complete the request without any network call.
        request.BundleState = BundleGenerationStage.Cleanup;
        enqueue(request);
        flush();
    }

    /**
     * Opens the request if needed and writes report.json and the app's attachments into its folder.
     */
    private boolean prepare(IssueReportingRequest request) {
        // open is tried only when the request isn't open yet. A failed open means nothing can be
        // written.
        if (!request.isOpened() && !request.open()) {
            return false;
        }
        SendBundleInfo info = request.getSendBundleInfo();
        if (info == null) {
            info = request.SendBundleInfo;
        }
        if (info == null) {
            return false;
        }
        try {
            JalvibexCore core = JalvibexCore.get();
            EventSink sink = core.getEventSink();
            // Events, traces, logs, network events and the last view hierarchy are captured now,
            // when the report is written, not when it is sent.
            CreateIssueRequest report = new CreateIssueRequest(info)
                    .withAttributes(core.getAttributes())
                    .withEvents(sink.getEvents(), sink.getTraces(), sink.getLogs())
                    .withNetworkEvents(InstanceHolder.create().getEvents())
                    .withViewHierarchy(core.getHierarchy().getLastHierarchy());
            // Written before the attachments, so report.json exists even if an attachment copy
            // fails. That failure still makes prepare return false.
            FastFileUtils.writeString(new File(request.getDataFolderPath(), REPORT_FILE), report.toJsonObject().toString(), StandardCharsets.UTF_8, false);
            // A bug report without screenshot attributes had its screenshot removed by the user.
            if (info.Type == IssueType.Bug && info.ScreenshotAttrs == null) {
                FastFileUtils.deleteFile(new File(request.getDataFolderPath(), ReportStorage.SCREENSHOT));
                FastFileUtils.deleteFile(new File(request.getDataFolderPath(), ReportStorage.ANNOTATED_SCREENSHOT));
            }
            writeAttachments(request.getDataFolderPath());
            return true;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to write report " + request.UUID, e);
            return false;
        }
    }

    private void writeAttachments(String folder) throws IOException {
        ReportAttachmentsProvider provider = attachmentsProvider;
        List<Attachment> attachments = provider == null ? null : provider.getAttachments();
        if (attachments == null) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            // The index prefix keeps names unique, and getName drops any directory part. For
            // example, index 2 with "logs/app.txt" gives "attachment2_app.txt".
            File file = new File(folder, "attachment" + i + "_" + new File(attachment.getFileName("attachment" + i)).getName());
            // A file path wins over bytes, and bytes win over a string. An attachment with none of
            // them writes nothing.
            if (attachment.getDataFilePath() != null) {
                FastFileUtils.copyFile(new File(attachment.getDataFilePath()), file);
            } else if (attachment.getDataBytes() != null) {
                FastFileUtils.writeBytes(file, attachment.getDataBytes(), false);
            } else if (attachment.getDataString() != null) {
                FastFileUtils.writeString(file, attachment.getDataString(), StandardCharsets.UTF_8, false);
            }
        }
    }

    private void enqueue(IssueReportingRequest request) {
        synchronized (queue) {
            // contains uses equals, so a request already queued isn't added twice. The file is
            // saved either way.
            if (!queue.contains(request)) {
                queue.add(request);
            }
        }
        save();
    }

    /**
     * Works through the queue in the background.
     */
    public void flush() {
        // Each flush posts a separate run; processLock makes the runs wait for one another instead
        // of overlapping.
        JalvibexCore.get().getExecutor().execute(this::process);
    }

    /**
     * Works through the queue now; the caller waits.
     */
    public void sendSynchronously(String token) {
        this.token = token;
        try {
            // Exceptions passed back from callOffMainThread are logged, not thrown to the caller.
            ServerApi.callOffMainThread(() -> {
                process();
                return null;
            });
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to send reports", e);
        }
    }

    private void process() {
        synchronized (processLock) {
            // Iterates a copy, so enqueue can run on other threads while sends are under way.
            for (IssueReportingRequest request : getQueue()) {
                boolean done;
                if (request.BundleState == BundleGenerationStage.Cleanup || request.isComplete()) {
                    done = true;
                } else {
                    done = send(request);
                    // The larger of the two counters decides. For example, 5 send failures drop
                    // the report even with no bundle failures.
                    if (!done && Math.max(request.SendErrorCount, request.FormBundleErrorCount) >= MAX_ERRORS) {
                        Logger.warn(LOG_TAG, "Report " + request.UUID + " dropped after " + MAX_ERRORS + " failed tries");
                        done = true;
                    }
                }
                if (done) {
                    // complete(true) runs first, then the request leaves the queue, and the save
                    // below writes the queue without it.
                    request.complete(true);
                    synchronized (queue) {
                        queue.remove(request);
                    }
                }
                // Saved after every request, so counters and removals persist even if the run is
                // cut short.
                save();
            }
        }
    }

    /**
     * Creates the issue (once) and uploads the bundle; false leaves the report queued.
     */
    private boolean send(IssueReportingRequest request) {
        String server = JalvibexCore.get().getServerUrl();
        String sessionToken = JalvibexCore.get().getToken();
        // A missing server URL or token isn't counted as an error; the report just waits for a
        // later flush.
        if (server == null || sessionToken == null) {
            return false;
        }
        File folder = new File(request.getDataFolderPath());
        try {
            // The issue is created only once. Its response is kept on the request and the queue is
            // saved at once, so a failed upload is later retried without creating a second issue.
            if (request.CreateIssueResponse == null) {
                JSONObject report = new JSONObject(FastFileUtils.readString(new File(folder, REPORT_FILE), StandardCharsets.UTF_8));
                // The token is added only to this in-memory JSON; report.json on disk stays
                // without it.
                report.put("token", sessionToken);
                request.CreateIssueResponse = CreateIssueResponse.fromJsonObject(ServerApi.post(server + "issues", report));
                save();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to create the issue for report " + request.UUID, e);
            request.SendErrorCount++;
            return false;
        }

        File bundle = buildBundle(request.UUID, folder);
        if (bundle == null) {
            request.FormBundleErrorCount++;
            return false;
        }
        try {
            // UploadUrl is appended to the server base URL, so it works as a path under that URL.
            ServerApi.upload(server + request.CreateIssueResponse.UploadUrl, bundle);
            return true;
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Failed to upload the bundle of report " + request.UUID, e);
            request.SendErrorCount++;
            return false;
        } finally {
            // The bundle is rebuilt for every try, so it is deleted whether the upload succeeds or
            // fails.
            FastFileUtils.deleteFile(bundle);
        }
    }

    /**
     * The folder's files, report.json first, in one container; its extension names the files in
     * order.
     */
    static File buildBundle(String uuid, File folder) {
        // listFiles returns null for a missing or unreadable folder, and that counts as a bundle
        // failure.
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        // report.json goes first and the rest follow by name. For example, attachment0_a.txt,
        // report.json and screenshot.png become report.json, attachment0_a.txt, screenshot.png.
        Arrays.sort(files, (a, b) -> REPORT_FILE.equals(a.getName()) ? -1 : REPORT_FILE.equals(b.getName()) ? 1 : a.getName().compareTo(b.getName()));
        ArrayList<String> paths = new ArrayList<>();
        JSONArray names = new JSONArray();
        for (File file : files) {
            // Empty files and a bundle left from an earlier try are skipped. The names list stays
            // in step with paths, one entry for one entry.
            if (file.isFile() && file.length() > 0 && !BUNDLE_FILE.equals(file.getName())) {
                paths.add(file.getPath());
                names.put(file.getName());
            }
        }
        File bundle = new File(folder, BUNDLE_FILE);
        try {
            // For example, uuid u1 with two files gives
            // {"uuid":"u1","files":["report.json","screenshot.png"]} as UTF-8 bytes.
            byte[] extension = new JSONObject().put("uuid", uuid).put("files", names).toString().getBytes(StandardCharsets.UTF_8);
            // A false from concatenateFiles also becomes null, so callers get a single failure
            // signal.
            return FastFileUtils.concatenateFiles(paths, bundle.getPath(), extension) ? bundle : null;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to build the bundle of report " + uuid, e);
            return null;
        }
    }

    public List<IssueReportingRequest> getQueue() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    private void save() {
        DataStore store = JalvibexCore.get().getDataStore();
        if (store == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (IssueReportingRequest request : getQueue()) {
            array.put(request.toJsonObject());
        }
        try {
            File file = store.getQueueFile();
            FastFileUtils.ensureParentDirectory(file, true);
            FastFileUtils.writeString(file, array.toString(), StandardCharsets.UTF_8, false);
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Failed to save the report queue", e);
        }
    }

    /**
     * The queue as the file keeps it.
     */
    private void load() {
        DataStore store = JalvibexCore.get().getDataStore();
        File file = store == null ? null : store.getQueueFile();
        ArrayList<IssueReportingRequest> restored = new ArrayList<>();
        if (file != null && file.exists()) {
            try {
                JSONArray array = new JSONArray(FastFileUtils.readString(file, StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    // A null from the creator is skipped. An exception stops reading but keeps the
                    // requests read so far.
                    IssueReportingRequest request = (IssueReportingRequest) IssueReportingRequest.FROM_JSON_CREATOR.create(array.getJSONObject(i));
                    if (request != null) {
                        restored.add(request);
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Failed to read the report queue", e);
            }
        }
        synchronized (queue) {
            // The in-memory queue is replaced, not merged, with whatever the file yielded. An
            // unreadable file leaves the queue empty or partial.
            queue.clear();
            queue.addAll(restored);
        }
    }

    /**
     * A new session: the queue is read from its file and sent.
     */
    public void setSessionInfo(String token, Long backgroundTime) {
        this.token = token;
        this.backgroundTime = backgroundTime;
        // Loading under processLock keeps a running process from working on a queue that is being
        // replaced.
        synchronized (processLock) {
            load();
        }
        flush();
    }

    /**
     * Reports from now on belong to the generation with this counter.
     */
    public void resetCounter(int counter) {
        this.counter = counter;
    }

    public void setAttachmentsProvider(ReportAttachmentsProvider provider) {
        attachmentsProvider = provider;
    }

    /**
     * Sends what is waiting when the app comes to the foreground.
     */
    public AppStateObserver getListener() {
        return (name, data) -> {
            if ("app_state".equals(name) && EventSink.AppState.parse(String.valueOf(data)) == EventSink.AppState.Foreground) {
                flush();
            }
        };
    }
}
