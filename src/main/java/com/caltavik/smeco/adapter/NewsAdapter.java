/*
 * Binds news items into cards in a RecyclerView, sizing each card from the height and margin given
 * to the constructor. Each card shows the HTML-decoded title and the publication date, which is
 * parsed with DateTimeUtil's RSS pattern and reprinted as MMM dd, yyyy. Tapping a card asks the
 * owning HomeFragment to push an ArticleFragment for that item into fragment_container.
 */
package com.caltavik.smeco.adapter;

import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.smeco.R;
import com.caltavik.smeco.fragment.ArticleFragment;
import com.caltavik.smeco.fragment.HomeFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<NewsItem> newsItemList;
    /**
     * Card height in pixels, or ViewGroup.LayoutParams.WRAP_CONTENT to let cards size to their
     * content; any other value also splits the card between title and date.
     */
    int maxHeight;
    /**
     * Margin applied to all four sides of every card.
     */
    int itemMargin;
    HomeFragment fragment;




    public NewsAdapter(List<NewsItem> newsItemList, HomeFragment fragment, int maxHeight, int itemMargin) {
        this.newsItemList = newsItemList;
        this.fragment = fragment;
        this.maxHeight = maxHeight;
        this.itemMargin = itemMargin;
    }

    @NonNull
    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new NewsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapter.ViewHolder holder, final int position) {
        // The params are rebuilt on every bind, so a recycled holder always takes the current
        // height and margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,maxHeight);

        layoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

        holder.container.setLayoutParams(layoutParams);

        if (maxHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {


            // Title and date each get half the card height, truncated by intValue. For example,
            // maxHeight 301 gives 150.5, so each gets 150 pixels, with the title centred in its
            // half and the date pinned to the top of its half.
            holder.newsTitle.setHeight(Double.valueOf(maxHeight * 0.50).intValue());
            holder.newsTitle.setGravity(Gravity.CENTER_VERTICAL);

            holder.newsTime.setHeight(Double.valueOf(maxHeight * 0.50).intValue());
            holder.newsTime.setGravity(Gravity.TOP);
        }

        // Html.fromHtml turns tags and entities in the feed title into displayed text rather than
        // raw markup.
        holder.newsTitle.setText(Html.fromHtml(newsItemList.get(position).getTitle()));
        holder.newsTime.setText(convertDateToReadableFormat(newsItemList.get(position).getPubDate()));

        //Click listener for Card
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final position is captured at bind time, so the tap opens whichever item sat
                // at that position when the card was bound.
                fragment.pushScreen(ArticleFragment.newInstance(newsItemList.get(position)),
                        ArticleFragment.class.getName(),
                        R.id.fragment_container);
            }
        });
    }

    /**
     * Only ParseException is caught; on that failure the stack trace is printed and an empty
     * string is returned, so the card shows no date.
     */
    private String convertDateToReadableFormat(String dStr){
        String dateString = "";
        try {
            // Neither SimpleDateFormat is given a Locale, so the device's default locale governs
            // both parsing the feed date and the printed month abbreviation.
            Date date = new SimpleDateFormat(DateTimeUtil.getRSSformatter()).parse(dStr);
            dateString = new SimpleDateFormat("MMM dd, yyyy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    @Override
    public int getItemCount() {
        return newsItemList.size();
    }

    /**
     * Looks up the card container, title and date views once per inflated news_item, so later
     * binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView newsTitle;
        TextView newsTime;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.news_item_container);
            newsTitle = itemView.findViewById(R.id.news_item_title);
            newsTime = itemView.findViewById(R.id.news_item_date);
        }
    }
}
