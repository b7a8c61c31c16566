/*
 * Contract for one report in progress: opened synchronously or through a callback, it collects
 * files, screenshots, environment data and optional crash information. It moves through
 * ReportingStages and is finally completed. It can also be exported as a JSON object.
 */
package com.jalvibex.library.contracts.internal.reporting;

import android.graphics.Bitmap;

import com.jalvibex.library.JsonSerializable;
import com.jalvibex.library.contracts.common.Callback;
import com.jalvibex.library.contracts.exchange.Report;
import com.jalvibex.library.contracts.exchange.ReportFile;
import com.jalvibex.library.contracts.internal.exceptions.ExceptionContainer;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ReportingRequest extends Serializable, Cloneable, JsonSerializable {
    void openAsync(Callback<Boolean> callback);

    boolean open();
    /**
     * Registers a new file of the given name, kind and metadata and returns a stream the caller
     * writes its content into.
     */
    OutputStream addAndOpenFile(String fileName, String kind, Map<String, Object> metadata);
    String getDataFolderPath();
    String getPartsFolderPath();
    String getExportsFolderPath();

    String getId();
    void transitionStage(ReportingStages stage);
    ReportingStages getReportingStage();

    boolean isOpened();
    boolean isComplete();
    /**
     * Overload taking a flag; the no-argument complete below exists alongside it.
     */
    void complete(boolean calledInternally);
    void complete();

    /**
     * Raw and annotated screenshots are stored separately, each with its own getter and setter.
     */
    Bitmap getScreenshot();
    void setScreenshot(Bitmap bitmap);

    Bitmap getAnnotatedScreenshot();
    void setAnnotatedScreenshot(Bitmap bitmap);

    List<ReportFile> getFiles();
    long getStartTimestamp();
    long getEndTimestamp();
    ReportingSource getReportingSource();
    Map<String, Object> getEnvironment();
    Report getReport();
    ExceptionContainer getCrashInfo();

    boolean isEncrypted();
    boolean isDeadEndEncrypted();
    String getEncryptionSessionId();

    boolean addFile(ReportFile file);

    @Override
    JSONObject toJsonObject();

    /**
     * Stage values run 0 to 3 in declaration order, so comparing getValue shows how far a report
     * has advanced.
     */
    enum ReportingStages {
        AwaitingOpening(0),
        AwaitingUserAdjustments(1),
        AwaitingCompletion(2),
        Complete(3);

        private final int value;

        ReportingStages(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
