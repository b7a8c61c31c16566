package com.jalvibex.library.serverapi.data;

import java.io.Serializable;

/**
 * The server's "create issue" call.
 */
public class CreateIssueRequest {
    /**
     * What opened the report (a trigger label such as "shake") and the caller's code location.
     */
    public static class Source implements Serializable {
        public final String label;
        public String origin;

        public Source(String label) {
            this.label = label;
        }
    }
}
