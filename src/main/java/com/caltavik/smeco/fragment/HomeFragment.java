/*
 * Runs the home screen: four dashboard icons that open feature screens or the login screen, and a
 * news list inside a bottom sheet filled from an XML feed. onCreate configures the news service
 * with the feed URL and timeout from the app config. onCreateView binds the views, sets the
 * sheet's starting state and size, and asks NewsServiceBus for the feed, which comes back through
 * onResponse and becomes the list adapter. Sheet sizing and the portrait list rows need measured
 * view heights, so each waits for one global layout pass and then removes its listener.
 * Registration on the bus and a static running flag span onStart to onStop.
 */
package com.caltavik.smeco.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.caltavik.newsclientandroid.NewsServiceBus;
import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.newsclientandroid.model_xml.News;
import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.caltavik.newsclientandroid.service.NewsFeedService;
import com.caltavik.sdkcore.ui.widget.carousel.listener.CarouselClickListener;
import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.adapter.NewsAdapter;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.NewsBottomSheetState;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.FeatureDisabledWrapper;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.utils.ScreenUtils;
import com.caltavik.smeco.utils.SmecoDialogUtil;
import com.caltavik.smeco.views.DashboardIcon;
import com.caltavik.smeco.views.LoadingIndicatorProgressBar;
import com.dalvito.android.cfgmgr.ConfigurationSwitcher;

import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
        CarouselClickListener, XmlNewsFeedCallback {

    public final static String HOME_SCREEN_NEWS_INTENT = "OpenNews";
    /**
     * Bundle key under which newInstance stores the serialized NewsBottomSheetState that
     * onCreateView reads back.
     */
    public final static String NEWS_BOTTOM_SHEET_STATE = "NewsBottomSheetState";
    /**
     * Subtracted as raw pixels from the container-minus-logo height in portrait, e.g. container
     * 1800, logo 300 gives a sheet height of 1800 - 300 - 15 = 1485.
     */
    public static final int EXTRA_SPACE_FOR_BOTTOM_SHEET = 15;
    View fragmentView;

    DashboardIcon accountManagerDashIcon;
    DashboardIcon outageMapDashIcon;
    DashboardIcon reportOutageDashIcon;
    DashboardIcon yourBillDashIcon;

    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;

    View bottomSheet;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Null until onResponse stores the items of a successful feed; initNewsListView hands it to
     * the adapter.
     */
    List<NewsItem> newsItemList;
    RecyclerView newsRecyclerView;
    TextView newsErrorText;
    LoadingIndicatorProgressBar newsProgressBar;

    LinearLayout dashBoardIconSet;
    ImageView homeScreenLogo;
    CoordinatorLayout homeScreenContainer;
    LinearLayout homeScreenMainLayout;
    LinearLayout newsExpander;

    /**
     * Static, so one value is shared by every HomeFragment instance; set true in onStart and false
     * in onStop.
     */
    private static boolean isRunning;

    /**
     * Creates a new HomeFragment to display the dashboard icon set and news items.
     *
     * @param newsBottomSheetState       Initial state of the news bottom sheet.
     * @return HomeFragment for the home screen.
     */
    public static HomeFragment newInstance(NewsBottomSheetState newsBottomSheetState) {
        // The state goes into the fragment arguments rather than a field, and onCreateView reads
        // it back from there; a null state leads setUpNewsBottomSheetView to collapse the sheet.
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEWS_BOTTOM_SHEET_STATE, newsBottomSheetState);
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Log.d("SMCDebug", String.valueOf(ScreenUtils.isLandscape(getContext())));

        // The news feature URL and the web service timeout are read from the app config and given
        // to the NewsServiceManager singleton here, before setUpNews in onCreateView starts a
        // request.
        logAnalyticsEvent(getResources().getString(R.string.homepage_view));
        String newsServiceUrl = ConfigManager.getInstance(((SmecoApp) getActivity().getApplication())).getConfig()
                .getFeatureByName("news")
                .getUrl();
        NewsServiceManager.getInstance().initializeWithXML(getActivity(), NewsFeedService.class, newsServiceUrl,
                                                           ConfigManager.getInstance(((SmecoApp) getActivity()
                                                                                                 .getApplication())).getConfig().getWebServiceTimeoutSeconds());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        bottomSheet = fragmentView.findViewById(R.id.news_bottom_sheet);
        homeScreenContainer = (CoordinatorLayout) fragmentView.findViewById(R.id.home_screen_container);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        homeScreenMainLayout = (LinearLayout) fragmentView.findViewById(R.id.home_screen_main);
        newsRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.news_recycler_view);
        homeScreenLogo = (ImageView) fragmentView.findViewById(R.id.home_screen_logo);
        newsErrorText = (TextView) fragmentView.findViewById(R.id.news_error_text);
        newsExpander = (LinearLayout) fragmentView.findViewById(R.id.news_expander);
        newsProgressBar = (LoadingIndicatorProgressBar) fragmentView.findViewById(R.id.news_progress_bar);
        accountManagerDashIcon = (DashboardIcon) fragmentView.findViewById(R.id.home_dash_account_manager);
        outageMapDashIcon = (DashboardIcon) fragmentView.findViewById(R.id.home_dash_outage_map);
        reportOutageDashIcon = (DashboardIcon) fragmentView.findViewById(R.id.home_dash_report_outage);
        yourBillDashIcon = (DashboardIcon) fragmentView.findViewById(R.id.home_dash_your_bill);
        dashBoardIconSet = (LinearLayout) fragmentView.findViewById(R.id.home_dashboard_icon_set);

        // With nested scrolling off, scrolls in the news list are not dispatched to the
        // coordinating parent as nested scroll events.
        newsRecyclerView.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(mLayoutManager);

        accountManagerDashIcon.setOnClickListener(this);
        outageMapDashIcon.setOnClickListener(this);
        reportOutageDashIcon.setOnClickListener(this);
        yourBillDashIcon.setOnClickListener(this);

        // In landscape the sheet cannot be hidden and the expander is removed, so the sheet cannot
        // be toggled by tapping; its peek height then fills the space below the logo and icons.
        if (ScreenUtils.isLandscape(getContext())) {
            bottomSheetBehavior.setHideable(false);
            newsExpander.setVisibility(View.GONE);
        }
        View carouselContainerView = fragmentView.findViewById(R.id.carousel_fragment_container);
        // The carousel container is looked up with a null check, so a layout without it is
        // skipped.
        if (carouselContainerView != null) {
            carouselContainerView.setBackgroundResource(R.drawable.nav_header);
        }
        ConfigurationSwitcher switcher = new ConfigurationSwitcher(ConfigManager.getInstance(((SmecoApp)getActivity()
                        .getApplication()))
                .getManager(), true, true, true);
        switcher.attachView(homeScreenLogo);

        // The initial sheet state comes from the arguments set in newInstance and is applied
        // before the feed request starts.
        setUpNewsBottomSheetView(fragmentView,
                (NewsBottomSheetState) getArguments().getSerializable(NEWS_BOTTOM_SHEET_STATE));
        setUpNews();

        newsExpander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(getString(R.string.news_view_item_tapped));
                toggleBottomSheet();
            }
        });
        // Tapping the error text retries the download; setUpNews shows the progress bar again
        // until onResponse runs.
        newsErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpNews();
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, an expanded sheet is collapsed, so an EXPANDED state set
        // earlier does not persist past onResume.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void toggleBottomSheet(NewsBottomSheetState newsBottomSheetState) {
        // A null state leaves the sheet unchanged; any non-null value other than COLLAPSED expands
        // it.
        if (newsBottomSheetState != null) {
            bottomSheetBehavior.setState(newsBottomSheetState == NewsBottomSheetState.COLLAPSED ?
                                                 BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior
                                                 .STATE_EXPANDED);
        }
    }

    public void toggleBottomSheet() {
        // Only a collapsed sheet expands; every other state, including dragging, settling or
        // hidden, goes to collapsed.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so registration matches the started period.
        NewsServiceBus.getInstance().register(this);
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
        NewsServiceBus.getInstance().unregister(this);
    }


    private void setUpNews() {
        newsProgressBar.setVisibility(View.VISIBLE);
        // This fragment is passed as the XmlNewsFeedCallback, so the result arrives in onResponse.
        NewsServiceBus.getInstance().startXmlService(HomeFragment.this);
    }

    private void initNewsListView() {
        // Portrait rows need a measured height and wait for layout; landscape rows wrap their
        // content and need no measurement.
        if (ScreenUtils.isLandscape(getActivity())) {
            initNewsListViewForLandscape();
        } else {
            initNewsListViewForPortrait();
        }
    }

    /**
     * Row height is the peek_height_view height minus the expander height, e.g. 600 - 120 = 480
     * px, known only after layout, so it is computed in the next global layout pass; the listener
     * removes itself so the adapter is built once per call.
     */
    private void initNewsListViewForPortrait() {
        ViewTreeObserver vto = fragmentView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View peekHeightView = fragmentView.findViewById(R.id.peek_height_view);
                    int adapterHeight = peekHeightView.getHeight() - newsExpander.getHeight();
                    newsErrorText.setVisibility(View.GONE);
                    newsProgressBar.setVisibility(View.GONE);
                    newsRecyclerView.setVisibility(View.VISIBLE);
                    setNewsList(adapterHeight, 0);
                    fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    private void initNewsListViewForLandscape() {
        newsErrorText.setVisibility(View.GONE);
        newsProgressBar.setVisibility(View.GONE);
        newsRecyclerView.setVisibility(View.VISIBLE);
        // The tiny default margin becomes the spacing the adapter applies between rows.
        int spacing = (int) getResources().getDimension(R.dimen.default_margin_tiny);
        setNewsList(ViewGroup.LayoutParams.WRAP_CONTENT, spacing);
    }

    private void setNewsList(int adapterHeight, int spacing) {
        // A new adapter replaces any earlier one on each successful response; it gets the current
        // item list, this fragment, the row height and spacing.
        mAdapter = new NewsAdapter(newsItemList, this, adapterHeight, spacing);
        newsRecyclerView.setAdapter(mAdapter);
    }

    private void setUpNewsBottomSheetView(View view, NewsBottomSheetState newsBottomSheetState) {
        if (newsBottomSheetState == NewsBottomSheetState.EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        calculateAndSetPeekHeight(view);
    }

    /**
     * Peek height and sheet height depend on measured views, so both are set in the first global
     * layout pass. Landscape, container 1000, logo 200 and icons 300 give peek 500 and sheet
     * height 500, so the sheet cannot grow past its peek. Portrait uses the peek_height_view
     * height as peek and container minus logo minus EXTRA_SPACE_FOR_BOTTOM_SHEET as sheet height.
     */
    private void calculateAndSetPeekHeight(final View view) {

        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int peekHeight;
                    int bottomSheetHeightParam;

                    if (ScreenUtils.isLandscape(getContext())) {
                        peekHeight =
                                homeScreenContainer.getHeight() - homeScreenLogo.getHeight() - dashBoardIconSet.getHeight();
                        bottomSheetHeightParam = peekHeight;
                    } else {
                        View peekHeightView = view.findViewById(R.id.peek_height_view);
                        peekHeight = peekHeightView.getHeight();
                        bottomSheetHeightParam = homeScreenContainer.getHeight() - homeScreenLogo.getHeight() -
                                EXTRA_SPACE_FOR_BOTTOM_SHEET;
                    }
                    bottomSheetBehavior.setPeekHeight(peekHeight);
                    CoordinatorLayout.LayoutParams newsBottomSheetParams =
                            (CoordinatorLayout.LayoutParams)
                                    bottomSheet.getLayoutParams();
                    newsBottomSheetParams.height = bottomSheetHeightParam;
                    bottomSheet.setLayoutParams(newsBottomSheetParams);
                    // setLayoutParams requests another layout, so the listener removes itself here
                    // to keep the sizes from being recomputed on each later pass.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Account manager checks only login and outage map only its feature flag; report outage
        // and bill check the feature flag first, so a disabled feature shows the dialog even for a
        // logged-in user.
        switch (v.getId()) {
            case R.id.home_dash_account_manager:
                if (UserManager.getInstance().isUserLoggedIn()) {
                    startActivity(IntentFactory.makeContainerIntent(getActivity(), LoginPath.ACCOUNT_MANAGER));
                } else {
                    promptLogin(LoginPath.ACCOUNT_MANAGER);
                }
                break;
            case R.id.home_dash_outage_map:
                if (FeatureDisabledWrapper.isFeatureDisabled("outageMap")) {
                    showDisabledDialog(
                            FeatureDisabledWrapper.getDisabledMessage("outageMap"));
                } else {
                    startActivity(
                            IntentFactory.makeContainerIntent(getActivity(), LoginPath.OUTAGE_MAP));
                }
                break;
            case R.id.home_dash_report_outage:
                if (FeatureDisabledWrapper.isFeatureDisabled("outageReporting")) {
                    showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("outageReporting"));
                } else if (UserManager.getInstance().isUserLoggedIn()) {
                    startActivity(IntentFactory.makeContainerIntent(getActivity(), LoginPath.REPORT_OUTAGE));
                } else {
                    promptLogin(LoginPath.REPORT_OUTAGE);
                }
                break;
            case R.id.home_dash_your_bill:
                if (FeatureDisabledWrapper.isFeatureDisabled("payments")) {
                    showDisabledDialog(FeatureDisabledWrapper.getDisabledMessage("payments"));
                } else if (UserManager.getInstance().isUserLoggedIn()) {
                    startActivity(IntentFactory.makeContainerIntent(getActivity(), LoginPath.PAY_BILL));
                } else {
                    promptLogin(LoginPath.PAY_BILL);
                }
                break;

        }
    }

    /**
     * Returns false before onCreateView has created the behavior, and for any state other than
     * expanded.
     */
    public boolean isNewsExpanded() {
        return bottomSheetBehavior != null
                && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private void promptLogin(LoginPath path) {
        // The path of the tapped icon goes into the login intent.
        startActivity(IntentFactory.makeLoginIntent(getActivity(), path));
    }


    private void showDisabledDialog(String disabledMessage) {
        SmecoDialogUtil.createOkDialog(getActivity(), getString(R.string.feature_disabled_prompt),
                                       disabledMessage, null);
    }

    @Override
    public void onResponse(News news, Boolean isResponseDataError) {
        // The response can arrive after the fragment is detached or its view destroyed; both
        // checks stop the callback from touching view fields then.
        if (isAdded()) {
            // this condition checks whether the view has been created
            if (getView() != null) {
                newsProgressBar.setVisibility(View.GONE);
                // An error flag, or a null news, channel or item list, all show the tappable error
                // text; an empty item list counts as success and gives an empty list.
                if (!isResponseDataError && news != null && news.getChannel() != null && news.getChannel().getItems()
                        != null) {
                    newsItemList = news.getChannel().getItems();
                    initNewsListView();
                } else {
                    Log.d("NEWS_DOWNLOAD_ERROR", "failed to download news");
                    newsErrorText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onCarouselSlideClick(String target) {

    }

    public boolean isRunning() {
        // Reads the static flag, so it reports whether any instance is between onStart and onStop,
        // not only this one.
        return isRunning;
    }
}
