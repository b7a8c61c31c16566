package com.caltavik.sdkcore.ui.widget.carousel.listener;

/**
 * Told the index of the slide shown after each flip.
 */
public interface SlideChangeListener {
    void slideChanged(int index);
}
