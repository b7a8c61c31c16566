package com.caltavik.sdkcore.ui.widget.carousel.listener;

/**
 * Told the link of the slide that was tapped.
 */
public interface CarouselClickListener {
    void onCarouselSlideClick(String link);
}
