/*
 * Covers two PDF paths under Robolectric. In the first, PDFView writes an HTML viewer page into
 * the files directory and loads it. In the second, PdfiumPagerAdapter opens an asset from the
 * cache directory off the main thread and reports failures through its error callback.
 */
package com.caltavik.sdkcore.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.caltavik.sdkcore.HostActivity;
import com.caltavik.sdkcore.adapter.PdfiumPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aPdfIsShownInTheViewerPageWithItsPath() throws Exception {
        PDFView view = new PDFView(activity);
        String bill = new File(activity.getFilesDir(), "bill of may.pdf").getPath();

        // The second argument is the provider authority. The checks below look only at the local
        // path, whose space is written as %20 inside the page's src.
        view.showPDF(bill, "com.caltavik.smeco.files");

        File page = new File(activity.getFilesDir(), "index.html");
        assertEquals("file://" + page.getPath(), shadowOf(view).getLastLoadedUrl());
        assertTrue(Files.readString(page.toPath()).contains("src=\"" + bill.replace(" ", "%20") + "\""));
    }

    @Test
    public void thePageAdapterLoadsAssetsFromTheCacheAndReportsWhatStopsIt() throws Exception {
        File asset = new File(activity.getCacheDir(), "guide.pdf");
        Files.write(asset.toPath(), "%PDF-1.4".getBytes());
        List<Throwable> errors = new ArrayList<>();

        PdfiumPagerAdapter adapter = new PdfiumPagerAdapter(activity, "guide.pdf", errors::add);
        // The adapter reports from another thread, so the test polls until the callback has an
        // error.
        HostActivity.waitFor(() -> !errors.isEmpty());

        // the file was found and handed to pdfium, which stops at its missing native code
        assertTrue(errors.get(0) instanceof UnsatisfiedLinkError);
        // Opening failed, so the adapter counts no pages.
        assertEquals(0, adapter.getCount());
    }
}
