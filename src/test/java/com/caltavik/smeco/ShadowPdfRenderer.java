/*
 * Shadows PdfRenderer and its Page under Robolectric. The constructor reads every page size up
 * front with OpenPDF, and each opened Page looks up its size by index in that list. Rendering,
 * closing and finalizing do nothing, so destination bitmaps are left untouched.
 */
package com.caltavik.smeco;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs PdfRenderer without its PDF engine (the native pdfium calls return nothing), so
 * this stand-in of the engine reads the page count and page sizes of the document with OpenPDF and
 * draws nothing: the app's viewer runs page by page on it.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The renderer this shadow belongs to. It is passed to each Page so that ShadowPage can reach
     * this shadow's list.
     */
    @RealObject
    private PdfRenderer realRenderer;
    /**
     * Page sizes in document order, so list index 0 holds page 1.
     */
    private final List<Rectangle> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        PdfReader reader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
        // PdfReader numbers pages from 1, so page i lands at index i-1. That matches the
        // zero-based index openPage receives.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            pages.add(reader.getPageSize(i));
        }
        reader.close();
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calls Page's hidden constructor by reflection, and Robolectric routes it to ShadowPage's
        // constructor. An index past the last page makes that list lookup throw.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private Rectangle size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getWidth() {
            // Sizes are float points, and rounding gives whole pixels; for example, 595.28 becomes
            // 595.
            return Math.round(size.getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(size.getHeight());
        }

        /**
         * Draws nothing, so the destination bitmap keeps whatever it held.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
