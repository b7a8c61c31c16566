package com.jalvibex.library.attachment;

import com.jalvibex.library.contracts.exchange.Attachment;

import java.util.List;

/**
 * Set by the app to add its own attachments to each report that is sent.
 */
public interface ReportAttachmentsProvider {
    List<Attachment> getAttachments();
}
