/*
 * Checks WebViewFragment through Page, a small subclass whose url, location flag and link rule all
 * come from its argument Bundle, hosted in HostActivity under Robolectric. No real page loads, so
 * the tests take the fragment's WebView shadow and call its WebViewClient and WebChromeClient
 * callbacks by hand. askForLocation starts a fresh host on each call and adds every geolocation
 * answer to the shared answers list, so within one test the list records the order of grants and
 * denials.
 */
package com.caltavik.sdkcore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caltavik.sdkcore.HostActivity;
import com.caltavik.sdkcore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * The map pages load this string, and the first test compares it with the shadow's last loaded
     * url, so the fragment is expected to load exactly what getUrlForOnCreateView returns.
     */
    private static final String MAP = "http://localhost:8080/outage-map/";

    private final List<String> answers = new ArrayList<>();

    @Test
    public void showsItsPageWithTheProgressBarUpWhileLoading() {
        // With false, usesLocationPermissions stays off, so only loading and link routing are
        // tested here.
        Page page = Page.at(MAP, false);
        HostActivity.start(page);
        WebView webView = page.getView().findViewById(R.id.webview);
        View progress = page.getView().findViewById(R.id.progress_bar);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(MAP, shadow.getLastLoadedUrl());

        // The shadow never raises page events on its own, so the test calls onPageStarted and
        // onPageFinished to make the progress bar show and hide.
        shadow.getWebViewClient().onPageStarted(webView, MAP, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, MAP);
        assertEquals(View.GONE, progress.getVisibility());
        // Page returns true for any url that does not start with http, so the tel: link stays out
        // of the WebView while a path under the map stays in it; the fragment's client is expected
        // to pass that answer on.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:18005550100"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, MAP + "area/7"));
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheFragmentUsesItAndTheUserGrantsIt() {
        askForLocation(Page.at("http://localhost:8080/carousel/pages/pay-online.html", false));
        // This fragment does not use location, so the prompt is expected to be denied at once,
        // without a permission request.
        assertEquals(List.of("denied"), answers);

        // Here location is in use but not yet held, so the fragment asks the activity for
        // ACCESS_FINE_LOCATION and the page's answer waits for the result.
        HostActivity activity = askForLocation(Page.at(MAP, true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The prompt's callback fires only when GRANTED comes back through the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied", "granted"), answers);

        // Once the app holds the permission, the third prompt is expected to be granted at once,
        // with no new request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        askForLocation(Page.at(MAP, true));
        assertEquals(List.of("denied", "granted", "granted"), answers);
    }

    @Test
    public void theRationaleIsShownBeforeAskingWhenAndroidWantsOne() {
        // Forcing shouldShowRequestPermissionRationale to true sends the fragment down its
        // rationale branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        HostActivity activity = askForLocation(Page.at(MAP, true));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The outage map shows outages near you.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is showing, no permission request has been made yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work the click queued runs before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Starts a new host for each call and raises the page's prompt for one origin. The callback
     * appends granted or denied to answers in the order the answers arrive.
     */
    private HostActivity askForLocation(Page page) {
        HostActivity activity = HostActivity.start(page);
        WebView webView = page.getView().findViewById(R.id.webview);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> answers.add(allow ? "granted" : "denied"));
        return activity;
    }

    /**
     * Fragments are built through a public no-argument constructor, so Page keeps its settings in
     * the arguments Bundle instead of in fields.
     */
    public static class Page extends WebViewFragment {
        static Page at(String url, boolean usesLocation) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putBoolean("location", usesLocation);
            page.setArguments(args);
            return page;
        }

        @Override
        public String getUrlForOnCreateView() {
            return getArguments().getString("url");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any scheme other than http or https, such as tel:, is claimed here and not loaded by
            // the WebView, because https also starts with http.
            return !url.startsWith("http");
        }

        @Override
        public boolean usesLocationPermissions() {
            return getArguments().getBoolean("location");
        }

        @Override
        public String locationPermissionRationaleMessage() {
            return "The outage map shows outages near you.";
        }
    }
}
