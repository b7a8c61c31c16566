/*
 * Tracks which IssueReportingRequest objects are open and how many open instances share each UUID.
 * registerRequest and unregisterRequest update a weakly held set and a per-UUID counter together,
 * and IssueReportingRequest.complete reads the counter so that only the last instance deletes
 * files.
 */
package com.jalvibex.library.data;

import com.jalvibex.library.attachment.ExtendedReport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

final class IssueReportingRequestManager {
    private static volatile IssueReportingRequestManager sInstance;

    private final Object mSyncObject = new Object();
    /**
     * Weak keys let a still-open request be collected, and its finalize() then completes and
     * unregisters it.
     */
    private final Set<IssueReportingRequest> mRequests = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Registrations per UUID; an entry is removed at zero, so isRequestActive(String) means at
     * least one instance is registered.
     */
    private final HashMap<String, Integer> mRequestsCounts = new HashMap<>();
    private final WeakHashMap<ExtendedReport, IssueReportingRequest> mExtendedReportsToReportingRequests = new WeakHashMap<>();

    private IssueReportingRequestManager() {}

    /**
     * A UUID with no entry is ignored, so extra unregisters can't drive the count negative.
     */
    private void decrementRequestCount(String requestUUID) {
        synchronized (mSyncObject) {
            Integer count = mRequestsCounts.get(requestUUID);
            if (count == null) {
                return;
            }

            Integer value = --count;
            if (value <= 0) {
                mRequestsCounts.remove(requestUUID);
            } else {
                mRequestsCounts.put(requestUUID, value);
            }
        }
    }

    private void incrementRequestCount(String requestUUID) {
        synchronized (mSyncObject) {
            Integer count = mRequestsCounts.get(requestUUID);

            Integer value = count == null ? 1 : ++count;
            mRequestsCounts.put(requestUUID, value);
        }
    }

    public int getActiveInstancesCount(String requestUUID) {
        synchronized (mSyncObject) {
            Integer count = mRequestsCounts.get(requestUUID);
            return count == null ? 0 : count;
        }
    }

    public boolean isRequestActive(IssueReportingRequest request) {
        return mRequests.contains(request);
    }

    public boolean isRequestActive(String requestUUID) {
        return mRequestsCounts.containsKey(requestUUID);
    }

    public void registerRequest(IssueReportingRequest request) {
        mRequests.add(request);
        incrementRequestCount(request.UUID);
    }

    public void unregisterRequest(IssueReportingRequest request) {
        mRequests.remove(request);
        decrementRequestCount(request.UUID);
    }

    /**
     * Lazily created singleton; the volatile field and the second null check under the class lock
     * keep two threads from creating separate instances.
     */
    public static IssueReportingRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (IssueReportingRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new IssueReportingRequestManager();
                }
            }
        }
        return sInstance;
    }
}
