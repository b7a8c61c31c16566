/*
 * Runs the carousel against local stub servers started once for the class. One test has the
 * fragment download a JSON slide list, build one child and one dot per slide, and report the link
 * of a tapped slide. The others use SlideManager alone for partial and failed downloads. Results
 * arrive on other threads, so tests poll with HostActivity.waitFor. Recorder fails on any callback
 * a test did not override, so an unexpected finish or failure breaks the test.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;

import com.caltavik.sdkcore.HostActivity;
import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.widget.carousel.listener.SlideManagerListener;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;
import com.github.jimcoven.view.JCropImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    private static final String SLIDES = "http://localhost:8080/carousel/";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any test runs, because every test reads slide lists and images from
        // localhost:8080.
        StubServers.start();
    }

    @Test
    public void showsTheDownloadedSlidesWithTheirDotsAndReportsTheTappedLink() {
        int fallback = android.R.drawable.ic_menu_report_image;
        // The same platform icon serves as both fallback drawables, and slides.json is expected to
        // list three slides.
        CarouselFragment fragment = CarouselFragment.newInstance(fallback, fallback, SLIDES + "slides.json", null,
                JCropImageView.CropType.FIT_WIDTH, JCropImageView.CropAlign.ALIGN_CENTER);
        HostActivity.start(fragment);
        List<String> links = new ArrayList<>();
        fragment.setClickListener(links::add);
        Carousel carousel = fragment.getView().findViewById(R.id.carousel);
        LinearLayout dots = fragment.getView().findViewById(R.id.dot_container);

        // the carousel downloads once the network comes up
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HostActivity.waitFor(() -> carousel.getChildCount() == 3);

        // One dot is shown per slide.
        assertEquals(3, dots.getChildCount());
        // Auto flipping stops and the first slide is shown, so the swipe starts from a known slide
        // and the tap reports the link of the slide it reaches.
        fragment.controller.stopAutoFlipping();
        carousel.setDisplayedChild(0);
        fragment.controller.swipeRight();
        // taps are throttled process-wide, and each test's clock starts again: move past the taps
        // of ThrottledListenersTest, which runs a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        fragment.controller.onSingleTapConfirmed(null);
        assertEquals(List.of(SLIDES + "pages/outage-alerts.html"), links);
    }

    @Test
    public void slidesWhoseImageFailsAreDroppedAndTheRestRenumbered() {
        List<SlideEntry> finished = new ArrayList<>();
        // The _2x suffix appears in each image url, as in save-energy_2x.png below.
        new SlideManager().downloadFromUrl(RuntimeEnvironment.getApplication(), SLIDES + "one-image-missing.json", "_2x", new Recorder() {
            @Override
            public void onDownloadFinished(ArrayList<SlideEntry> slideEntries) {
                finished.addAll(slideEntries);
            }
        });
        HostActivity.waitFor(() -> !finished.isEmpty());

        // With one image missing, two slides come back, and the second has index 1, so indexes
        // close up after the dropped slide.
        assertEquals(2, finished.size());
        assertEquals(SLIDES + "images/save-energy_2x.png", finished.get(1).getImage());
        assertEquals(1, finished.get(1).getIndex());
    }

    @Test
    public void withoutANetworkTheDownloadFailsAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the manager fails before any request and calls onDownloadFailure
        // before downloadFromUrl returns, so no waiting is needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<String> failures = new ArrayList<>();
        new SlideManager().downloadFromUrl(context, SLIDES + "slides.json", null, new Recorder() {
            @Override
            public void onDownloadFailure(String error) {
                failures.add(error);
            }
        });
        assertEquals(List.of("Network is down"), failures);
    }

    /**
     * Every default fails the test except onFirstDownloaded, which stays silent, and each test
     * overrides only the callback it expects.
     */
    private static class Recorder implements SlideManagerListener {
        @Override
        public void onDownloadFailure(String error) {
            throw new AssertionError(error);
        }

        @Override
        public void onFirstDownloaded(SlideEntry slideEntry) {
        }

        @Override
        public void onDownloadFinished(ArrayList<SlideEntry> slideEntries) {
            throw new AssertionError("finished");
        }
    }
}
