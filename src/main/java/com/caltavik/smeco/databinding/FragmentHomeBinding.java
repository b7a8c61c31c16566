/*
 * Binds the views of the fragment_home layout, which has a CoordinatorLayout root, to typed fields
 * for the dashboard icons, logo, divider, carousel container and news sheet. inflate creates the
 * tree and hands it to bind. bind looks up each child by ID, stops at the first required one that
 * is absent, and otherwise builds one immutable object. latest_news_title and peek_height_view may
 * be absent, so their fields can be null and callers must check them. The news_expander child is
 * not kept as a view; it is passed to NewsDraggerLayoutBinding.bind, and the returned binding is
 * what newsExpander holds.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.DashboardIcon;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * bind casts the given root to CoordinatorLayout, so a layout with another root type fails with
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout carouselFragmentContainer;

  @NonNull
  public final DashboardIcon homeDashAccountManager;

  @NonNull
  public final DashboardIcon homeDashOutageMap;

  @NonNull
  public final DashboardIcon homeDashReportOutage;

  @NonNull
  public final DashboardIcon homeDashYourBill;

  @NonNull
  public final LinearLayout homeDashboardIconSet;

  /**
   * This field holds the same object as rootView, because bind assigns the cast root here instead
   * of searching for a child.
   */
  @NonNull
  public final CoordinatorLayout homeScreenContainer;

  @NonNull
  public final View homeScreenDivider;

  @NonNull
  public final ImageView homeScreenLogo;

  @NonNull
  public final LinearLayout homeScreenMain;

  /**
   * This field is null when the layout has no latest_news_title view, because bind stores the
   * lookup result without checking it.
   */
  @Nullable
  public final RelativeLayout latestNewsTitle;

  @NonNull
  public final LinearLayout newsBottomSheet;

  @NonNull
  public final TextView newsErrorText;

  /**
   * Holds the binding returned by NewsDraggerLayoutBinding.bind for the news_expander view, not
   * the view itself.
   */
  @NonNull
  public final NewsDraggerLayoutBinding newsExpander;

  @NonNull
  public final LoadingIndicatorProgressBar newsProgressBar;

  @NonNull
  public final RecyclerView newsRecyclerView;

  /**
   * This field is null when the layout has no peek_height_view; like latestNewsTitle, it is stored
   * unchecked.
   */
  @Nullable
  public final View peekHeightView;

  /**
   * The constructor is private, so only bind constructs an instance. It accepts the two optional
   * views as nullable; bind has already null-checked every other argument.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout carouselFragmentContainer,
      @NonNull DashboardIcon homeDashAccountManager, @NonNull DashboardIcon homeDashOutageMap,
      @NonNull DashboardIcon homeDashReportOutage, @NonNull DashboardIcon homeDashYourBill,
      @NonNull LinearLayout homeDashboardIconSet,
      @NonNull CoordinatorLayout homeScreenContainer, @NonNull View homeScreenDivider,
      @NonNull ImageView homeScreenLogo, @NonNull LinearLayout homeScreenMain,
      @Nullable RelativeLayout latestNewsTitle, @NonNull LinearLayout newsBottomSheet,
      @NonNull TextView newsErrorText, @NonNull NewsDraggerLayoutBinding newsExpander,
      @NonNull LoadingIndicatorProgressBar newsProgressBar,
      @NonNull RecyclerView newsRecyclerView, @Nullable View peekHeightView) {
    this.rootView = rootView;
    this.carouselFragmentContainer = carouselFragmentContainer;
    this.homeDashAccountManager = homeDashAccountManager;
    this.homeDashOutageMap = homeDashOutageMap;
    this.homeDashReportOutage = homeDashReportOutage;
    this.homeDashYourBill = homeDashYourBill;
    this.homeDashboardIconSet = homeDashboardIconSet;
    this.homeScreenContainer = homeScreenContainer;
    this.homeScreenDivider = homeScreenDivider;
    this.homeScreenLogo = homeScreenLogo;
    this.homeScreenMain = homeScreenMain;
    this.latestNewsTitle = latestNewsTitle;
    this.newsBottomSheet = newsBottomSheet;
    this.newsErrorText = newsErrorText;
    this.newsExpander = newsExpander;
    this.newsProgressBar = newsProgressBar;
    this.newsRecyclerView = newsRecyclerView;
    this.peekHeightView = peekHeightView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // This form has no parent, so the inflated root is not attached and gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false because LayoutInflater would otherwise return the parent and
    // not the new root that bind needs. The parent only supplies layout parameters. Attaching is
    // done by hand below, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    // latest_news_title and peek_height_view are optional and may be null.
    int id;
    // The labeled block lets any failed check jump straight to the error code below, with id still
    // naming the missing view. Lookups run in the order written, so if both home_screen_divider
    // and news_bottom_sheet are absent, the error names home_screen_divider.
    missingId: {
      id = R.id.carousel_fragment_container;
      FrameLayout carouselFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (carouselFragmentContainer == null) {
        break missingId;
      }

      id = R.id.home_dash_account_manager;
      DashboardIcon homeDashAccountManager = ViewBindings.findChildViewById(rootView, id);
      if (homeDashAccountManager == null) {
        break missingId;
      }

      id = R.id.home_dash_outage_map;
      DashboardIcon homeDashOutageMap = ViewBindings.findChildViewById(rootView, id);
      if (homeDashOutageMap == null) {
        break missingId;
      }

      id = R.id.home_dash_report_outage;
      DashboardIcon homeDashReportOutage = ViewBindings.findChildViewById(rootView, id);
      if (homeDashReportOutage == null) {
        break missingId;
      }

      id = R.id.home_dash_your_bill;
      DashboardIcon homeDashYourBill = ViewBindings.findChildViewById(rootView, id);
      if (homeDashYourBill == null) {
        break missingId;
      }

      id = R.id.home_dashboard_icon_set;
      LinearLayout homeDashboardIconSet = ViewBindings.findChildViewById(rootView, id);
      if (homeDashboardIconSet == null) {
        break missingId;
      }

      // The root itself serves as the container. No lookup is done, so this step cannot fail.
      CoordinatorLayout homeScreenContainer = (CoordinatorLayout) rootView;

      id = R.id.home_screen_divider;
      View homeScreenDivider = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenDivider == null) {
        break missingId;
      }

      id = R.id.home_screen_logo;
      ImageView homeScreenLogo = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenLogo == null) {
        break missingId;
      }

      id = R.id.home_screen_main;
      LinearLayout homeScreenMain = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenMain == null) {
        break missingId;
      }

      // This view is optional: no null check follows, and the next lookup overwrites id, so an
      // absent latest_news_title is never reported.
      id = R.id.latest_news_title;
      RelativeLayout latestNewsTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.news_bottom_sheet;
      LinearLayout newsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (newsBottomSheet == null) {
        break missingId;
      }

      id = R.id.news_error_text;
      TextView newsErrorText = ViewBindings.findChildViewById(rootView, id);
      if (newsErrorText == null) {
        break missingId;
      }

      id = R.id.news_expander;
      // The child is found as a plain View first, so the missing-ID check covers it before it is
      // handed to the nested binding.
      View newsExpander = ViewBindings.findChildViewById(rootView, id);
      if (newsExpander == null) {
        break missingId;
      }
      NewsDraggerLayoutBinding binding_newsExpander = NewsDraggerLayoutBinding.bind(newsExpander);

      id = R.id.news_progress_bar;
      LoadingIndicatorProgressBar newsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (newsProgressBar == null) {
        break missingId;
      }

      id = R.id.news_recycler_view;
      RecyclerView newsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (newsRecyclerView == null) {
        break missingId;
      }

      // This view is optional, like latest_news_title. It is the last lookup, so reaching it means
      // every required view was found.
      id = R.id.peek_height_view;
      View peekHeightView = ViewBindings.findChildViewById(rootView, id);

      return new FragmentHomeBinding((CoordinatorLayout) rootView, carouselFragmentContainer,
          homeDashAccountManager, homeDashOutageMap, homeDashReportOutage, homeDashYourBill,
          homeDashboardIconSet, homeScreenContainer, homeScreenDivider, homeScreenLogo,
          homeScreenMain, latestNewsTitle, newsBottomSheet, newsErrorText, binding_newsExpander,
          newsProgressBar, newsRecyclerView, peekHeightView);
    }
    // This line runs only after a break. getResourceName converts the numeric id into its full
    // resource name, and the failure is thrown as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
