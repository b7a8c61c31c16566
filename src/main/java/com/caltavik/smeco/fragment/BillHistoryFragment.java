/*
 * Shows the selected energy account's recent bill statements and opens a tapped bill as a PDF.
 * onCreateView checks the account and wires list taps. onResume registers this fragment on the
 * event bus, then either requests the history or redraws from the cached billHistoryList. Server
 * replies arrive in the two @Subscribe methods, which run only while registered, between onResume
 * and onPause. History entries are reduced to short dates, sorted newest first and cut to six. A
 * tapped bill is downloaded into one internal file, offered to an external viewer through a
 * FileProvider URI, and otherwise shown in PdfViewerFragment.
 */
package com.caltavik.smeco.fragment;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.smeco.R;
import com.caltavik.smeco.adapter.BillHistoryListAdapter;
import com.caltavik.smeco.base.BaseDrawerActivity;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.dto.callback.BillHistoryCallback;
import com.caltavik.smeco.model.BillHistory;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.DateUtil;
import com.caltavik.smeco.utils.RequestFactory;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.utils.ViewUtils;
import com.caltavik.smeco.views.AccountHeader;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.GetBillPDFCallback;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.caltavik.stitchclientandroid.dto.request.BillHistoryRequest;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit.mime.TypedInput;

public class BillHistoryFragment extends BaseFragment {

    private static final String shortDateFormat = "MM/dd/yyyy";
    /**
     * Upper bound on how many statements the list shows; sortAndCropList keeps only the newest
     * this many.
     */
    private static final int MAX_BILL_HISTORY_LIST_SIZE = 6;
    /**
     * The external viewers are tried in this order: this package first, then the one below.
     */
    private static final String GOOGLE_DRIVE_PACKAGE = "com.google.android.apps.docs";
    private static final String GOOGLE_PDF_VIEWER_PACKAGE = "com.google.android.apps.pdfviewer";
    private static final String PDF_MIME_TYPE = "application/pdf";

    AccountHeader accountHeader;
    ListView billHistoryListView;
    RelativeLayout noBillingStatementLayout;

    /**
     * Set in onCreateView; every downloaded bill overwrites this one file, so only the last bill
     * is kept on disk.
     */
    private String INTERNAL_FILE_PATH;
    /**
     * Null until the first successful history response; once set, onResume redraws from it instead
     * of requesting again. It holds the full, unsorted server list, and cropping is applied only
     * to a copy at display time.
     */
    List<BillHistory> billHistoryList;

    public static BillHistoryFragment newInstance() {
        return new BillHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bill_history, container, false);

        String viewBillHistoryTag = getResources().getString(R.string.bill_history_view);
        logAnalyticsEvent(viewBillHistoryTag);

        INTERNAL_FILE_PATH = getActivity().getFilesDir() + "/bills.pdf";
        accountHeader = view.findViewById(R.id.bill_history_account_header);
        billHistoryListView = view.findViewById(R.id.bill_history_list_view);
        noBillingStatementLayout = view.findViewById(R.id.billing_history_no_statements);

        EnergyAccount selectedAccount = UserManager.getInstance().getSelectedEnergyAccount();
        // With incomplete account data the fragment shows a dialog whose OK pops the screen, and
        // returns before the toolbar title and the click listener are set.
        if (!hasValidAccountHeaderData(selectedAccount)) {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message),
                    new SmecoDialogUtil.PositiveActionCallback() {
                        @Override
                        public void onPositiveActionClicked() {
                            popScreen();
                        }
                    });
            return view;
        }
        setAccountHeader(selectedAccount);
        ((BaseDrawerActivity) getActivity()).setToolbarTitle("VIEW BILL");


        // The tap handler logs a 1-based item number, so position 0 fills itemNumber with "1". It
        // then fetches the bill for the tapped entry's date, which comes from the adapter built
        // from sortAndCropList's copies holding MM/dd/yyyy strings.
        billHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> values = new HashMap<>();
                values.put("itemNumber", String.valueOf(position + 1));
                StrSubstitutor sub = new StrSubstitutor(values);
                String itemTappedInBillListTag = sub.replace(getString(R.string.bill_history_item_tapped));
                logAnalyticsEvent(itemTappedInBillListTag);
                getBill(((BillHistory) parent.getItemAtPosition(position)).getDate());
            }
        });
        return view;
    }

    /**
     * Repeats the validity check because this method is public; the calls below read the summary
     * and the first service point's address without further null checks.
     */
    public void setAccountHeader(EnergyAccount account) {
        if (!hasValidAccountHeaderData(account)) {
            return;
        }
        accountHeader.setAccountNumber(account.getAccountSummary().getCustomerAccount());
        // Only the first service point's address is shown, even when the account has several.
        accountHeader.setAccountAddress(ViewUtils.getPrettyAddress(account.getServicePoints().get(0).getAddress()));
        accountHeader.setAccountStatus(account.getAccountSummary().getStatus());
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // Avoids a network round trip when returning to a fragment that already has its history.
        if (billHistoryList == null) {
            getBillHistory();
        } else {
            initBillHistoryList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this no bus events reach this fragment, so replies posted while it is paused are
        // not handled here.
        StitchServiceBus.getInstance().unregister(this);
    }

    private void getBillHistory() {
        getProgressDialog().show();
        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        BillHistoryRequest request = RequestFactory.getBillHistoryRequest();
        // The tag labels the request; the callback object itself is what the bus later delivers to
        // onBillHistoryRequestComplete.
        BillHistoryCallback callback = new BillHistoryCallback(manager, getBillHistoryTag());
        manager.getService(SmecoStitchClient.class).getBillHistory(request, callback);
    }

    @Subscribe
    public void onBillHistoryRequestComplete(BillHistoryCallback callback) {
        stopProgressDialog();
        // On error the dialog's OK pops the screen, because the fragment has nothing to show
        // without history.
        if (!callback.hasError()) {
            billHistoryList = callback.getResponse();
            initBillHistoryList();
        } else {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", callback.getErrorMessage(),
                    new SmecoDialogUtil.PositiveActionCallback() {
                        @Override
                        public void onPositiveActionClicked() {
                            popScreen();
                        }
                    });
        }
    }

    private void initBillHistoryList() {
        BillHistoryListAdapter adapter = new BillHistoryListAdapter(getActivity(),
                sortAndCropList(billHistoryList));
        billHistoryListView.setAdapter(adapter);
    }

    private String getBillHistoryTag() {
        return getResources().getString(R.string.bill_history_tag);
    }

    private List<BillHistory> sortAndCropList(List<BillHistory> list) {

        // Each copy is a new BillHistory carrying only the reformatted date; no other field of the
        // server entry is kept.
        List<BillHistory> listShortDateFormat = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            BillHistory billHistory = new BillHistory();
            String shortDate = DateUtil.getDateString(DateTime.parse(list.get(i).getDate()), shortDateFormat, DateTimeZone.UTC);
            billHistory.setDate(shortDate);
            listShortDateFormat.add(billHistory);
        }
        // The comparator parses the short dates with this pattern. A null date or any parse
        // failure makes the pair compare as equal, and Collections.sort is stable, so such pairs
        // keep their earlier relative order.
        final SimpleDateFormat formatter = new SimpleDateFormat(DateTimeUtil.getDateFormatterShortest());
        Collections.sort(listShortDateFormat, new Comparator<BillHistory>() {
            @Override
            public int compare(BillHistory val1, BillHistory val2) {
                try {
                    if (val1.getDate() == null || val2.getDate() == null) {
                        return 0;
                    }
                    // Returns a positive value when the first date is earlier, so the list ends up newest first.
                    return formatter.parse(val2.getDate()).compareTo(formatter.parse(val1.getDate()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // For example, nine entries become the six newest; subList returns a view backed by the
        // sorted list.
        if (listShortDateFormat.size() >= MAX_BILL_HISTORY_LIST_SIZE) {
            listShortDateFormat = listShortDateFormat.subList(0, MAX_BILL_HISTORY_LIST_SIZE);
        }
        return listShortDateFormat;
    }

    /**
     * The progress dialog is shown before the account check, so the failure path below must stop
     * it itself.
     */
    private void getBill(String billDate) {
        getProgressDialog().show();
        StitchServiceManager manager = StitchManager.getInstance(getActivity());
        GetBillPDFCallback callback = new GetBillPDFCallback(manager, getString(R.string.get_bill_tag));
        EnergyAccount account = UserManager.getInstance().getSelectedEnergyAccount();
        if (account == null || account.getAccountSummary() == null) {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message), null);
            stopProgressDialog();
            return;
        }
        String customerAccount = account.getAccountSummary().getCustomerAccount();
        // The reply is delivered through the bus to onGetBillPDFRequestComplete.
        manager.getService(SmecoStitchClient.class).getBillPDF(customerAccount, billDate,callback);
    }

    @Subscribe
    public void onGetBillPDFRequestComplete(GetBillPDFCallback callback) {
        stopProgressDialog();
        // A missing response or body counts as a failure just like a reported error; when the
        // error text is null or empty the generic message is shown instead.
        if (callback.hasError() || callback.getResponse() == null ||
                callback.getResponse().getBody() == null) {
            String error = callback.getErrorMessage();
            if (error == null || error.isEmpty()) {
                error = getString(R.string.generic_error_message);
            }
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", error, null);
            return;
        }

        showPdf(callback.getResponse().getBody());
    }

    /**
     * Writes the file first, then tries the external viewers, and only if neither opens does it
     * push the in-app PdfViewerFragment with the file path.
     */
    private void showPdf(TypedInput body) {
        if (body == null) {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message), null);
            return;
        }

        File file = new File(INTERNAL_FILE_PATH);
        if (!writePdfToFile(body, file)) {
            SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message), null);
            return;
        }

        if (openWithPreferredExternalPdfViewer(file)) {
            return;
        }

        pushScreen(PdfViewerFragment.newInstance(file.getAbsolutePath()), PdfViewerFragment.class.getName());
    }

    /**
     * Opening the stream with append false truncates any earlier bill. The 1 MiB buffer is filled
     * repeatedly until read returns 0 or -1. It reports success only when the resulting file
     * exists and is non-empty; an IOException yields false, while other exceptions are not caught
     * here.
     */
    private boolean writePdfToFile(TypedInput body, File file) {
        try(InputStream inputStream = body.in();
            FileOutputStream outputStream = new FileOutputStream(file, false)) {

            byte[] buffer = new byte[1048576];
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return file.exists() && file.length() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean openWithPreferredExternalPdfViewer(File file) {
        // A fragment that is detached cannot start activities, so false here sends showPdf to its
        // in-app fallback.
        if (!isAdded() || getActivity() == null) {
            return false;
        }

        Uri uri;
        try {
            // The authority comes from a string resource and must match the app's FileProvider
            // declaration, otherwise getUriForFile throws and the method returns false.
            uri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_id), file);
        } catch (Exception e) {
            return false;
        }

        if (tryOpenInPackage(uri, GOOGLE_DRIVE_PACKAGE)) {
            return true;
        }
        return tryOpenInPackage(uri, GOOGLE_PDF_VIEWER_PACKAGE);
    }

    private boolean tryOpenInPackage(Uri uri, String packageName) {
        if (getActivity() == null) {
            return false;
        }

        try {
            Intent intent = buildPdfViewIntent(uri);
            intent.setPackage(packageName);
            // Read access is granted explicitly to the target package before launch. If that
            // package is not installed, startActivity throws, the exception is caught, and false
            // lets the caller try the next viewer.
            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent buildPdfViewIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, PDF_MIME_TYPE);
        // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (getActivity() != null) {
            // Putting the URI in ClipData makes the read-permission flag apply to it as well as to
            // the data URI.
            ClipData clipData = ClipData.newUri(getActivity().getContentResolver(), "bill_pdf", uri);
            intent.setClipData(clipData);
        }
        return intent;
    }

    /**
     * Covers exactly what setAccountHeader dereferences: the account, its summary, and a non-empty
     * service point list whose first entry has an address.
     */
    private boolean hasValidAccountHeaderData(EnergyAccount account) {
        return account != null
                && account.getAccountSummary() != null
                && account.getServicePoints() != null
                && !account.getServicePoints().isEmpty()
                && account.getServicePoints().get(0) != null
                && account.getServicePoints().get(0).getAddress() != null;
    }
}
