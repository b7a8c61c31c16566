/*
 * Timestamped contract for a network request or WebSocket exchange, covering stage, method, URL,
 * headers, body, response code and status, error texts, size, and the reason a body is missing.
 * The setters for URL, headers, body and error texts do nothing by default, so an implementation
 * that does not override them ignores writes. Each nested enum ties its constants to lowercase
 * string codes and can map a code back to a constant.
 */
package com.jalvibex.library.contracts.exchange;

import com.jalvibex.library.StringUtils;

import java.util.Map;

public interface NetworkEvent extends Event {
    String getId();
    NetworkEventStage getEventType();
    WebSocketEventType getWebSocketEventType();
    String getMethod();
    String getUrl();
    String getBody();
    Map<String, String> getHeaders();
    String getMechanism();
    int getResponseCode();
    String getStatusText();
    String getErrorShortMessage();
    String getErrorDescription();
    long getSize();
    NetworkBodyAbsenceReason getBodyAbsenceReason();

    default void setUrl(String url) {}
    default void setHeaders(Map<String, String> headers) {}
    default void setBody(String body) {}
    default void setErrorShortMessage(String errorShortMessage) {}
    default void setErrorDescription(String errorDescription) {}

    /**
     * Stage of a network event, where toString returns the constant's string code rather than its
     * name.
     */
    enum NetworkEventStage {
        RequestStarted("before"),
        RequestCompleted("complete"),
        Redirect("redirect"),
        RequestErrored("error"),
        RequestAborted("abort"),
        RequestTimingsReceived("timing"),
        WebSocket("websocket");

        private final String code;

        NetworkEventStage(String code) {
            this.code = code;
        }

        /**
         * Compares text with toString, which is the code, so "timing" gives
         * RequestTimingsReceived; null text or an unmatched string gives null.
         */
        public static NetworkEventStage fromString(String text) {
            if (text == null) {
                return null;
            }
            for (NetworkEventStage bt : NetworkEventStage.values()) {
                if (StringUtils.areEqual(bt.toString(), text)) {
                    return bt;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.code;
        }
    }

    enum WebSocketEventType {
        Create("create"),
        Open("open"),
        Send("send"),
        Message("message"),
        Close("close"),
        Error("error");

        private final String code;

        WebSocketEventType(String code) {
            this.code = code;
        }

        /**
         * Matches text against each code with equals, so "message" gives Message; null, empty or
         * unknown text gives null.
         */
        public static WebSocketEventType fromString(String text) {
            if (text == null || text.isEmpty()) {
                return null;
            }

            for (WebSocketEventType bt : WebSocketEventType.values()) {
                if (bt.getValue().equals(text)) {
                    return bt;
                }
            }
            return null;
        }

        public String getValue() {
            return this.code;
        }
    }

    /**
     * None has a null code, and UnsupportedCharset and EncodedContent use the same
     * "cant_read_data" code as CantReadData.
     */
    enum NetworkBodyAbsenceReason {
        None(null),
        NoData("no_data"),
        SizeTooLarge("size_too_large"),
        UnsupportedContentType("unsupported_content_type"),
        NoContentType("no_content_type"),
        CantReadData("cant_read_data"),
        UnsupportedCharset("cant_read_data"),
        EncodedContent("cant_read_data");

        private final String code;

        NetworkBodyAbsenceReason(String code) {
            this.code = code;
        }

        /**
         * Returns the first constant in declaration order whose code matches, so "cant_read_data"
         * gives CantReadData, which comes before the other two constants that share that code; no
         * match gives null.
         */
        public static NetworkBodyAbsenceReason getByString(String text) {
            for (NetworkBodyAbsenceReason r : NetworkBodyAbsenceReason.values()) {
                if (StringUtils.areEqual(r.getValue(), text)) {
                    return r;
                }
            }
            return null;
        }

        public String getValue() {
            return this.code;
        }
    }
}
