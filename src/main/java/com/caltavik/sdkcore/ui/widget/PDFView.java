/*
 * A WebView that shows a PDF with an HTML viewer bundled in the app's assets, or hands the file to
 * an external app when the embedded path is off. showPDF stores the path and provider authority,
 * writes a copy of assets/pdfviewer/index.html with the placeholder THE_FILE replaced by the
 * encoded path into the app's files directory, and loads that copy. An error message on the page
 * console switches a static flag off, hides the view and opens the file through FileProvider and a
 * chooser. The stored path and authority are what showExternalPDF uses later.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.DialogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PDFView extends WebView {
    /**
     * Static, so one console error switches every PDFView in the process to external viewing for
     * all later showPDF calls.
     */
    private static boolean hasEmbeddedCapability = true;
    private String fileProviderPackage;
    private String resourcePath;

    /**
     * This constructor reads no attributes, so nothing is shown until showPDF is called.
     */
    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomAttributes(attrs);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomAttributes(attrs);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCustomAttributes(attrs);
    }

    private void initCustomAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.IFactorPDF, 0, 0);
        try {
            String resource = a.getString(R.styleable.IFactorPDF_pdf_resource);
            String fileProviderPackageName = a.getString(R.styleable.IFactorPDF_provider_package_name);

            // With no resource attribute nothing loads, and an IOException is logged rather than
            // thrown out of the constructor.
            if (resource != null) {
                try {
                    showPDF(resource, fileProviderPackageName);
                } catch (IOException e) {
                    Log.d("PDFVIEW", "Unable to show pdf: " + e);
                }
            }
        } finally {
            a.recycle();
        }
    }

    public void showPDF(final String resourcePath, String fileProviderPackage) throws IOException {
        this.resourcePath = resourcePath;
        this.fileProviderPackage = fileProviderPackage;

        if (hasEmbeddedCapability) {
            getSettings().setJavaScriptEnabled(true);
            WebSettings settings = getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setBuiltInZoomControls(true);
            // This client watches the page console and triggers the external fallback.
            setWebChromeClient(new WebClient());

            Uri pdf = Uri.parse(resourcePath);
            String index = getStringFromInputStream(getContext().getAssets().open("pdfviewer/index.html"));
            // When the placeholder is missing nothing is written, and the load below opens
            // whatever index.html already exists in the files directory.
            if (index.contains("THE_FILE")) {
                index = index.replace("THE_FILE", encodeForPage(pdf.toString()));

                // MODE_PRIVATE overwrites any earlier copy on each call.
                FileOutputStream outputStream = getContext().openFileOutput("index.html", Context.MODE_PRIVATE);
                outputStream.write(index.getBytes());
                outputStream.close();
            }
            loadUrl("file://" + getContext().getFilesDir() + "/index.html");

        } else {
            // Hidden because an external app shows the file instead.
            setVisibility(GONE);
            showExternalPDF();
        }
    }

    /**
     * Keeps printable ASCII except space, quotes, angle brackets, backslash and backtick, and
     * writes every other UTF-8 byte as %XX. For example, /x y'.pdf becomes /x%20y%27.pdf, é
     * becomes %C3%A9, and an existing %20 passes through unchanged.
     */
    private static String encodeForPage(String value) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && "\"'<>\\`".indexOf(c) < 0) {
                encoded.append((char) c);
            } else {
                encoded.append('%').append(String.format("%02X", c));
            }
        }
        return encoded.toString();
    }

    /**
     * Line breaks are dropped, so the lines are joined with nothing between them; bytes are
     * decoded with the platform default charset.
     */
    private static String getStringFromInputStream(InputStream stream) throws IOException {
        BufferedReader r = null;
        StringBuilder total = new StringBuilder();
        try {
            r = new BufferedReader(new InputStreamReader(stream));
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return total.toString();
    }

    public void showExternalPDF() {
        // resourcePath is treated as a filesystem path, and FileProvider builds a content URI for
        // it under the stored authority.
        File file = new File(resourcePath);
        Uri path =  FileProvider.getUriForFile(getContext(),
                fileProviderPackage,
                file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the viewer
        // open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Resolvable activities are checked first; both failure paths show the same dialog.
        if (getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            Intent chooser = Intent.createChooser(intent, "Open File");
            try {
                getContext().startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                DialogUtil.createOkDialog(getContext(),
                        "No PDF Application Detected",
                        "Please install an application that can view pdf formatted " +
                                "documents before continuing", null);
            }
        } else {
            DialogUtil.createOkDialog(getContext(),
                    "No PDF Application Detected",
                    "Please install an application that can view pdf formatted " +
                            "documents before continuing", null);
        }
    }

    private class WebClient extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // The flag check means only the first ERROR-level message triggers the fallback, and
            // any page error counts, not only one about the PDF.
            if (hasEmbeddedCapability
                    && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                hasEmbeddedCapability = false;
                setVisibility(GONE);
                showExternalPDF();
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public boolean hasEmbeddedCapability() {
        return hasEmbeddedCapability;
    }
}
