/*
 * Final screen of the outage report flow: it only inflates the confirmation layout and wires its
 * done button. That button finishes the hosting activity, which ends the whole flow in one step
 * instead of popping back through earlier fragments.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.views.SmcButton;

public class ReportOutageConfirmationFragment extends BaseFragment {

    SmcButton doneBtn;

    /**
     * Takes no arguments; the screen needs no data from the report it confirms.
     */
    public static ReportOutageConfirmationFragment newInstance() {
        return new ReportOutageConfirmationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outage_confirmation, container, false);
        doneBtn = view.findViewById(R.id.outage_report_complete_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
