/*
 * Opens the payment site in a WebView that has JavaScript on. The page is loaded with an HTTP POST
 * whose form body carries a command chosen by PaymentsPath, the payment token from UserManager and
 * the account number from the arguments. The page's URL comes from the "payments" feature in the
 * app config. A progress dialog is shown when a page starts loading and hidden when it finishes.
 * The back key steps back through the WebView history, and when the history index is 1 it asks
 * whether to post the form again or leave.
 */
package com.caltavik.smeco.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.model.PaymentsPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.SmecoDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentsFragment extends BaseFragment {

    /**
     * These are the form values written into the POST body by getPostData.
     */
    public static final String PAYMENTS_POST_PARAMETER_COMMAND = "IFL";
    public static final String PAYMENT_HISTORY_POST_PARAMETER_COMMAND = "IFH";
    public static final String PAYMENT_POST_PARAMETER_DEVICE = "web";
    public static final String PAYMENT_ACCOUNT_ID = "paymentAccountNumber";
    public static final String PAYMENT_PATH_KEY = "paymentPathKey";
    public static final String UTF_CHARSET = "utf-8";

    /**
     * The field is shared with the back key listener, whose parameter of the same name hides it
     * there. This is why the listener names it PaymentsFragment.this.paymentsWebView.
     */
    WebView paymentsWebView;

    public static PaymentsFragment newInstance(final String paymentAccountId, final PaymentsPath paymentsPath) {
        final PaymentsFragment paymentsFragment = new PaymentsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(PAYMENT_ACCOUNT_ID, paymentAccountId);
        bundle.putSerializable(PAYMENT_PATH_KEY, paymentsPath);

        paymentsFragment.setArguments(bundle);
        return paymentsFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payments, container, false);
        paymentsWebView = view.findViewById(R.id.payments_web_view);
        WebSettings webSettings = paymentsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        try {
            final String url = ConfigManager.getInstance((SmecoApp) getActivity().getApplication()).getConfig().getFeatureByName("payments").getUrl();
            final String postData = getPostData();
            // The body is form-encoded text turned into UTF-8 bytes. The Java platform always
            // supports UTF-8, so the catch is not reached in practice.
            paymentsWebView.postUrl(url, postData.getBytes(UTF_CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        paymentsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                stopProgressDialog();
                // The index of the current history entry, logged only; for example, it is 0 on the
                // first loaded page.
                int pageCount = paymentsWebView.copyBackForwardList().getCurrentIndex();
                Log.d("payIndex", String.valueOf(pageCount));
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                final FragmentActivity activity = getActivity();
                // The dialog is only shown while the fragment is attached and its activity is not
                // finishing, because page loads can start after the user has left the screen.
                if (PaymentsFragment.this.isAdded() && activity != null && !activity.isFinishing()) {
                    getProgressDialog().show();
                }
            }
        });

        paymentsWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View paymentsWebView, final int keyCode, final KeyEvent event) {
                // Only ACTION_UP is handled, so one press acts once. The down event returns false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    if (PaymentsFragment.this.paymentsWebView.canGoBack()) {
                        // At index 1 the only entry behind is the first page, which was loaded by
                        // POST, so the user is offered Reload or Exit instead of going back to it.
                        // Reload posts a freshly built body to the current URL. Exit hands the
                        // back press to the activity.
                        if (PaymentsFragment.this.paymentsWebView.copyBackForwardList().getCurrentIndex() == 1) {
                            SmecoDialogUtil.createCancelableDialog(getActivity(), getString(R.string.form_re_submit_prompt),
                                    null, "Reload", "Exit", new SmecoDialogUtil.PositiveActionCallback() {
                                        @Override
                                        public void onPositiveActionClicked() {
                                            try {
                                                PaymentsFragment.this.paymentsWebView.postUrl(PaymentsFragment.this.paymentsWebView.getUrl(), getPostData().getBytes(UTF_CHARSET));
                                            } catch (final UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new SmecoDialogUtil.CancelActionCallback() {
                                        @Override
                                        public void onCanceled() {
                                            //pop screen
                                            final FragmentActivity activity = getActivity();
                                            if (activity != null && !activity.isFinishing()) {
                                                activity.onBackPressed();
                                            }
                                        }
                                    });
                        } else {
                            PaymentsFragment.this.paymentsWebView.goBack();
                        }
                        // The key is consumed only when the WebView has history. Otherwise false
                        // lets the activity handle back as usual.
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    private String getPostData() {
        final StringBuilder postStringBuilder = new StringBuilder();

        // The enum is compared by identity. PAY_NOW gives command=IFL, and any other path,
        // including a missing one, gives command=IFH. An example body:
        // command=IFL&device=web&EncryptedToken=…&CustomerAccountNumber=….
        if (getArguments().getSerializable(PAYMENT_PATH_KEY) == PaymentsPath.PAY_NOW) {
            postStringBuilder.append("command=").append(PAYMENTS_POST_PARAMETER_COMMAND);
        } else {
            postStringBuilder.append("command=").append(PAYMENT_HISTORY_POST_PARAMETER_COMMAND);
        }
        postStringBuilder.append("&device=").append(PAYMENT_POST_PARAMETER_DEVICE).append("&EncryptedToken=").append(encodeFormValue(UserManager.getInstance().getPaymentToken()));
        postStringBuilder.append("&CustomerAccountNumber=").append(encodeFormValue(getArguments().getString(PAYMENT_ACCOUNT_ID)));

        return postStringBuilder.toString();

    }

    /**
     * Form-encodes one value with URLEncoder, so "a b&c" becomes "a+b%26c". String.valueOf turns a
     * null value into the text "null" before encoding. The checked encoding exception is rethrown
     * as an unchecked IllegalStateException.
     */
    private static String encodeFormValue(final String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), UTF_CHARSET);
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
