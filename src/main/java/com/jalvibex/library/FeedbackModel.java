/*
 * Keeps a server-held feedback conversation in step with registered listeners. loadOlderMessages
 * pages backwards from the oldest timestamp seen, and fetchNew asks for anything after the newest
 * one. fetchNew runs on a 5-second schedule while the chat is started, and on a 60-second schedule
 * through the Feedback component when the app has a listener. User messages wait in a pending
 * list; send posts each one and, on success, swaps it for the server's copy, and start retries
 * whatever is still pending. Network work runs on the core's executors, so most listener callbacks
 * arrive on those threads.
 */
package com.jalvibex.library;

import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.serverapi.data.feedback.InitialMessage;
import com.jalvibex.library.serverapi.data.feedback.MessageType;
import com.jalvibex.library.serverapi.data.feedback.ReceivedMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The conversation with the developers, kept by the library's server: older pages on request, the
 * user's messages (pending until the server has them), new messages polled while the chat is open,
 * and, while the app runs, new developer messages for the app's listener.
 */
public class FeedbackModel {
    private static final String LOG_TAG = "FeedbackModel";
    /**
     * Messages asked for per older page; a shorter page ends the history when the server sends no
     * endReached flag.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Fixed delay, so this counts from the end of one poll to the start of the next, and also
     * before the first poll.
     */
    private static final long CHAT_POLL_SECONDS = 5;
    private static final long APP_POLL_SECONDS = 60;

    public interface ModelListener {
        void onPendingMessageAdded(InitialMessage message);

        void onOlderMessagesLoaded(ArrayList<ReceivedMessage> messages);

        void onNewMessagesReceived(ArrayList<ReceivedMessage> messages);

        void onPendingMessageReplaced(InitialMessage pending, ReceivedMessage received);

        void onStateChanged();
    }

    private final FeedbackState state = new FeedbackState();
    private final CopyOnWriteArrayList<ModelListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * User messages the server has not confirmed, in the order added, guarded by this object's
     * lock; only a successful send removes one.
     */
    private final ArrayList<InitialMessage> pending = new ArrayList<>();
    /**
     * Messages with a send in flight, so start and addMessage never post the same message twice at
     * once.
     */
    private final HashSet<InitialMessage> sending = new HashSet<>();
    /**
     * Set after the first successful page load; start skips its own load when set, and a replay
     * clears it.
     */
    private volatile boolean pageLoaded;
    /**
     * Oldest timestamp seen, sent as "before" for the next older page; 0 means nothing seen yet,
     * so the request gets the newest page.
     */
    private volatile long oldestTimestamp;
    /**
     * Largest timestamp from any page, send reply or poll; polls ask for messages "after" it.
     */
    private volatile long newestTimestamp;
    private volatile String greeting;
    /**
     * Limits the greeting to one insertion per pass through the history; a replay clears it.
     */
    private volatile boolean greetingShown;
    private volatile OnNewFeedbackListener newFeedbackListener;
    /**
     * Both poll handles are read and written under this object's lock.
     */
    private ScheduledFuture<?> chatPoll;
    private ScheduledFuture<?> appPoll;

    private final Feedback feedback = new Feedback();

    /**
     * The part of the chat that lives with the app: its greeting, its listener and the polling for
     * it.
     */
    public Feedback getFeedback() {
        return feedback;
    }

    public FeedbackState getState() {
        return state;
    }

    /**
     * The user's messages the server does not have yet.
     */
    public synchronized List<InitialMessage> getMessages() {
        // A copy, so callers can iterate while sends remove entries.
        return new ArrayList<>(pending);
    }

    /**
     * replay hands the new listener the pages loaded so far by loading them again.
     */
    public void addListener(ModelListener listener, boolean replay) {
        listeners.addIfAbsent(listener);
        // Replay rewinds paging and reloads from the newest page, which every registered listener
        // receives through onOlderMessagesLoaded. Before any page has loaded there is nothing to
        // replay, and the new listener just waits for the first load.
        if (replay && pageLoaded) {
            pageLoaded = false;
            oldestTimestamp = 0;
            state.endReached = false;
            greetingShown = false;
            loadOlderMessages();
        }
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * The chat opened: load the newest page and poll for new messages.
     */
    public synchronized void start() {
        if (!pageLoaded) {
            loadOlderMessages();
        }
        // Only one chat poll is scheduled however often start runs; stop clears the handle so the
        // next start schedules again.
        if (chatPoll == null) {
            chatPoll = JalvibexCore.get().getScheduledExecutor().scheduleWithFixedDelay(() -> fetchNew(false),
                    CHAT_POLL_SECONDS, CHAT_POLL_SECONDS, TimeUnit.SECONDS);
        }
        // Retries every message still pending, such as those whose earlier send failed; send skips
        // those already in flight.
        for (InitialMessage message : getMessages()) {
            send(message);
        }
    }

    public synchronized void stop() {
        if (chatPoll != null) {
            // cancel(false) lets a poll that is already running finish.
            chatPoll.cancel(false);
            chatPoll = null;
        }
    }

    public void addMessage(InitialMessage message) {
        // The lock guards only the list; listeners are called outside it.
        synchronized (this) {
            pending.add(message);
        }
        for (ModelListener listener : listeners) {
            listener.onPendingMessageAdded(message);
        }
        send(message);
    }

    public void loadOlderMessages() {
        // Returns at once while a load is running or after the last page has arrived.
        if (state.loading || state.endReached) {
            return;
        }
        state.loading = true;
        state.error = null;
        // Listeners see loading set, and any old error cleared, before the request starts.
        notifyStateChanged();
        JalvibexCore.get().getExecutor().execute(() -> {
            try {
                JSONObject request = base().put("limit", PAGE_SIZE);
                if (oldestTimestamp != 0) {
                    request.put("before", oldestTimestamp);
                }
                JSONObject answer = call("feedback/messages", request);
                ArrayList<ReceivedMessage> messages = parse(answer.optJSONArray("messages"));
                // The server's flag wins; without it, a page of 12 with PAGE_SIZE 20 ends the
                // history, while a page of exactly 20 does not.
                state.endReached = answer.optBoolean("endReached", messages.size() < PAGE_SIZE);
                for (ReceivedMessage message : messages) {
                    track(message);
                }
                // A non-empty greeting is put once at index 0 of the page that reaches the end. It
                // is set as the greeting before the load runs.
                if (state.endReached && !greetingShown && !StringUtils.isEmpty(greeting)) {
                    greetingShown = true;
                    messages.add(0, greetingMessage());
                }
                pageLoaded = true;
                for (ModelListener listener : listeners) {
                    listener.onOlderMessagesLoaded(messages);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Failed to load messages", e);
                // The error type depends on whether the core reports the SDK as unsupported.
                state.error = JalvibexCore.get().isSdkUnsupported() ? FeedbackState.ErrorType.Unsupported : FeedbackState.ErrorType.General;
            } finally {
                // Runs on success and failure alike, so a failed load can be retried.
                state.loading = false;
                notifyStateChanged();
            }
        });
    }

    public void markMessagesAsRead(ArrayList<ReceivedMessage> messages) {
        final JSONArray ids = new JSONArray();
        for (ReceivedMessage message : messages) {
            // Synthetic messages (the greeting) and messages without an id have nothing to mark on
            // the server; if none remain, no request is made.
            if (!message.isSynthetic && message.id != null) {
                ids.put(message.id);
            }
        }
        if (ids.length() == 0) {
            return;
        }
        JalvibexCore.get().getExecutor().execute(() -> {
            try {
                call("feedback/read", base().put("ids", ids));
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Failed to mark messages read", e);
            }
        });
    }

    private void send(InitialMessage message) {
        synchronized (this) {
            // add returns false when a send for this message is already running, and the message
            // is left to that send.
            if (!sending.add(message)) {
                return;
            }
        }
        JalvibexCore.get().getExecutor().execute(() -> {
            try {
                JSONObject answer = call("feedback/send", base().put("text", message.text).put("created_on", message.created_on)
                        .put("email", JalvibexCore.get().getEmail()));
                ArrayList<ReceivedMessage> received = parse(new JSONArray().put(answer.getJSONObject("message")));
                synchronized (this) {
                    // A message no longer pending has already been replaced, so listeners are not
                    // told a second time.
                    if (!pending.remove(message)) {
                        return;
                    }
                }
                track(received.get(0));
                for (ModelListener listener : listeners) {
                    listener.onPendingMessageReplaced(message, received.get(0));
                }
            } catch (Exception e) {
                // The message stays in pending and is retried on the next start.
                Logger.error(LOG_TAG, "Failed to send a message; it stays pending", e);
            } finally {
                // Frees the message for a later retry whether the send worked or not.
                synchronized (this) {
                    sending.remove(message);
                }
            }
        });
    }

    /**
     * Messages newer than the newest known; developer ones go to the app's listener too.
     */
    private void fetchNew(boolean forApp) {
        try {
            // Asks for everything after 0 when no message has been seen yet.
            JSONObject answer = call("feedback/messages", base().put("after", newestTimestamp));
            ArrayList<ReceivedMessage> messages = parse(answer.optJSONArray("messages"));
            if (messages.isEmpty()) {
                return;
            }
            int fromDeveloper = 0;
            for (ReceivedMessage message : messages) {
                newestTimestamp = Math.max(newestTimestamp, message.timestamp);
                // Counts only unread developer messages; the synthetic greeting is marked Read, so
                // it never counts.
                if (message.type == MessageType.Developer && message.status != ReceivedMessage.Status.Read) {
                    fromDeveloper++;
                }
            }
            for (ModelListener listener : listeners) {
                listener.onNewMessagesReceived(messages);
            }
            // Reads the volatile field once, so the null check and the call use the same listener.
            OnNewFeedbackListener appListener = newFeedbackListener;
            if (forApp && appListener != null && fromDeveloper > 0) {
                final int count = fromDeveloper;
                // The app's listener is always called on the main thread.
                MainThread.runOnMainThread(() -> appListener.onNewFeedback(count));
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to check for new messages", e);
        }
    }

    private void track(ReceivedMessage message) {
        // A stored 0 means unset, so the first message always becomes the oldest.
        if (oldestTimestamp == 0 || message.timestamp < oldestTimestamp) {
            oldestTimestamp = message.timestamp;
        }
        newestTimestamp = Math.max(newestTimestamp, message.timestamp);
    }

    private ReceivedMessage greetingMessage() {
        ReceivedMessage message = new ReceivedMessage();
        message.type = MessageType.Developer;
        message.status = ReceivedMessage.Status.Read;
        // Synthetic, so markMessagesAsRead leaves it out.
        message.isSynthetic = true;
        message.text = greeting;
        return message;
    }

    private static JSONObject base() throws Exception {
        JalvibexCore core = JalvibexCore.get();
        HashMap<String, Object> device = core.getDeviceInfo();
        // Every request carries the token, device id and app version from the core.
        return new JSONObject().put("token", core.getToken()).put("deviceId", device.get("deviceId")).put("appVersion", device.get("appVersion"));
    }

    private static JSONObject call(String path, JSONObject body) throws Exception {
        String server = JalvibexCore.get().getServerUrl();
        if (server == null) {
            throw new IllegalStateException("No server address");
        }
        return ServerApi.post(server + path, body);
    }

    private static ArrayList<ReceivedMessage> parse(JSONArray array) throws Exception {
        ArrayList<ReceivedMessage> messages = new ArrayList<>();
        // A missing array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ReceivedMessage message = new ReceivedMessage();
            message.id = obj.optString("id", null);
            // Any type other than "Developer" becomes User, and any status other than "Read"
            // becomes Unread.
            message.type = "Developer".equals(obj.optString("type")) ? MessageType.Developer : MessageType.User;
            message.status = "Read".equals(obj.optString("status")) ? ReceivedMessage.Status.Read : ReceivedMessage.Status.Unread;
            message.text = obj.optString("text");
            // A missing timestamp reads as 0.
            message.timestamp = obj.optLong("timestamp");
            message.versionChangedFrom = obj.optString("versionChangedFrom", null);
            message.environment.app.version = obj.optString("appVersion", null);
            messages.add(message);
        }
        return messages;
    }

    private void notifyStateChanged() {
        for (ModelListener listener : listeners) {
            listener.onStateChanged();
        }
    }

    /**
     * The chat's greeting and the app's listener for new developer messages, which it asks for now
     * and then while capture runs.
     */
    public final class Feedback implements Component {
        /**
         * Only pages loaded after this call can show the new greeting.
         */
        public void setDefaultGreeting(String text) {
            greeting = text;
        }

        public void setListener(OnNewFeedbackListener listener) {
            newFeedbackListener = listener;
        }

        @Override
        public void resume() {
            synchronized (FeedbackModel.this) {
                // The app poll starts only if a listener is already set when resume runs; a
                // listener set later waits for the next resume.
                if (appPoll == null && newFeedbackListener != null) {
                    appPoll = JalvibexCore.get().getScheduledExecutor().scheduleWithFixedDelay(() -> fetchNew(true),
                            APP_POLL_SECONDS, APP_POLL_SECONDS, TimeUnit.SECONDS);
                }
            }
        }

        @Override
        public void pause() {
            synchronized (FeedbackModel.this) {
                if (appPoll != null) {
                    appPoll.cancel(false);
                    appPoll = null;
                }
            }
        }

        @Override
        public HashMap getState() {
            // This component reports no state.
            return null;
        }
    }
}
