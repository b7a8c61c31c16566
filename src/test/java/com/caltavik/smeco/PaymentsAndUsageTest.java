/*
 * Checks the payment portal, guest payment and energy-usage screens. open signs in for a path and
 * taps the first account; after that, dashboard buttons or the path itself show a WebView.
 * ShadowPostingWebView replaces Robolectric's WebView shadow, so the form POST the app sends to
 * the portal can be read back through portal(). pressBack calls the page's own key listener, which
 * handles back inside the portal separately from activity back. Energy usage is checked through
 * loadDataWithBaseURL, because the page there is HTML the server built.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.UnAuthPaymentWebViewFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.StitchServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class PaymentsAndUsageTest extends SmecoTestCase {
    /**
     * Posted portal pages are compared with this address, and history entries under it stand for
     * pages inside the portal.
     */
    private static final String PORTAL = "http://localhost:8080/payments/portal";
    private MainContainerActivity container;

    @Test
    public void payNowAndPaymentHistoryPostTheAccountAndPaymentTokenToThePortal() throws Exception {
        open(LoginPath.ACCOUNT_MANAGER);
        container.findViewById(R.id.account_dashboard_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPostingWebView portal = portal();
        assertEquals(PORTAL, portal.getPostedUrl());
        String token = UserManager.getInstance().getPaymentToken();
        // The body is form-encoded fields: the command (IFL for pay now, IFH for history), a
        // device marker, the payment token and the selected account. The whole string is compared,
        // so field order matters.
        assertEquals("command=IFL&device=web&EncryptedToken=" + token + "&CustomerAccountNumber=1000000001", portal.getPostedData());
        // The token is the one the sign-in issued for this user's accounts.
        assertTrue(StitchServer.paymentAccounts(token).contains("1000000001"));

        container.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A token with the characters base64 uses goes form-encoded.
        UserManager.getInstance().setPaymentToken("Ab+c/d==");
        container.findViewById(R.id.account_dashboard_payment_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("command=IFH&device=web&EncryptedToken=Ab%2Bc%2Fd%3D%3D&CustomerAccountNumber=1000000001", portal().getPostedData());
    }

    @Test
    public void backInsideThePortalGoesBackAndAtItsFirstPageAsksToReloadOrExit() throws Exception {
        open(LoginPath.PAY_BILL);
        ShadowPostingWebView portal = portal();
        // Builds a history of three pages: the posted portal page, then pay, then confirm.
        portal.pushEntryToHistory(PORTAL + "/pay");
        portal.pushEntryToHistory(PORTAL + "/confirm");

        // The first back moves one history entry, from confirm to pay.
        pressBack();
        assertEquals(PORTAL + "/pay", ((WebView) container.findViewById(R.id.payments_web_view)).getUrl());
        // The second back shows the re-submit prompt instead of moving on.
        pressBack();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(container.getString(R.string.form_re_submit_prompt), ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming posts the pay-now form again, to the page the WebView is on.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PORTAL + "/pay", portal.getPostedUrl());
        assertTrue(portal.getPostedData().startsWith("command=IFL&"));

        // Two more backs bring the prompt up again. The negative button leaves the portal and pops
        // it, so one back-stack entry remains.
        pressBack();
        pressBack();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, container.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void guestPaymentLoadsTheUnauthenticatedPage() {
        // A guest opens the payment path without signing in, and the account-information button
        // goes straight to the unauthenticated page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                IntentFactory.makeLoginIntent(RuntimeEnvironment.getApplication(), LoginPath.PAY_BILL)).setup().get();
        login.findViewById(R.id.login_sign_in_acc_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof UnAuthPaymentWebViewFragment);
        WebView page = shown.getView().findViewById(R.id.webview);
        assertEquals("http://localhost:8080/payments/guest", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void energyUsageShowsThePageTheServerBuiltForTheAccounts() throws Exception {
        open(LoginPath.ENERGY_USAGE);
        WebView page = container.findViewById(R.id.webview);
        // The usage page is fetched off the main thread, so the test waits for the load.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals("http://localhost:8080/energy-usage/", loaded.baseUrl);
        assertTrue(loaded.data.contains("Energy usage for account 1000000001"));
        assertTrue(loaded.data.contains("<td>2025-06-15</td>"));
        assertTrue(loaded.data.contains("Your other accounts: 1000000002"));
        // The usage session cookie must land in the WebView's cookie store for the host.
        assertEquals("usageSession=1000000001", CookieManager.getInstance().getCookie("http://localhost"));
    }

    @Test
    public void energyUsageWithoutAnAccountShowsTheError() throws Exception {
        open(LoginPath.ACCOUNT_MANAGER);
        // An empty account number must produce the generic error, and nothing may be loaded into
        // the WebView.
        UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().setCustomerAccount("");
        container.findViewById(R.id.account_dashboard_energy_usage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(container.getString(R.string.generic_error_message), dialogMessage());
        assertNull(shadowOf((WebView) container.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());

        // a usage server that can't be reached shows the same error
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        container.getOnBackPressedDispatcher().onBackPressed();
        UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().setCustomerAccount("1000000001");
        // The config is changed in place, so the next tap uses the new URL without a new activity.
        ConfigManager.getInstance((SmecoApp) RuntimeEnvironment.getApplication()).getConfig()
                .getFeatureByName("energyUsage").setUrl("http://localhost:1/energy-usage/");
        container.findViewById(R.id.account_dashboard_energy_usage).performClick();
        waitFor(() -> container.getString(R.string.generic_error_message).equals(dialogMessage()));
    }

    /** Signs in for the path and picks the first account. */
    private void open(LoginPath path) throws Exception {
        // signIn returns the container intent for this path; setup runs the activity through to
        // resume.
        container = Robolectric.buildActivity(MainContainerActivity.class, signIn(path, USER, PASSWORD)).setup().get();
        tapAccount(container, 0);
    }

    private ShadowPostingWebView portal() {
        // extract yields a ShadowPostingWebView because the class-level Config installs that
        // shadow for every WebView.
        return Shadow.extract(container.findViewById(R.id.payments_web_view));
    }

    /** Back pressed while the portal page has the keys: the page's key listener gets it. */
    private void pressBack() {
        View page = container.findViewById(R.id.payments_web_view);
        // mListenerInfo and mOnKeyListener are private View fields. Reading them gets the listener
        // the fragment set, without the page needing focus.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // A down event and an up event are both sent, as a real key press would send them,
        // whichever one the listener acts on.
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs whatever the listener posted, such as a dialog or a fragment pop.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
