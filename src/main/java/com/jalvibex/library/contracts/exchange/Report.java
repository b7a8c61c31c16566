/*
 * Serializable, editable issue report in which summary, description, severity, labels, the
 * attribute map, attachments and the screenshot can all be changed, while the id and the issue
 * type can only be read. Attachments are created and added through the report, from a file name,
 * raw bytes or a file path, and the new Attachment is returned so it can be set up further.
 */
package com.jalvibex.library.contracts.exchange;

import android.graphics.Bitmap;

import com.jalvibex.library.contracts.common.Callback;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.data.IssueType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Report extends Serializable {
    String getId();
    String getSummary();
    void setSummary(String summary);
    String getDescription();
    void setDescription(String description);
    IssueType getType();
    IssueSeverity getSeverity();
    void setSeverity(IssueSeverity severity);
    List<String> getLabels();
    void addLabel(String label);
    void clearLabels();
    Map<String, Object> getAttributes();
    void clearAllAttributes();
    void removeAttribute(String key);
    void setAttribute(String key, Object value);
    List<Attachment> getAttachments();
    void clearAttachments();
    Attachment createAndAddAttachment(String fileName);
    Attachment createAndAddAttachment(byte[] data);
    Attachment createAndAddAttachmentFromFile(String filePath);
    Bitmap getScreenshot();
    boolean isScreenshotChanged();
    void setScreenshot(Bitmap screenshot);
    /**
     * Exports video to the given file path and passes a Boolean result to the callback.
     */
    void exportVideo(String filePath, Callback<Boolean> callback);
}
