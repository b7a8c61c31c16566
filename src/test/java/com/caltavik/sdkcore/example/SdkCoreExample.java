/*
 * Runs several sdkcore parts together on one screen under Robolectric and prints what they do
 * instead of asserting it. ExampleActivity opens on Home, which holds a CarouselFragment that
 * loads its slides over HTTP, a phone field with US formatting, a check button enabled by text and
 * tied to a Form validator, and a three-tab TabHost. run() drives each of these in turn, then
 * pushes a Screen and pops back out.
 */
package com.caltavik.sdkcore.example;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.HostActivity;
import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.base.BaseActivity;
import com.caltavik.sdkcore.Screen;
import com.caltavik.sdkcore.base.BaseFragment;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabHost;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabItem;
import com.caltavik.sdkcore.ui.text_watcher.ButtonEnablerTextWatcher;
import com.caltavik.sdkcore.ui.text_watcher.PhoneNumberFormattingTextWatcherUS;
import com.caltavik.sdkcore.ui.widget.CustomErrorEditText;
import com.caltavik.sdkcore.ui.widget.carousel.Carousel;
import com.caltavik.sdkcore.ui.widget.carousel.CarouselFragment;
import com.caltavik.sdkcore.validation.Form;
import com.caltavik.sdkcore.validation.Validate;
import com.caltavik.sdkcore.validation.ValidatorException;
import com.github.jimcoven.view.JCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/**
 * Example: sdkcore's parts in one app screen under Robolectric, against the carousel stand-in.
 * Run it with: mvn -B test -Dtest=SdkCoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreExample {

    @Test
    public void run() throws Exception {
        // The local servers have to be up before the carousel asks for its slide list.
        StubServers.start();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().visible().get();
        Home home = (Home) activity.getActiveFragment();
        say("screen", activity.getSupportActionBar().getTitle());

        // Sends a connectivity broadcast before waiting on the carousel.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Carousel carousel = home.getView().findViewById(R.id.carousel);
        // waitFor runs the main looper between checks for up to ten seconds, until three slides
        // are shown.
        HostActivity.waitFor(() -> carousel.getChildCount() == 3);
        say("carousel", carousel.getChildCount() + " slides from http://localhost:8080/carousel/slides.json");

        // Ten digits get formatted and fill the only watched field, so the check button turns on.
        home.phone.setText("2125551234");
        say("phone typed 2125551234", home.phone.getText() + ", check enabled: " + home.check.isEnabled());
        // Ten digits pass the validator; the click listener prints the result of form.validate().
        home.check.performClick();
        // Three digits break the ten-digit rule, so this click's validation fails; the next line
        // prints the field's error.
        home.phone.setText("212");
        home.check.performClick();
        say("phone 212", "error " + home.phone.getError());

        // The listener records titles by position, so tapping the second tab's view adds Bills.
        home.tabs.getChildAt(1).performClick();
        say("tab tapped", home.tabsTapped);

        // Pushes a screen on top of Home; the first back returns to Home, and the second, with one
        // entry left, finishes the activity.
        activity.fragmentTransition(Screen.titled("outage details"), true);
        say("screen", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        say("back, screen", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        say("back, finishing", activity.isFinishing());
    }

    /**
     * The prefix lets the example's lines be picked out of the test output.
     */
    private static void say(String what, Object value) {
        System.out.println("[example] " + what + ": " + value);
    }

    public static class ExampleActivity extends BaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate builds the views, and Material
            // components need a Material theme.
            setTheme(com.google.android.material.R.style.Theme_Material3_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Fragment getInitialFragment() {
            return new Home();
        }
    }

    public static class Home extends BaseFragment {
        CustomErrorEditText phone;
        Button check;
        TabHost tabs;
        final List<String> tabsTapped = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout carouselPlace = new FrameLayout(getContext());
            // The carousel's container only needs an id inside this layout that the child fragment
            // manager can add to.
            carouselPlace.setId(R.id.navigation_container);
            layout.addView(carouselPlace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
            // Adds the carousel only the first time; when the view is rebuilt, the child fragment
            // manager already holds it, and adding again would create a second one.
            if (savedInstanceState == null && getChildFragmentManager().getFragments().isEmpty()) {
                getChildFragmentManager().beginTransaction().add(R.id.navigation_container, CarouselFragment.newInstance(
                        android.R.drawable.ic_menu_report_image, android.R.drawable.ic_menu_report_image,
                        "http://localhost:8080/carousel/slides.json", null,
                        JCropImageView.CropType.FIT_WIDTH, JCropImageView.CropAlign.ALIGN_CENTER)).commit();
            }

            phone = new CustomErrorEditText(getContext());
            phone.addTextChangedListener(new PhoneNumberFormattingTextWatcherUS());
            check = new Button(getContext());
            check.setText("Check");
            // Constructed only to watch phone; with one field, the button is enabled whenever
            // phone has text.
            new ButtonEnablerTextWatcher(check, phone);
            Form form = new Form(List.of(new Validate(phone, value -> {
                // Only digits are counted, so the formatting marks do not matter: (212) 555-1234
                // has ten.
                if (value.replaceAll("\\D", "").length() != 10) {
                    throw new ValidatorException("Ten digits, please");
                }
            })), Form.FormType.NONE, null);
            check.setOnClickListener(v -> say("form valid", form.validate()));
            layout.addView(phone);
            layout.addView(check);

            tabs = new TabHost(getContext());
            List<TabItem> items = new ArrayList<>();
            for (String title : new String[]{"Home", "Bills", "Outages"}) {
                TabItem item = new TabItem(title, 0, true);
                item.setIndicatorColor(Color.BLUE);
                items.add(item);
            }
            // The callback gets a position and turns it back into a title through items before
            // recording the tap.
            tabs.addTabs(items, null, position -> tabsTapped.add(items.get(position).getTitle()));
            layout.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
            return layout;
        }

        @Override
        public String getActionBarTitle() {
            // Lowercase here; BaseActivityTest shows the action bar capitalising a title like
            // this.
            return "home";
        }

        @Override
        public int getMenuResource() {
            return 0;
        }
    }
}
