package com.caltavik.sdkcore.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.R;

/**
 * A container with its own stack of child screens, e.g. one tab's. It starts with the root fragment
 * it is given; BaseActivity looks through it to the child on screen.
 */
public class NavigationControllerFragment extends Fragment {

    private Fragment rootFragment;

    public static NavigationControllerFragment newInstance(Fragment rootFragment) {
        NavigationControllerFragment fragment = new NavigationControllerFragment();
        fragment.rootFragment = rootFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.navigation_container);
        // After recreation the child fragment manager restores the children itself.
        if (rootFragment != null && getChildFragmentManager().findFragmentById(R.id.navigation_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.navigation_container, rootFragment).commit();
        }
        return layout;
    }

    public Fragment getActiveFragment() {
        return getChildFragmentManager().findFragmentById(R.id.navigation_container);
    }
}
