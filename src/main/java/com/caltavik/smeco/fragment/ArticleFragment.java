/*
 * Displays a news item passed in the arguments: its title is rendered from HTML into a TextView,
 * and its description HTML is loaded into a zoomable WebView whose progress bar is hidden once the
 * page finishes. Links tapped inside the WebView are handed to an external app instead of loading
 * in place.
 */
package com.caltavik.smeco.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

public class ArticleFragment extends BaseFragment {

    public static final String NEWS_ITEM_KEY = "NewsItem";
    TextView articleTitle;
    LoadingIndicatorProgressBar webViewProgressBar;
    WebView articleDescription;

    /**
     * Filling args after setArguments still works because the fragment keeps a reference to the
     * same Bundle object.
     */
    public static ArticleFragment newInstance(NewsItem newsItem) {
        final Bundle args = new Bundle();
        final ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        args.putParcelable(NEWS_ITEM_KEY, newsItem);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article_view, container, false);
        articleTitle = root.findViewById(R.id.article_title);
        articleDescription = root.findViewById(R.id.article_description);
        articleDescription.getSettings().setBuiltInZoomControls(true);
        webViewProgressBar = root.findViewById(R.id.article_progress_bar);
        NewsItem newsItem = getArguments().getParcelable(NEWS_ITEM_KEY);
        // Without a news item nothing is loaded and no client is set, so the progress bar is never
        // hidden.
        if (newsItem != null) {
            articleTitle.setText(Html.fromHtml(newsItem.getTitle()));
            // The description is loaded as an HTML string with an empty base URL.
            articleDescription.loadDataWithBaseURL("", newsItem.getDescription(), "text/html", "UTF-8", "");
            articleDescription.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webViewProgressBar.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    openLinksExternal(url);
                    return true;
                }
            });
        }
        return root;
    }

    private void openLinksExternal(String url) {
        final Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        // When no installed app can handle the URI, a toast naming its scheme is shown instead,
        // because startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null)
            startActivity(intent);
        else
            Toast.makeText(getContext(), "No application found for " + scheme, Toast.LENGTH_LONG).show();
    }
}
