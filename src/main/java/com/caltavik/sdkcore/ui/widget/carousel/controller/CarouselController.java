/*
 * Turns touch gestures and timer ticks into slide changes on the Carousel. Horizontal flings
 * advance or rewind it with sliding animations, and single taps pass the displayed slide's link to
 * the click listener. Each change is broadcast to the registered slide change listeners. Any user
 * gesture tells a running timer to skip its next tick, so an automatic flip does not follow
 * straight away. Slide data comes from the shared SlideManager, indexed by the carousel's
 * displayed child.
 */
package com.caltavik.sdkcore.ui.widget.carousel.controller;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.caltavik.sdkcore.ui.listener.ThrottledOnClickListener;
import com.caltavik.sdkcore.ui.widget.carousel.Carousel;
import com.caltavik.sdkcore.ui.widget.carousel.SlideManager;
import com.caltavik.sdkcore.ui.widget.carousel.listener.CarouselClickListener;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideChangeListener;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;

import java.util.ArrayList;
import java.util.List;

public class CarouselController extends GestureDetector.SimpleOnGestureListener {

    /**
     * Gesture thresholds used by onFling: distances in pixels, velocity in pixels per second.
     */
    protected final int SWIPE_MIN_DISTANCE = 120;

    protected final int SWIPE_MAX_OFF_PATH = 250;

    protected final int SWIPE_THRESHOLD_VELOCITY = 200;

    protected Animation mInFromRight;
    protected Animation mOutToLeft;
    protected Animation mInFromLeft;
    protected Animation mOutToRight;

    protected Carousel carousel;
    protected int animationTime;
    protected int interFlipSeconds;
    protected CarouselTimer carouselTimer;
    private List<SlideChangeListener> slideChangeListeners = new ArrayList<>();
    private SlideManager slideManager;
    private CarouselClickListener clickListener;

    public CarouselController(Carousel carousel, int animationTime, int interFlipSeconds, SlideManager slideManager) {
        this.carousel = carousel;
        this.animationTime = animationTime;
        this.interFlipSeconds = interFlipSeconds;
        this.slideManager = slideManager;

        // RELATIVE_TO_PARENT values are fractions of the parent's width: +1.0 is one full width to
        // the right and -1.0 one to the left. In-animations therefore end at 0, and out-animations
        // start there.
        mInFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mInFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mOutToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        mOutToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        // Durations are fixed here; a later setAnimationTime does not change these four
        // animations.
        mInFromRight.setDuration(animationTime);
        mInFromLeft.setDuration(animationTime);
        mOutToRight.setDuration(animationTime);
        mOutToLeft.setDuration(animationTime);

        // One shared interpolator, so each slide starts slowly and speeds up.
        AccelerateInterpolator ai = new AccelerateInterpolator();

        mInFromRight.setInterpolator(ai);
        mInFromLeft.setInterpolator(ai);
        mOutToRight.setInterpolator(ai);
        mOutToLeft.setInterpolator(ai);
    }

    public void setClickListener(CarouselClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only one timer runs at a time, and it captures interFlipSeconds when created.
     */
    public void startAutoFlipping() {
        if (carouselTimer == null) {
            carouselTimer = new CarouselTimer(this, interFlipSeconds);
            carouselTimer.start();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Gestures that drift more than 250 px vertically are not treated as swipes.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
        }

        // A finger moving left counts as swipeRight, which shows the next slide. For example, x
        // going from 500 to 300 is 200 > 120, provided the horizontal speed exceeds 200.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            ignoreAutoSwipe();
            swipeRight();
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            ignoreAutoSwipe();
            swipeLeft();
        }

        // Returns false even when a swipe happened.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Runs before the throttle check, so even a throttled tap delays the next automatic flip.
        ignoreAutoSwipe();

        if (!ThrottledOnClickListener.allowClick()) {
            return true;
        }

        List<SlideEntry> entries = slideManager.getSlides();
        if (entries != null && entries.size() > 0) {
            // The displayed child index is used as the slide list index, so the carousel's
            // children must follow the list order.
            SlideEntry entry = slideManager.getSlideEntry(carousel.getDisplayedChild());
            if (entry != null && entry.getLink() != null && clickListener != null) {
                clickListener.onCarouselSlideClick(entry.getLink());
            }
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector.onTouchEvent returns this value for the down event, so true claims the
        // gesture for the tap and fling callbacks.
        return true;
    }

    protected void ignoreAutoSwipe() {
        if (carouselTimer != null) {
            carouselTimer.ignoreNextEvent();
        }
    }

    public void swipeRight() {
        // With one slide or none, nothing animates and the listeners are not notified.
        if (carousel.getChildCount() <= 1) return;

        carousel.setInAnimation(mInFromRight);
        carousel.setOutAnimation(mOutToLeft);
        carousel.showNext();
        slideChanged(carousel.getDisplayedChild());
    }

    public void swipeLeft() {
        if (carousel.getChildCount() <= 1) return;

        carousel.setInAnimation(mInFromLeft);
        carousel.setOutAnimation(mOutToRight);
        carousel.showPrevious();
        slideChanged(carousel.getDisplayedChild());
    }

    public void addSlideChangeListener(SlideChangeListener listener) {
        slideChangeListeners.add(listener);
    }

    private void slideChanged(int index) {
        for (SlideChangeListener listener : slideChangeListeners) {
            listener.slideChanged(index);
        }
    }

    /**
     * Only stored; the animations built in the constructor keep their duration.
     */
    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }

    /**
     * Takes effect the next time startAutoFlipping creates a timer.
     */
    public void setInterFlipSeconds(int interFlipSeconds) {
        this.interFlipSeconds = interFlipSeconds;
    }

    public void stopAutoFlipping() {
        if (carouselTimer != null) {
            carouselTimer.stop();
            // Cleared so startAutoFlipping can create a new timer.
            carouselTimer = null;
        }
    }

}
