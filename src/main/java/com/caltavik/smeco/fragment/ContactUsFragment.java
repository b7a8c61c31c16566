/*
 * Inflates the contact-us layout as the fragment's whole view; the fragment keeps no state and
 * adds nothing to its base class.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;

/**
 * Shows the ways to reach the company, one ContactUsView each.
 */
public class ContactUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}
