/*
 * Shows a set of slide images in a flipper, one crop image view per slide index, and loads each
 * one through one shared Picasso instance that downloads over OkHttp with a 30-second timeout. A
 * slide can be loaded from cache only or normally; either way it is scaled down to fit the screen,
 * and the fallback resource is shown if loading fails. If an update targets the slide now on
 * screen, it is parked in one pending slot instead. After the next showNext or showPrevious, it is
 * applied once the flip animation has had time to finish.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.github.jimcoven.view.JCropImageView;
import com.caltavik.sdkcore.networking.OkHttpClientHelper;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class Carousel extends ViewFlipper {

    public static final int CONNECTION_TIMEOUT_SEC = 30; // the time, in seconds, before we give up on a connection
    public static final int INTER_FLIP_DELAY = 5; // the delay, in seconds, between swaps

    /**
     * Milliseconds; used here as the delay before a parked image update is applied after a flip.
     */
    public static final int ANIMATION_TIME = 300;

    /**
     * Pending-update slot written by updateOrAddImage and read by the delayed runnable; a non-null
     * slideEntry means an update is waiting, and a second parked update before a flip overwrites
     * the first.
     */
    private int fallback;
    private SlideEntry slideEntry;
    private int cropType;
    private int cropAlign;

    private static Picasso picasso;

    /**
     * Builds the instance on first use and reuses it after that; synchronized so that racing first
     * calls build only one client.
     */
    public static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(OkHttpClientHelper.buildHttpClient(CONNECTION_TIMEOUT_SEC))).build();
        }
        return picasso;
    }

    public Carousel(Context context) {
        super(context);
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example with three children showing child 1: a slide with index 1 is parked, while index 0
     * or 2 loads at once. When there is only one child, the update is never parked, even if that
     * child is on screen.
     */
    protected void updateOrAddImage(int fallback, SlideEntry slide, int cropType, int cropAlign, boolean disk) {
        if (getChildCount() > 1 && getDisplayedChild() == slide.getIndex()) {
            // pause and update after the the transition between
            // slides should have completed
            this.fallback = fallback;
            slideEntry = slide;
            this.cropType = cropType;
            this.cropAlign = cropAlign;
        } else {
            // getChildAt returns null when the index is past the last child, and then a new view
            // is inserted at that index. The slide index must therefore not exceed the current
            // child count. A reused view keeps its old crop settings.
            JCropImageView image = (JCropImageView) getChildAt(slide.getIndex());
            if (image == null) {
                image = new JCropImageView(getContext());
                image.setCropType(cropType);
                image.setCropAlign(cropAlign);
                addView(image, slide.getIndex(),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Cache-only load: OFFLINE forbids the network, and the memory policies neither read
            // nor fill the memory cache, so an image missing from disk ends in the fallback and
            // the error log.
            if (disk) {
                picasso(getContext()).load(slide.getImage())
                        .resize(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels)
                        .onlyScaleDown()
                        .centerInside()
                        .error(fallback)
                        .noFade()
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(image, getCallback(slide));
            } else {
                // Normal load with default cache and network policies, used for freshly downloaded
                // slides.
                picasso(getContext()).load(slide.getImage())
                        .resize(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels)
                        .onlyScaleDown()
                        .centerInside()
                        .error(fallback)
                        .noFade()
                        .into(image, getCallback(slide));

            }
        }
    }

    /**
     * onSuccess does nothing, and onError only logs, so a failed slide shows the Picasso error
     * drawable.
     */
    private Callback getCallback(SlideEntry slide) {
        return new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception ex) {
                Log.d("Carousel", "disk cache failure, maybe cache expired.");
            }
        };
    }

    @Override
    public void showNext() {
        super.showNext();
        handlePotentialImageSwap();
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        handlePotentialImageSwap();
    }

    /**
     * Called after every flip. The Handler is bound to the calling thread's looper. Several flips
     * within 300 ms post several runnables, but only the first finds the slot full.
     */
    private void handlePotentialImageSwap() {
        if (slideEntry != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the slot may have been consumed or the children
                    // removed during the delay.
                    if (getChildCount() > 1 && slideEntry != null) {
                        SlideEntry pending = slideEntry;
                        // The slot is cleared before the call, because updateOrAddImage may park
                        // the same slide again if its index is on screen once more.
                        slideEntry = null;
                        updateOrAddImage(fallback, pending, cropType, cropAlign, false);
                        setLayoutAnimationListener(null);
                    }
                }
            }, ANIMATION_TIME);
        }
    }

    /**
     * Appends one view showing the fallback resource, used when there are no slides to load.
     */
    protected void updateOrAddImage(int fallback, int cropType, int cropAlign) {
        JCropImageView image = new JCropImageView(getContext());
        image.setCropType(cropType);
        image.setCropAlign(cropAlign);
        image.setImageResource(fallback);
        addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
