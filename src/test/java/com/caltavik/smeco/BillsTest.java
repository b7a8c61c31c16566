/*
 * Tests a signed-in user's bill history, reached from the first account's dashboard. It covers the
 * order of the list, a refusal message from the server, and opening a bill PDF. A bill opens
 * either in an external viewer through a FileProvider URI, or in the app with PdfViewerFragment
 * when no viewer exists. The PDF content is checked by extracting page text with PdfReader and
 * PdfTextExtractor. openDashboard sets the container field that current and billHistory use.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.fragment.AccountDashBoardFragment;
import com.caltavik.smeco.fragment.PdfViewerFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillsTest extends SmecoTestCase {
    private MainContainerActivity container;

    @Test
    public void billHistoryShowsTheSixNewestBillsNewestFirst() throws Exception {
        ListView bills = billHistory();
        List<String> dates = new ArrayList<>();
        // Each row is built by calling getView with no view to reuse, so the text comes straight
        // from the adapter without any layout pass.
        for (int i = 0; i < bills.getAdapter().getCount(); i++) {
            TextView row = bills.getAdapter().getView(i, null, bills).findViewById(R.id.bill_history_date);
            dates.add(row.getText().toString());
        }
        assertEquals(List.of("Bill Date: 06/15/2025", "Bill Date: 05/15/2025", "Bill Date: 04/15/2025",
                "Bill Date: 03/15/2025", "Bill Date: 02/15/2025", "Bill Date: 01/15/2025"), dates);
    }

    @Test
    public void anAccountTheServerRefusesShowsItsMessageAndGoesBack() throws Exception {
        openDashboard();
        // The selected account's number is changed to one not on the profile, so the server
        // refuses the history request.
        UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().setCustomerAccount("1000000003");
        container.findViewById(R.id.account_dashboard_bill_history).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Account 1000000003 is not on your profile.", dialogMessage());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After OK the history screen is not kept and the dashboard is current again.
        assertTrue(current() instanceof AccountDashBoardFragment);
    }

    @Test
    public void aPdfViewerAppGetsTheBillThroughTheFileProvider() throws Exception {
        ListView bills = billHistory();
        // Only Google's PDF viewer is installed: Drive, asked first, is not there.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName("com.google.android.apps.pdfviewer", "com.google.android.apps.pdfviewer.Viewer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        packages.addIntentFilterForActivity(viewer, filter);

        // Position 0 is the newest bill.
        bills.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(container).peekNextStartedActivity() != null);
        Intent view = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(viewer.getPackageName(), view.getPackage());
        assertEquals("application/pdf", view.getType());
        assertEquals(container.getString(R.string.file_provider_id), view.getData().getAuthority());
        // Without the read grant the viewer could not open the provider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the intent's URI through the content resolver shows the provider serves the
        // saved PDF.
        try (InputStream in = container.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1).contains("Statement date: 06/15/2025"));
        }
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void withoutAViewerAppTheBillShowsPageByPageInTheApp() throws Exception {
        ListView bills = billHistory();
        // No app on this device can open a PDF.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Position 1 is the second-newest bill, so its statement text differs from the bill in the
        // viewer test.
        bills.performItemClick(null, 1, 1);
        waitFor(() -> current() instanceof PdfViewerFragment);
        // The in-app path saves the bill as bills.pdf in the app's files directory.
        File saved = new File(container.getFilesDir(), "bills.pdf");
        assertTrue(new PdfTextExtractor(new PdfReader(saved.getPath())).getTextFromPage(1).contains("Statement date: 05/15/2025"));

        TextView indicator = container.findViewById(R.id.pdf_page_indicator_text);
        ImageView page = container.findViewById(R.id.pdf_page_image);
        assertEquals("Page 1 of 2", indicator.getText().toString());
        // The page bitmap is rendered at the full screen width in pixels.
        assertEquals(container.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        // On page 1 previous is disabled, and on the last of two pages next is disabled.
        assertFalse(container.findViewById(R.id.pdf_previous_button).isEnabled());
        container.findViewById(R.id.pdf_next_button).performClick();
        assertEquals("Page 2 of 2", indicator.getText().toString());
        assertFalse(container.findViewById(R.id.pdf_next_button).isEnabled());
        container.findViewById(R.id.pdf_previous_button).performClick();
        assertEquals("Page 1 of 2", indicator.getText().toString());

        // Back shows the kept list again at once.
        container.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // All six rows are there right after back, with no wait for a reload.
        assertEquals(6, ((ListView) container.findViewById(R.id.bill_history_list_view)).getCount());
    }

    /** Signs in, opens the account manager and the dashboard of the first account. */
    private void openDashboard() throws Exception {
        container = Robolectric.buildActivity(MainContainerActivity.class,
                signIn(LoginPath.ACCOUNT_MANAGER, USER, PASSWORD)).setup().get();
        tapAccount(container, 0);
    }

    /** The bill history of the first account, opened from its dashboard, once it has loaded. */
    private ListView billHistory() throws Exception {
        openDashboard();
        container.findViewById(R.id.account_dashboard_bill_history).performClick();
        // The idle applies the fragment change before the list is looked up. The adapter is set
        // only after the server replies, so waitFor polls for it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView bills = container.findViewById(R.id.bill_history_list_view);
        waitFor(() -> bills.getAdapter() != null);
        return bills;
    }

    private Fragment current() {
        return container.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
