/*
 * Serializable attachment with a name, a file name and a MIME type, whose data can be read as
 * bytes, a string or a file path; each setter returns an Attachment.
 */
package com.jalvibex.library.contracts.exchange;

import java.io.Serializable;

public interface Attachment extends Serializable {

    String getName();
    Attachment setName(String name);
    String getFileName(String defaultName);
    Attachment setFileName(String fileName);
    String getMimeType();
    Attachment setMimeType(String mimeType);
    byte[] getDataBytes();
    String getDataString();
    String getDataFilePath();

}
