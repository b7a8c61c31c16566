/*
 * Wraps an OkHttp WebSocket so that connection events and text traffic are reported to the
 * JalvibexCore monitor, each tagged with a random per-instance socket id. getInternalListener
 * supplies the listener that receives OkHttp callbacks, and setDelegate supplies the real socket
 * that outgoing calls are forwarded to. The internal listener reports each event and then passes
 * it on to the listener given to setListener. Until a delegate is set, the WebSocket methods do
 * nothing and return false, 0 or null. Binary messages and closing notices are forwarded but not
 * reported.
 */
package com.jalvibex.library;

import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class LoggingWebSocket implements WebSocket {
    /**
     * Volatile, so a delegate or listener set on one thread is seen by calls and callbacks running
     * on other threads.
     */
    private volatile WebSocket delegate;
    private volatile WebSocketListener listener;

    /**
     * Each callback notifies the monitor before the user listener, so the report is made even if
     * the user listener throws.
     */
    private final WebSocketListener internalListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            JalvibexCore.get().getWebSocketMonitor().onOpened(socketId, response);
            if (listener != null) {
                listener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (listener != null) {
                listener.onMessage(webSocket, bytes);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JalvibexCore.get().getWebSocketMonitor().onMessageReceived(socketId, text);
            if (listener != null) {
                listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (listener != null) {
                listener.onClosing(webSocket, code, reason);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            JalvibexCore.get().getWebSocketMonitor().onClosed(socketId, code, reason);
            if (listener != null) {
                listener.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            JalvibexCore.get().getWebSocketMonitor().onFailure(socketId, t, response);
            if (listener != null) {
                listener.onFailure(webSocket, t, response);
            }
        }
    };

    /**
     * Generated once per instance, so every monitor event for this socket carries the same id.
     */
    private final String socketId;

    public LoggingWebSocket() {
        socketId = UUID.randomUUID().toString();
    }

    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
    }

    public boolean close(int code, String reason) {
        return delegate != null && delegate.close(code, reason);
    }

    public long queueSize() {
        return delegate != null ? delegate.queueSize() : 0;
    }

    public Request request() {
        return delegate != null ? delegate.request() : null;
    }

    public boolean send(String text) {
        // Only text messages the delegate accepted are reported to the monitor as sent.
        boolean result = delegate != null && delegate.send(text);

        if (result) {
            JalvibexCore.get().getWebSocketMonitor().onMessageSent(socketId, text);
        }

        return result;
    }

    public boolean send(ByteString bytes) {
        // Binary sends are forwarded without a monitor report.
        return delegate != null && delegate.send(bytes);
    }

    public WebSocketListener getInternalListener() {
        return internalListener;
    }

    public void setDelegate(WebSocket delegate) {
        this.delegate = delegate;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }
}
