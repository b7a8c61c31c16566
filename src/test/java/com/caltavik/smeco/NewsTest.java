/*
 * Drives the news sheet on the home screen against a stub news server: the feed list, an article
 * with its link handling, the error and retry path, the sheet's expanded and collapsed states, and
 * the carousel. The stub's static down flag is switched on to make loads fail. The feed loads
 * asynchronously, so tests wait on the news list's child count before reading it. Sheet movement
 * is checked through HomeFragment's expanded state after settle advances the main looper by one
 * second.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.newsclientandroid.NewsServiceBus;
import com.caltavik.newsclientandroid.callback.NewsFeedCallback;
import com.caltavik.newsclientandroid.model_xml.News;
import com.caltavik.sdkcore.ui.widget.carousel.Carousel;
import com.caltavik.sdkcore.ui.widget.carousel.CarouselFragment;
import com.caltavik.smeco.activity.MainActivity;
import com.caltavik.smeco.fragment.ArticleFragment;
import com.caltavik.smeco.fragment.HomeFragment;
import com.caltavik.smeco.utils.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends SmecoTestCase {

    /**
     * The home fragment is found by the tag made from its class name.
     */
    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    @Test
    public void theSheetListsTheFeedAndACardOpensItsArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        // The stub feed yields three items, and the first one is read once all three are laid out.
        waitFor(() -> news.getAdapter() != null && news.getChildCount() == 3);
        View first = news.getChildAt(0);
        assertEquals("Crews restore power after the December storm",
                ((TextView) first.findViewById(R.id.news_item_title)).getText().toString());
        assertEquals("Dec 15, 2026", ((TextView) first.findViewById(R.id.news_item_date)).getText().toString());

        first.findViewById(R.id.news_item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The article replaces home in the fragment container, and its body is loaded into the web
        // view as data with a base URL.
        ArticleFragment article = (ArticleFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView page = article.getView().findViewById(R.id.article_description);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("All customers affected"));

        // a link leaves for the browser, or a toast says nothing can open it
        String link = "https://www.smeco.example/news/storm";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        // With no app able to handle the link, the web view client shows a toast naming the scheme
        // instead of starting anything.
        assertEquals("No application found for https", ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for this exact view intent makes the second attempt resolve, so an
        // activity is started for the link.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertEquals(Uri.parse(link), shadowOf(main).getNextStartedActivity().getData());

        // Back shows home again, which loads the feed again
        main.onBackPressed();
        // The list is looked up again rather than reused, since the home view shown after back may
        // be a new one.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.news_recycler_view)).getChildCount() == 3);

        // the bus's callback form fetches the same feed
        NewsFeedCallback<News> feed = new NewsFeedCallback<>(News.class);
        // The same feed is fetched through the bus, and its parsed response is polled until it is
        // set.
        NewsServiceBus.getInstance().startService(feed);
        waitFor(() -> feed.getResponse() != null);
        assertEquals("Crews restore power after the December storm", feed.getResponse().getChannel().getItems().get(0).getTitle());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndATapRetries() throws Exception {
        // The server is down before the activity is built, so the very first load fails.
        NewsServer.down = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View error = main.findViewById(R.id.news_error_text);
        View progress = main.findViewById(R.id.news_progress_bar);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        NewsServer.down = false;
        error.performClick();
        // The tap on the error retries, and the progress bar is already visible before the retry
        // has finished.
        assertEquals(View.VISIBLE, progress.getVisibility());
        RecyclerView news = main.findViewById(R.id.news_recycler_view);
        waitFor(() -> news.getChildCount() == 3);
        // A successful retry hides the error again.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void expanderBackAndTheDrawersNewsItemMoveTheSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HomeFragment home = home(main);
        View expander = main.findViewById(R.id.news_expander);
        expander.performClick();
        settle();
        assertTrue(home.isNewsExpanded());
        expander.performClick();
        settle();
        assertFalse(home.isNewsExpanded());

        expander.performClick();
        settle();
        // With the sheet expanded, the first back press collapses it without finishing; only the
        // second one finishes the activity.
        main.onBackPressed();
        settle();
        assertFalse(home.isNewsExpanded());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // the drawer's news item opens home with the sheet expanded, once it has resumed
        Intent openNews = IntentFactory.makeHomeIntent(RuntimeEnvironment.getApplication(), true);
        // The home intent with the news flag set opens the sheet expanded once the activity has
        // resumed and settled.
        MainActivity withNews = Robolectric.buildActivity(MainActivity.class, openNews).setup().visible().get();
        settle();
        assertTrue(home(withNews).isNewsExpanded());
    }

    /** Lets the sheet's settling animation run to its end. */
    private static void settle() {
        // One second is enough for the settling animation to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theCarouselShowsItsInitialSlide() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarouselFragment carousel = (CarouselFragment) home(main).getChildFragmentManager()
                .findFragmentById(R.id.carousel_fragment_container);
        assertNotNull(carousel);
        // The single slide is waited for only after a connectivity-change broadcast has been sent
        // to the app.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Carousel slides = carousel.getView().findViewById(R.id.carousel);
        // Exactly one child means only the initial slide is shown.
        waitFor(() -> slides.getChildCount() == 1);
    }
}
