/*
 * Shows a local PDF one page at a time as a bitmap scaled to the screen width, with previous and
 * next buttons and a "page X of Y" label. onCreateView binds the views, restores any saved page
 * index, opens the file read-only into a PdfRenderer and renders that page; every later page
 * change goes through showPage, which clamps the index, renders, swaps the displayed bitmap and
 * refreshes the controls. The renderer, its file descriptor and the current bitmap are kept in
 * fields and released in onDestroyView. Any failure to open or render shows an error dialog whose
 * OK button pops this screen.
 */
package com.caltavik.smeco.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseDrawerActivity;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

import java.io.File;
import java.io.IOException;

public class PdfViewerFragment extends BaseFragment {
    private static final String ARG_FILE_PATH = "arg_file_path";
    private static final String STATE_PAGE_INDEX = "state_page_index";

    private ImageView pageImageView;
    private TextView pageIndicatorText;
    private View previousButton;
    private View nextButton;
    private LoadingIndicatorProgressBar loadingIndicator;

    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor parcelFileDescriptor;
    private Bitmap currentBitmap;
    /**
     * Zero-based index of the page on screen. It is set from saved state before the first render
     * and otherwise only by showPage after a render succeeds, and it is the value
     * onSaveInstanceState stores.
     */
    private int currentPageIndex = 0;

    /**
     * The path goes into the arguments bundle so that a recreated fragment can reopen the same
     * file.
     */
    public static PdfViewerFragment newInstance(String filePath) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FILE_PATH, filePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        pageImageView = view.findViewById(R.id.pdf_page_image);
        pageIndicatorText = view.findViewById(R.id.pdf_page_indicator_text);
        previousButton = view.findViewById(R.id.pdf_previous_button);
        nextButton = view.findViewById(R.id.pdf_next_button);
        loadingIndicator = view.findViewById(R.id.pdf_loading_indicator);

        // The index is restored before the renderer is opened so that the first render shows the
        // saved page; showPage clamps it if the document now has fewer pages.
        if (bundle != null) {
            currentPageIndex = bundle.getInt(STATE_PAGE_INDEX, 0);
        }

        // Neither button checks bounds itself: showPage clamps the index, and updateControls
        // disables whichever button would step past the first or last page.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(currentPageIndex - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPage(currentPageIndex + 1);
            }
        });

        if (getActivity() instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity) getActivity()).setToolbarTitle("VIEW BILL");
        }

        // The view fields above must already be bound, because showPage writes to them during this
        // call.
        openRendererAndRenderInitialPage();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(STATE_PAGE_INDEX, currentPageIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bitmap, renderer and descriptor live only as long as the view, so a recreated view
        // opens the file again.
        releaseCurrentBitmap();
        closeRenderer();
    }

    /**
     * A missing or empty path, a file that does not exist or has zero length, or an open that
     * throws all end in the error dialog. If the descriptor opened but the renderer did not,
     * closeRenderer still closes the descriptor later.
     */
    private void openRendererAndRenderInitialPage() {
        String filePath = getArguments() != null ? getArguments().getString(ARG_FILE_PATH) : null;
        if (filePath == null || filePath.isEmpty()) {
            showOpenErrorAndClose();
            return;
        }

        File file = new File(filePath);
        if (!file.exists() || file.length() == 0) {
            showOpenErrorAndClose();
            return;
        }

        try {
            // The descriptor is kept in a field so that closeRenderer can close it when the view
            // is destroyed.
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            showPage(currentPageIndex);
        } catch (IOException | SecurityException e) {
            showOpenErrorAndClose();
        }
    }

    /**
     * Returns without doing anything when there is no renderer or the document has no pages, so
     * button taps after teardown are ignored.
     */
    private void showPage(int pageIndex) {
        if (pdfRenderer == null || pdfRenderer.getPageCount() == 0) {
            return;
        }

        // For example, with 5 pages a request for -1 becomes 0 and a request for 7 becomes 4.
        int targetIndex = Math.max(0, Math.min(pageIndex, pdfRenderer.getPageCount() - 1));
        loadingIndicator.setVisibility(View.VISIBLE);
        PdfRenderer.Page page = null;
        try {
            // PdfRenderer allows only one open page at a time, so the finally block closes the
            // page on success and on failure.
            page = pdfRenderer.openPage(targetIndex);
            Bitmap renderedBitmap = renderPageBitmap(page);
            // The old bitmap is recycled only after the new one has rendered, so a failed render
            // leaves the previous page in the view.
            releaseCurrentBitmap();
            currentBitmap = renderedBitmap;
            pageImageView.setImageBitmap(currentBitmap);
            currentPageIndex = targetIndex;
            updateControls();
        } catch (Exception e) {
            showOpenErrorAndClose();
        } finally {
            if (page != null) {
                page.close();
            }
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The scale fits the page width to the screen width, and each side is at least 1 so there is
     * no division by zero. For example, on a 1080-pixel screen a 612 by 792 page gives a scale of
     * about 1.765 and a 1080 by 1398 bitmap.
     */
    private Bitmap renderPageBitmap(PdfRenderer.Page page) {
        float scale = (float) Math.max(1, getResources().getDisplayMetrics().widthPixels) / Math.max(1, page.getWidth());
        int width = Math.max(1, Math.round(page.getWidth() * scale));
        int height = Math.max(1, Math.round(page.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // A null clip renders into the whole bitmap, and the matrix maps page units to bitmap
        // pixels at the computed scale.
        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        return bitmap;
    }

    /**
     * The label is one-based, e.g. index 2 of 5 reads as page 3 of 5. A button at either end is
     * disabled and dimmed to 40% alpha, so a one-page document disables both.
     */
    private void updateControls() {
        if (pdfRenderer == null) {
            return;
        }
        int pageCount = pdfRenderer.getPageCount();
        pageIndicatorText.setText(getString(R.string.pdf_page_indicator, currentPageIndex + 1, pageCount));
        boolean canGoPrevious = currentPageIndex > 0;
        boolean canGoNext = currentPageIndex < pageCount - 1;
        previousButton.setEnabled(canGoPrevious);
        previousButton.setAlpha(canGoPrevious ? 1f : 0.4f);
        nextButton.setEnabled(canGoNext);
        nextButton.setAlpha(canGoNext ? 1f : 0.4f);
    }

    /**
     * This can run from inside onCreateView, before the view is returned; the screen is popped
     * only when the user taps OK.
     */
    private void showOpenErrorAndClose() {
        SmecoDialogUtil.createOkDialog(getActivity(), "Error", getString(R.string.generic_error_message),
                new SmecoDialogUtil.PositiveActionCallback() {
                    @Override
                    public void onPositiveActionClicked() {
                        popScreen();
                    }
                });
    }

    /**
     * The isRecycled check prevents a second recycle, and the field is cleared so that later calls
     * do nothing.
     */
    private void releaseCurrentBitmap() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
    }

    /**
     * Fields are nulled after closing so that repeated calls do nothing and showPage returns early
     * once teardown has happened.
     */
    private void closeRenderer() {
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                // Ignore close failures during teardown.
            }
            parcelFileDescriptor = null;
        }
    }
}
