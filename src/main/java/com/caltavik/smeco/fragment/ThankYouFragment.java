/*
 * Shows a thank-you message passed in through the arguments, with a done button that pops this
 * screen off the stack.
 */
package com.caltavik.smeco.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavik.smeco.R;
import com.caltavik.smeco.base.BaseFragment;
import com.caltavik.smeco.views.SmcButton;

public class ThankYouFragment extends BaseFragment {

    /**
     * The key is the class name with the suffix appended directly, with no separator.
     */
    public static final String THANK_YOU_MESSAGE_KEY = ThankYouFragment.class.getName() + "thankYouMessage";

    SmcButton doneBtn;
    TextView thankYouMessageTv;

    public ThankYouFragment() {
    }

    public static ThankYouFragment newInstance(String thankYouMessage) {
        Bundle bundle = new Bundle();
        bundle.putString(THANK_YOU_MESSAGE_KEY, thankYouMessage);
        ThankYouFragment fragment = new ThankYouFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater input, ViewGroup container, Bundle savedInstanceState) {
        View rootView = input.inflate(R.layout.fragment_thank_you, container, false);
        thankYouMessageTv = (TextView) rootView.findViewById(R.id.thank_you_message);
        doneBtn = (SmcButton) rootView.findViewById(R.id.thank_you_done_btn);

        String thankYouMessage = getArguments().getString(THANK_YOU_MESSAGE_KEY);
        // A missing message gives null, and setText(null) shows empty text.
        thankYouMessageTv.setText(thankYouMessage);

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The done button simply returns to the previous screen.
                popScreen();
            }
        });

        return rootView;
    }
}
