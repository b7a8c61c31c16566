/*
 * Drives the feedback chat screen end to end against the local server, which is started once per
 * class. Each test launches the library, opens the chat from a host screen, skips the e-mail step
 * and polls until the message list shows given texts. A message the user sends is checked in the
 * server's stored conversation for the device. A reply the server adds is expected to appear in
 * the open list. Teardown closes the chat and the host screens, stops the library and drains the
 * main looper, so the next test starts with no screens and no launch.
 */
package com.jalvibex.library;

import static com.jalvibex.library.JalvibexReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvibex.library.serverapi.data.feedback.Message;
import com.jalvibex.library.ui.FeedbackActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * The feedback chat: the e-mail step, then the conversation the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvibexFeedbackTest {
    /**
     * Set by each test once the chat activity is built; it stays null if a test fails before that,
     * which is why teardown checks it.
     */
    private ActivityController<FeedbackActivity> chat;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @After
    public void stopLibrary() {
        if (chat != null) {
            // The chat controller is not in the shared screens list, so it has to be closed here,
            // on its own.
            chat.pause().stop().destroy();
        }
        JalvibexReportTest.closeScreens();
        Jalvibex.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only adapter items that are Message objects count, compared by text with contentEquals. With
     * no adapter yet the result is false, so waitFor keeps polling.
     */
    private static boolean shows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Message && text.contentEquals(((Message) item).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatSendsTheUsersMessageAndShowsTheDevelopersReply() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), "example-app-token");
        Activity host = JalvibexReportTest.hostScreen();
        Jalvibex.setDefaultFeedbackGreeting("Hi, how can we help?");
        Jalvibex.showFeedbackActivity(host);
        // The next started activity is the intent showFeedbackActivity sent from the host.
        // Building from it gives FeedbackActivity the extras a real start would carry.
        chat = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        FeedbackActivity screen = chat.get();

        assertNotNull(screen.findViewById(FeedbackIds.emailEdit));
        // The message list is looked up only after waitFor sees it, since it exists only once the
        // e-mail step is skipped.
        screen.findViewById(FeedbackIds.skipButton).performClick();
        waitFor(() -> screen.findViewById(FeedbackIds.messageList) != null);
        ListView list = screen.findViewById(FeedbackIds.messageList);
        // The greeting set before the chat opened is expected as a shown message.
        waitFor(() -> shows(list, "Hi, how can we help?"));

        ((TextView) screen.findViewById(FeedbackIds.messageInput)).setText("The app froze");
        screen.findViewById(FeedbackIds.sendButton).performClick();
        String device = Jalvibex.getDeviceId();
        // Sending is asynchronous, so the device's conversation on the server stays empty until
        // the message arrives; index 0 is then the user's text.
        waitFor(() -> !JalvibexServer.conversation(device).isEmpty());
        assertEquals("The app froze", JalvibexServer.conversation(device).get(0).get("text").getAsString());

        // A reply added on the server must reach the open chat without any user action, so the
        // list is polled until it shows.
        JalvibexServer.reply(device, "Thanks, it is fixed in 2.3");
        waitFor(() -> shows(list, "Thanks, it is fixed in 2.3"));
    }

    @Test
    public void olderPagesLoadNearTheTopAndShownRepliesAreMarkedRead() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), "example-app-token");
        Activity host = JalvibexReportTest.hostScreen();
        String device = Jalvibex.getDeviceId();
        // Clearing the device's conversation first makes the 30 replies indexes 0 to 29 on the
        // server, with "Reply 30" at index 29.
        JalvibexServer.forget(device);
        for (int i = 1; i <= 30; i++) {
            JalvibexServer.reply(device, "Reply " + i);
        }
        Jalvibex.showFeedbackActivity(host);
        chat = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        FeedbackActivity screen = chat.get();
        screen.findViewById(FeedbackIds.skipButton).performClick();
        waitFor(() -> screen.findViewById(FeedbackIds.messageList) != null);
        ListView list = screen.findViewById(FeedbackIds.messageList);
        waitFor(() -> shows(list, "Reply 30"));
        // The newest reply is marked read on the server once the list has shown it.
        waitFor(() -> "Read".equals(JalvibexServer.conversation(device).get(29).get("status").getAsString()));

        // at the top the older page loads, and its replies are marked read as they show
        list.setSelection(0);
        waitFor(() -> shows(list, "Reply 1"));
        // Selecting the top again after the older page arrived brings its first item into view, so
        // that reply gets marked read.
        list.setSelection(0);
        waitFor(() -> "Read".equals(JalvibexServer.conversation(device).get(0).get("status").getAsString()));
    }
}
