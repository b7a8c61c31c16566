package com.jalvibex.library;

import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.BundleGenerationStage;
import com.jalvibex.library.data.IssueReportingRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of reports to send. A report queued in the Cleanup stage was discarded: its files go
 * and nothing is sent.
 */
public final class ReportSender {
    private static final String LOG_TAG = "ReportSender";
    private static final ReportSender instance = new ReportSender();

    private final ArrayList<IssueReportingRequest> queue = new ArrayList<>();
    private volatile String token;
    private volatile Long backgroundTime;
    private volatile int counter;
    private volatile ReportAttachmentsProvider attachmentsProvider;

    private ReportSender() {
    }

    public static ReportSender getInstance() {
        return instance;
    }

    public void sendRequest(IssueReportingRequest request) {
        enqueue(request);
        flush();
    }

    /**
     * Keeps nothing of the request.
     */
    public void queueRequest(IssueReportingRequest request) {
        if (request != null) {
            request.BundleState = BundleGenerationStage.Cleanup;
        }
        enqueue(request);
        flush();
    }

    private void enqueue(IssueReportingRequest request) {
        if (request != null) {
            synchronized (queue) {
                if (!queue.contains(request)) {
                    queue.add(request);
                }
            }
        }
    }

    /**
     * Works through the queue in the background.
     */
    public void flush() {
        Jalvibex2.get().getExecutor().execute(this::process);
    }

    /**
     * Works through the queue now, on the calling thread.
     */
    public void sendSynchronously(String token) {
        this.token = token;
        process();
    }

    private void process() {
        List<IssueReportingRequest> pending;
        synchronized (queue) {
            pending = new ArrayList<>(queue);
        }
        for (IssueReportingRequest request : pending) {
            if (request.BundleState == BundleGenerationStage.Cleanup || request.isComplete()) {
                request.complete(true);
                synchronized (queue) {
                    queue.remove(request);
                }
            }
        }
    }

    public List<IssueReportingRequest> getQueue() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    public void setSessionInfo(String token, Long backgroundTime) {
        this.token = token;
        this.backgroundTime = backgroundTime;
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
