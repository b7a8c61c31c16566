/*
 * Shows a horizontal, non-overscrolling row of equal-width tabs built from TabItem objects, with
 * optional drawable dividers between them. addTabs stores the items, divider and selection
 * listener, and installs a horizontal LinearLayoutManager when the list is non-empty. Each size
 * change then recomputes tab width and vertical padding and installs a fresh TabHostAdapter. The
 * adapter binds in two passes: it first measures one title view holding the longest title, then
 * rebinds every tab with that text size so all labels match. Taps go through the listener, which
 * may veto the selection, and setSelected rebinds only the old and new tabs.
 */
package com.caltavik.sdkcore.navigation.TabControllerIOS;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.ViewUtil;

import java.util.List;

/**
 * Uses a recycler view to show a horizontal row of tabs of equal width.
 */

public class TabHost extends RecyclerView {
    /**
     * Width in pixels given to every tab view; set in remeasureWidth and applied on each bind.
     */
    private int itemWidth;
    private int width;
    /**
     * Pixel text size shared by all titles; 0 means not yet measured, which makes onBindViewHolder
     * run its measuring pass instead of a normal bind.
     */
    private float groupMinimumTextSize;
    private OnTabSelectionListener listener;
    /**
     * Adapter position of the selected tab; starts at 0, so the first tab is highlighted until
     * setSelected runs.
     */
    private int currentPosition = 0;
    private Drawable divider;
    /**
     * Title with the most characters, used only to measure the shared text size; the strict
     * comparison keeps the first of equally long titles.
     */
    private String longestString;
    private List<TabItem> tabs;
    /**
     * Vertical padding cached by the first remeasureWidth call; 0 means not yet computed.
     */
    private int paddingBottom;
    private int paddingTop;

    /**
     * Null titles are skipped when finding the longest one, so if every title is null
     * longestString stays empty. A divider decoration is added whenever a non-null divider is
     * passed.
     */
    public void addTabs(List<TabItem> tabs, Drawable divider, OnTabSelectionListener listener) {
        this.listener = listener;
        this.tabs = tabs;
        this.divider = divider;

        if (tabs.size() > 0) {
            longestString = "";
            for (TabItem current : tabs) {
                if (current.getTitle() != null && current.getTitle().length() > longestString.length()) {
                    longestString = current.getTitle();
                }
            }

            LinearLayoutManager tabsManager = new LinearLayoutManager(getContext());
            tabsManager.setOrientation(HORIZONTAL);
            setLayoutManager(tabsManager);

            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        if (hasDividers()) {
            addItemDecoration(new DividerItemDecoration(divider));
        }
    }

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs on every size change. Resetting groupMinimumTextSize to 0 and installing a new adapter
     * makes the text-size measuring pass repeat for the new width. The divider width is counted
     * once per gap between tabs, matching getItemOffsets, which offsets every tab but the first.
     */
    private void remeasureWidth() {
        width = getMeasuredWidth();
        int dividerWidth = (divider == null) ? 0 : (divider.getIntrinsicWidth()*(tabs.size() - 1));
        int horizontalPadding = dividerWidth + getPaddingLeft() + getPaddingRight();
        // Padding is doubled on extra-large screens and then cached. The cache matters because
        // setPadding below changes getPaddingTop, so without it a second size change would double
        // the already doubled value: 8 px becomes 16 px and stays 16 px.
        paddingTop = paddingTop == 0 ? getPaddingTop()*((isLarge()) ? 2 : 1) : paddingTop;
        paddingBottom = paddingBottom == 0 ? getPaddingBottom()*((isLarge()) ? 2 : 1) : paddingBottom;
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        // Tab width is what remains after padding and the (n - 1) divider gaps, split evenly with
        // integer division. For example, 1080 px wide, no padding, a 2 px divider and 4 tabs give
        // (1080 - 6) / 4 = 268 px. addTabs must run before the first size change; an empty tabs
        // list gives 0.
        itemWidth = tabs.isEmpty() ? 0 : (width - horizontalPadding)/tabs.size();
        groupMinimumTextSize = 0;
        setAdapter(new TabHostAdapter());
    }

    /**
     * True only for the extra-large size class, not for large screens.
     */
    private boolean isLarge() {
        return (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Gives a tab its unselected look; onBindViewHolder applies the selected highlight afterwards.
     * Faded items get alpha 0.5.
     */
    private void initializeViews(TextView text, ImageView image, View indicator, TabItem item, int position) {
        float alpha = (item.isUnselectedFaded()) ? .5f : 1f;
        if (item.hasTitle()) {
            text.setVisibility(View.VISIBLE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupMinimumTextSize);
            text.setText(item.getTitle());
            // A color of 0 counts as unset, so the layout's own color stays and the fade alpha is
            // applied only to titles with an explicit color.
            if (item.getTitleColor() != 0) {
                text.setTextColor(item.getTitleColor());
                text.setAlpha(alpha);
            }
        } else {
            text.setVisibility(View.GONE);
        }
        if (item.hasIcon()) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(item.getResourceID());
            // Without an explicit tint the icon is tinted from the theme attribute colorDull.
            if (item.getIconTint() != 0) {
                image.setColorFilter(item.getIconTint());
            } else {
                ViewUtil.setColorFilterFromAttr(
                        getContext(),
                        image,
                        R.attr.colorDull);
            }
            image.setAlpha(alpha);
        } else {
            image.setVisibility(View.GONE);
        }

        if (!item.hasIndicator()) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            // With color 0 the indicator keeps the background from the tab layout.
            if (item.getIndicatorColor() != 0) {
                indicator.setBackgroundColor(item.getIndicatorColor());
            }
            indicator.setAlpha(alpha);
        }
    }

    /**
     * Both positions are notified so the new tab gets the highlight and the old one rebinds to its
     * unselected look. Without an adapter only currentPosition changes, and it takes effect at the
     * next bind. The position is not range-checked.
     */
    public void setSelected(int position) {
        int oldPosition = currentPosition;
        currentPosition = position;
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
            getAdapter().notifyItemChanged(oldPosition);
        }
    }

    /**
     * The only caller of remeasureWidth, so tab width and adapter are rebuilt only here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        remeasureWidth();
    }

    public boolean hasDividers() {
        return divider != null;
    }

    public void setOnTabSelectedListener(OnTabSelectionListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectionListener {
        /**
         * Informs you that a tab has been selected. return true to change the tab selection.
         * @param position position of the tapped tab
         * @return true to select the tab
         */
        boolean onTabSelected(int position);
    }

    /**
     * Item count follows the tabs list directly.
     */
    public class TabHostAdapter extends RecyclerView.Adapter<TabHostAdapter.TabHostViewHolder> {
        @Override
        public TabHostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.core_tab_item,
                    parent, false);

            // Each holder keeps the listener current when it was created; a listener set later
            // reaches only holders created afterwards, such as those of the adapter the next size
            // change installs.
            return new TabHostViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final TabHostViewHolder holder, int position) {
            // In the measuring pass only the last position is touched and the other tabs get no
            // text, so titles appear only after the rebind.
            if (groupMinimumTextSize != 0) {
                TabItem current = tabs.get(position);

                initializeViews(holder.title, holder.icon, holder.indicator, current, position);
            } else {
                if (position == (tabs.size() - 1)) { // Measure the text size with the longest title, then rebind all tabs with it
                    holder.title.setText(longestString);
                    // Posting defers reading the size until the view has been laid out;
                    // notifyDataSetChanged then rebinds every tab with a non-zero size, so this
                    // branch does not run again.
                    holder.title.post(new Runnable() {
                        @Override
                        public void run() {
                            groupMinimumTextSize = holder.title.getTextSize();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            // Applied in both passes so tab widths are right before the titles arrive.
            holder.itemView.getLayoutParams().width = itemWidth;
            // The highlight overrides the colors set by initializeViews and restores full alpha; a
            // selected color of 0 leaves the unselected color in place.
            if (position == currentPosition) {
                TabItem current = tabs.get(position);
                if (current.getTitleSelectedColor() != 0) {
                    holder.title.setTextColor(current.getTitleSelectedColor());
                }
                if (current.getIconSelectedColor() != 0) {
                    holder.icon.setColorFilter(current.getIconSelectedColor());
                }
                holder.title.setAlpha(1f);
                holder.icon.setAlpha(1f);
                holder.indicator.setAlpha(1f);
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        public class TabHostViewHolder extends ViewHolder implements OnClickListener {
            public TextView title;
            public ImageView icon;
            public View indicator;
            private OnTabSelectionListener listener;

            public TabHostViewHolder(View itemView, OnTabSelectionListener listener) {
                super(itemView);

                title = (TextView) itemView.findViewById(R.id.tabsText);
                icon = (ImageView) itemView.findViewById(R.id.tabsIcon);
                indicator = itemView.findViewById(R.id.tabsIndicator);
                this.listener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (listener.onTabSelected(getLayoutPosition())) {
                        setSelected(getLayoutPosition());
                    }
                } else {
                    setSelected(getLayoutPosition());
                }
            }
        }
    }

    /**
     * Adds gaps for dividers and draws them over the children. TabHost uses the Drawable
     * constructor, so the first and last dividers stay off there.
     */
    public class DividerItemDecoration extends ItemDecoration {

        private Drawable mDivider;
        private boolean mShowFirstDivider = false;
        private boolean mShowLastDivider = false;

        /**
         * Takes the divider from the android listDivider attribute and recycles the TypedArray
         * once the drawable is read.
         */
        public DividerItemDecoration(Context context, AttributeSet attrs) {
            final TypedArray a =
                    context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
            mDivider = a.getDrawable(0);
            a.recycle();
        }

        public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider,
                                     boolean showLastDivider) {
            this(context, attrs);
            mShowFirstDivider = showFirstDivider;
            mShowLastDivider = showLastDivider;
        }

        public DividerItemDecoration(Drawable divider) {
            mDivider = divider;
        }

        public DividerItemDecoration(Drawable divider, boolean showFirstDivider,
                                     boolean showLastDivider) {
            this(divider);
            mShowFirstDivider = showFirstDivider;
            mShowLastDivider = showLastDivider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (mDivider == null) {
                return;
            }
            if (parent.getChildPosition(view) < 1) {
                return;
            }

            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.top = mDivider.getIntrinsicHeight();
            } else {
                outRect.left = mDivider.getIntrinsicWidth();
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mDivider == null) {
                super.onDrawOver(c, parent, state);
                return;
            }

            // Initialization needed to avoid compiler warning
            int left = 0, right = 0, top = 0, bottom = 0, size;
            int orientation = getOrientation(parent);
            int childCount = parent.getChildCount();

            if (orientation == LinearLayoutManager.VERTICAL) {
                size = mDivider.getIntrinsicHeight();
                right = parent.getWidth();
            } else { //horizontal
                size = mDivider.getIntrinsicWidth();
                bottom = parent.getHeight();
            }

            for (int i = mShowFirstDivider ? 0 : 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    top = child.getTop() - params.topMargin;
                    bottom = top + size;
                } else { //horizontal
                    left = child.getLeft() - params.leftMargin;
                    right = left + size;
                }
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            // show last divider
            if (mShowLastDivider && childCount > 0) {
                // Uses the last visible child, so the trailing divider follows it even when more
                // items lie beyond the visible area.
                View child = parent.getChildAt(childCount - 1);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else { // horizontal
                    left = child.getRight() + params.rightMargin;
                    right = left + size;
                }
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Both getItemOffsets and onDrawOver call this, so any layout manager that is not a
         * LinearLayoutManager makes them throw IllegalStateException.
         */
        private int getOrientation(RecyclerView parent) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                return layoutManager.getOrientation();
            } else {
                throw new IllegalStateException(
                        "DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
    }
}
