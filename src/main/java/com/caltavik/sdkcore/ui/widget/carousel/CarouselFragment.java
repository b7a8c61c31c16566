/*
 * Hosts the carousel and keeps its slide list filled. Slides are cached as JSON in default shared
 * preferences under a key that differs by orientation, and new ones are downloaded from a URL plus
 * a screen-density suffix. onCreate must run before onCreateView, because setup reads preferences
 * under the orientation key. The connectivity receiver is built only after the saved index and
 * download keys are restored, since its constructor immediately loads the carousel from cache.
 * Each later connection event may start a download. Download callbacks hide the spinner, add image
 * views, and start auto flipping, and a slide-change listener redraws the dot indicators.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.widget.carousel.controller.CarouselController;
import com.caltavik.sdkcore.ui.widget.carousel.listener.CarouselClickListener;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideChangeListener;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideManagerListener;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CarouselFragment extends Fragment {

    private static final String TAG = CarouselFragment.class.getName();

    /**
     * Each key carries the class-name prefix so it does not clash with other entries in the shared
     * default preferences and bundles.
     */
    private static final String CHILD_INDEX = "CarouselFragment#" + "childIndex";
    private static final String SLIDE_ENTRIES = "CarouselFragment#" + "slideEntries";
    private static final String IMAGE_SRC_LAND = "CarouselFragment#" + "imageSrcLand";
    private static final String IMAGE_SRC = "CarouselFragment#" + "imageSrc";
    private static final String URL = "CarouselFragment#" + "url";
    private static final String SIZE_SUFFIX = "CarouselFragment#" + "sizeSuffix";
    private static final String COMPLETED_DOWNLOADS = "CarouselFragment#" + "completedDownloads";
    private static final String CROP_ALIGN = "CarouselFragment#" + "cropAlign";
    private static final String CROP_TYPE = "CarouselFragment#" + "cropType";

    /**
     * Child to show when slides are first added; restored from saved state or remembered in
     * onDestroyView.
     */
    private int index;
    private String landscapePrefix;
    private SlideManager slideManager;
    protected CarouselController controller;
    private Carousel carousel;
    private ProgressBar progressBar;
    private LinearLayout dotContainer;
    private int imageSrc;
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;
    private String url;
    /**
     * Keys of url plus size suffix whose download has finished; kept only in the saved instance
     * state, so a new fragment downloads again.
     */
    private ArrayList<String> completedDownloads;
    private int cropAlign;
    private int cropType;
    private View view;
    private String sizeSuffix;

    /**
     * Both portrait and landscape images are stored, and onCreate picks one by the current
     * orientation.
     */
    public final static CarouselFragment newInstance(int imageSrc, int imageSrcLand, String url, String sizeSuffix, int type, int align) {
        CarouselFragment fragment = new CarouselFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_SRC, imageSrc);
        args.putInt(IMAGE_SRC_LAND, imageSrcLand);
        args.putString(URL, url);
        args.putString(SIZE_SUFFIX, sizeSuffix);
        args.putInt(CROP_TYPE, type);
        args.putInt(CROP_ALIGN, align);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (getArguments() != null) {
            // Runs after onInflate, so when arguments exist they override the XML initialSrc; a
            // missing int key reads as 0, which means no fallback.
            this.imageSrc = getArguments().getInt(landscape ? IMAGE_SRC_LAND : IMAGE_SRC);
            this.url = getArguments().getString(URL);
            this.sizeSuffix = getArguments().getString(SIZE_SUFFIX);
            this.cropType = getArguments().getInt(CROP_TYPE);
            this.cropAlign = getArguments().getInt(CROP_ALIGN);
        }
        // Empty in portrait, so the portrait and landscape slide lists are stored under different
        // preference keys and get different image suffixes.
        landscapePrefix = "";
        if (landscape) {
            landscapePrefix = "_landscape";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(COMPLETED_DOWNLOADS, completedDownloads);
        if (carousel != null) {
            outState.putInt(CHILD_INDEX, carousel.getDisplayedChild());
        }
        // commit writes synchronously, so the JSON is on disk before the method returns;
        // setSlidesFromSharedPrefs reads it back on the next setup.
        if (slideManager != null && slideManager.hasSlides()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();

            String json = new Gson().toJson(slideManager.getSlides());
            editor.putString(SLIDE_ENTRIES + landscapePrefix, json);
            editor.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.stopAutoFlipping();
        // Remembered so that a view recreated in the same fragment instance reopens at the same
        // slide.
        index = carousel.getDisplayedChild();
        slideManager.cancelDownload();
        getActivity().unregisterReceiver(connectivityBroadcastReceiver);
    }

    /**
     * setup runs before the saved state is read, so any saved index and download keys are in place
     * before the receiver constructor calls initialize(false).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_carousel, container, false);

        carousel = (Carousel) this.view.findViewById(R.id.carousel);
        progressBar = (ProgressBar) this.view.findViewById(R.id.progress_bar);
        dotContainer = (LinearLayout) this.view.findViewById(R.id.dot_container);
        setup();
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(CHILD_INDEX, 0);
            completedDownloads = savedInstanceState.getStringArrayList(COMPLETED_DOWNLOADS);
        }
        connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive may run soon after registering,
        // which triggers initialize(true).
        getActivity().registerReceiver(connectivityBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return this.view;
    }

    /**
     * Reads the fallback image from the XML tag when the fragment is declared in a layout.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CarouselFragment);
            try {
                imageSrc = array.getResourceId(R.styleable.CarouselFragment_initialSrc, 0);
            } finally {
                array.recycle();
            }
        }
    }

    /**
     * Builds a new slide manager filled from preferences, then a controller driving the carousel
     * with the animation and flip timings; the gesture detector sends every touch on the carousel
     * to the controller.
     */
    public void setup() {
        slideManager = new SlideManager();
        setSlidesFromSharedPrefs();

        controller = new CarouselController(carousel, Carousel.ANIMATION_TIME, Carousel.INTER_FLIP_DELAY, slideManager);

        controller.addSlideChangeListener(new SlideChangeListener() {
            @Override
            public void slideChanged(int index) {
                updateDots();
            }
        });

        final GestureDetector detector = new GestureDetector(getContext(), controller);
        carousel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    private void setSlidesFromSharedPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        Gson gson = new Gson();
        String json = prefs.getString(SLIDE_ENTRIES + landscapePrefix, null);
        Type type = new TypeToken<ArrayList<SlideEntry>>() {
        }.getType();
        // json is null when nothing has been stored, and Gson then returns null, which is passed
        // on as is.
        ArrayList<SlideEntry> returnedEntries = gson.fromJson(json, type);
        slideManager.setSlideEntries(returnedEntries);
    }

    /**
     * Does nothing once the carousel has children, so repeated calls from initialize and the
     * download callbacks never duplicate views.
     */
    public void loadCarousel(boolean shouldShowSpinner) {
        if (carousel.getChildCount() == 0) {
            if (!slideManager.hasSlides()) {
                if (shouldShowSpinner) {
                    showProgressSpinner();
                } else {
                    hideProgressSpinner();
                    if (imageSrc != 0) {
                        carousel.updateOrAddImage(imageSrc, cropType, cropAlign);
                    }
                }
            } else {
                // Cached slides load from disk only; images missing from the disk cache show
                // imageSrc.
                ArrayList<SlideEntry> slides = slideManager.getSlides();
                if (slides.size() > 0) {
                    for (SlideEntry slideEntry : slides) {
                        carousel.updateOrAddImage(imageSrc, slideEntry, cropType, cropAlign, true);
                    }
                } else {
                    carousel.updateOrAddImage(imageSrc, cropType, cropAlign);
                }
                // Applied after all views exist; with three slides and index 2 from saved state,
                // the third slide is shown.
                carousel.setDisplayedChild(index);
                updateDots();
                startAutoFlipping();
            }
        }
    }

    public void startAutoFlipping() {
        controller.startAutoFlipping();
    }

    public void setClickListener(CarouselClickListener listener) {
        controller.setClickListener(listener);
    }

    private void showProgressSpinner() {
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.progressSpinner), PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressSpinner() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Example: density 2.625 on a normal screen in landscape gives "_landscape_3x"; density
     * exactly 1.5 gives "_1.5x", because each bound is inclusive.
     */
    private String getImageSuffix() {
        float multiplier = getResources().getDisplayMetrics().density;
        String postFix;
        // We will at a max use 4x images
        if (!isLarge()) {
            if (multiplier <= 1.0) {
                postFix = "_1x";
            } else if (multiplier <= 1.5) {
                postFix = "_1.5x";
            } else if (multiplier <= 2.0) {
                postFix = "_2x";
            } else if (multiplier <= 3.0) {
                postFix = "_3x";
            } else {
                postFix = "_4x";
            }
        } else {
            Log.d(TAG, "Screen is large, using 4x");
            postFix = "_4x";
        }
        return landscapePrefix + postFix;
    }

    /**
     * The log shows the raw screen-size bits; the result is true for large and xlarge layouts.
     */
    private boolean isLarge() {
        Log.d(TAG, "layout size is " + (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK));
        return getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * The suffix is computed once unless one was given to newInstance. Without a finished download
     * for url plus suffix, the spinner shows while no slides are cached, and a download starts
     * only when networkActive is true.
     */
    public void initialize(boolean networkActive) {
        if (sizeSuffix == null) {
            sizeSuffix = getImageSuffix();
        }
        boolean isDownloading = !hasDownloadCompleted(url + sizeSuffix);
        loadCarousel(isDownloading);
        if (networkActive && !hasDownloadCompleted(url + sizeSuffix)) {
            Log.d(TAG, "downloading from " + url);
            slideManager.downloadFromUrl(getContext(), url, sizeSuffix, new SlideManagerListener() {

                @Override
                public void onDownloadFailure(String error) {
                    Log.e(TAG, "Download failed: " + error);
                    hideProgressSpinner();
                    loadCarousel(false);
                }

                @Override
                public void onFirstDownloaded(final SlideEntry slideEntry) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressSpinner();
                                carousel.updateOrAddImage(imageSrc, slideEntry, cropType, cropAlign, false);
                            }
                        });
                    }
                }

                @Override
                public void onDownloadFinished(ArrayList<SlideEntry> slideEntries) {
                    // Recording the key stops later connectivity events from downloading the same
                    // set again.
                    downloadComplete(url + sizeSuffix);
                    hideProgressSpinner();
                    if (slideEntries.size() > 0) {
                        for (SlideEntry slideEntry : slideEntries) {
                            // The first slide was already added by onFirstDownloaded, so it is
                            // skipped here.
                            if (!slideEntry.isFirst()) {
                                carousel.updateOrAddImage(imageSrc, slideEntry, cropType, cropAlign, false);
                            }
                            // Dropping each image from Picasso's memory cache means a later load
                            // reads the new file rather than a stale bitmap.
                            Carousel.picasso(getContext()).invalidate(slideEntry.getImage());
                        }

                        startAutoFlipping();
                        updateDots();
                    } else {
                        // An empty result falls back to loadCarousel, which shows imageSrc only
                        // while the carousel is still empty.
                        loadCarousel(false);
                    }

                }
            });
        }

    }

    private boolean hasDownloadCompleted(String key) {
        return completedDownloads != null && completedDownloads.contains(key);
    }

    /**
     * Creates the list on first use, because it is null until a download finishes or state is
     * restored.
     */
    private void downloadComplete(String key) {
        if (completedDownloads == null) {
            completedDownloads = new ArrayList<>();
        }
        completedDownloads.add(key);
    }

    /**
     * Rebuilt on every slide change: one dot per child, white for the child on screen and gray for
     * the rest.
     */
    private void updateDots() {
        //Before adding dots, check for pre-existing dots to clear.
        if (dotContainer.getChildCount() != 0) {
            dotContainer.removeAllViews();
        }

        //Only add dots if there are more then one slide.
        if (carousel.getChildCount() > 1) {
            for (int i = 0; i < carousel.getChildCount(); i++) {
                ImageView indicator = new ImageView(getContext());
                if (carousel.getDisplayedChild() == i) {
                    indicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_white));
                } else {
                    indicator.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dot_gray));
                }

                // Example at density 2.0: each dot is 20 by 20 pixels with 12-pixel side margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipToPixels(10), dipToPixels(10));
                params.leftMargin = dipToPixels(6);
                params.rightMargin = dipToPixels(6);

                dotContainer.addView(indicator, params);
            }
        }
    }

    /**
     * Values are pixels, and dotContainer exists only after onCreateView.
     */
    public void setDotContainerPadding(int left, int top, int right, int bottom) {
        dotContainer.setPadding(left, top, right, bottom);
    }

    /**
     * The cast truncates, so 10 dip at density 1.5 gives 15, and at density 1.33 gives 13.
     */
    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Inner class, so it calls initialize on the fragment that created it.
     */
    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        /**
         * Constructing the receiver loads the carousel at once from cache, with no download.
         */
        public ConnectivityBroadcastReceiver() {
            super();
            initialize(false);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Connecting states also count, so a download may begin before the connection is fully
            // up.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                initialize(true);
            }
        }
    }
}
