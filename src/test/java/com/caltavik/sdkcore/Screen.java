/*
 * Builds a test fragment whose title comes from its "title" argument. titled() stores the title in
 * a Bundle, onCreateView shows it in a plain TextView, and getActionBarTitle returns it as stored.
 */
package com.caltavik.sdkcore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavik.sdkcore.base.BaseFragment;

/**
 * Test screen: a BaseFragment showing its title, without a menu.
 */
public class Screen extends BaseFragment {
    public static Screen titled(String title) {
        Screen screen = new Screen();
        Bundle args = new Bundle();
        args.putString("title", title);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(getActionBarTitle());
        return view;
    }

    @Override
    public String getActionBarTitle() {
        // Returns the argument unchanged; BaseActivityTest expects the action bar to show it
        // capitalised, so that change is made outside this class.
        return getArguments().getString("title");
    }

    @Override
    public int getMenuResource() {
        return 0;
    }
}
