package com.caltavik.sdkcore.ui.widget.carousel.listener;

import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;

import java.util.ArrayList;

/**
 * Progress of a SlideManager download: the first slide as soon as its image is in, then the whole
 * list, or a failure.
 */
public interface SlideManagerListener {
    void onDownloadFailure(String error);

    void onFirstDownloaded(SlideEntry slideEntry);

    void onDownloadFinished(ArrayList<SlideEntry> slideEntries);
}
