/*
 * Tests the alerts history of a signed-in user in a visible MainContainerActivity. The tall screen
 * qualifier gives the RecyclerView room to lay out every alert as a child. The first test delivers
 * the device token by hand, then deletes alerts in delete mode and in browse mode, checking the
 * reloaded list after each delete. The second test hosts the FAQ fragment alone in HostActivity
 * and checks its WebView. openHistory sets the container field that messages and row read.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.fragment.AlertsFaqFragment;
import com.caltavik.sdkcore.HostActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.SmecoMessagesFragment;
import com.caltavik.smeco.model.LoginPath;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The alerts history of this device, and the alerts FAQ page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlertsHistoryTest extends SmecoTestCase {
    /**
     * The alert texts as the list shows them; the list order for one token is BILL, RESTORED,
     * REPORTED.
     */
    private static final String BILL = "Your bill of $123.45 is due on 07/15/2025.";
    private static final String RESTORED = "Power has been restored at 12 Main St.";
    private static final String REPORTED = "Outage reported at 12 Main St. Crews are on the way.";

    private MainContainerActivity container;

    @Test
    public void theDevicesAlertsNewestFirstAreDeletedOnTheServerUntilNoneAreLeft() throws Exception {
        SmecoMessagesFragment history = openHistory();
        // Firebase runs offline: its token request fails, and no alerts are found for no token.
        View empty = container.findViewById(R.id.no_messages_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("You have no alerts yet.", ((TextView) container.findViewById(R.id.messages_subtext)).getText().toString());

        // deliverToken passes a token to the fragment in place of the failed request, and the
        // alerts for that token then load.
        deliverToken(history, "device-token-1");
        waitFor(() -> messages().size() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(List.of(BILL, RESTORED, REPORTED), messages());

        // The list opens in delete mode: the ticked alerts go with the trash action.
        ((CompoundButton) row(REPORTED).findViewById(R.id.checkmark)).setChecked(true);
        // Trash with one ticked alert deletes it on the server and reloads the list.
        shadowOf(container).clickMenuItem(R.id.action_trash);
        waitFor(() -> messages().equals(List.of(BILL, RESTORED)));
        assertEquals("Messages deleted.", ShadowToast.getTextOfLatestToast());

        // The reload after a delete shows the list for browsing, where a row swipes open to delete.
        assertEquals(View.GONE, row(BILL).findViewById(R.id.checkmark).getVisibility());
        ((SwipeLayout) row(BILL).findViewById(R.id.recyclerview_swipe)).open(false);
        row(BILL).findViewById(R.id.delete).performClick();
        waitFor(() -> messages().equals(List.of(RESTORED)));

        // The trash action enters delete mode, and with none ticked switches back to browsing.
        shadowOf(container).clickMenuItem(R.id.action_trash);
        shadowOf(container).clickMenuItem(R.id.action_trash);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(RESTORED).findViewById(R.id.checkmark).getVisibility());
        shadowOf(container).clickMenuItem(R.id.action_trash);
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) row(RESTORED).findViewById(R.id.checkmark)).setChecked(true);
        // Deleting the last alert leaves nothing, so the empty layout comes back.
        shadowOf(container).clickMenuItem(R.id.action_trash);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAlertsFaqShowsItsPage() {
        String faq = "http://localhost:8080/notifi/faq.html";
        AlertsFaqFragment page = AlertsFaqFragment.newInstance(faq);
        HostActivity host = HostActivity.start(page);
        WebView webView = page.getView().findViewById(com.caltavik.sdkcore.R.id.webview);
        assertEquals(faq, shadowOf(webView).getLastLoadedUrl());
        // false means a link in the page loads inside the WebView instead of leaving the app.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/notifi/terms-of-use.html"));
        // The prompt is answered with a no-op callback, and the host must not request any
        // permission.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080", (origin, allow, retain) -> { });
        assertNull(shadowOf(host).getLastRequestedPermission());
    }

    private SmecoMessagesFragment openHistory() throws InterruptedException {
        container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.ALERTS_HISTORY, USER, PASSWORD)).setup().visible().get();
        return (SmecoMessagesFragment) container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The alerts the list shows, top down. */
    private List<String> messages() {
        RecyclerView list = container.findViewById(R.id.messages_list);
        List<String> texts = new ArrayList<>();
        // The isShown check makes a hidden list count as having no alerts, even if old rows remain
        // as children.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString());
        }
        return texts;
    }

    private View row(String message) {
        RecyclerView list = container.findViewById(R.id.messages_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (message.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.message)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test naming the text when no laid-out row shows it.
        throw new AssertionError("no alert " + message);
    }
}
