/*
 * Shows and edits the settings of one alert type's program. The alert type comes from the saved
 * state after recreation, or otherwise from the arguments set by newInstance. An adapter built
 * from it lists the program's settings and returns the edited variables. The save button logs an
 * event, caches the alert type, leaves the screen and writes the adapter's variables into the
 * enrollment. Saving instance state also writes those variables, so edits survive recreation.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.R;
import com.caltavik.notifiui.adapter.ProgramSettingsAdapter;
import com.caltavik.notifiui.base.BaseNotifiFragment;
import com.caltavik.notifiui.model.AlertType;

/**
 *  A program settings view that manages selecting and deselecting items.
 */
public class ProgramSettingsFragment extends BaseNotifiFragment {

    /**
     * The same key is used in the arguments bundle and the saved state bundle, so onCreateView
     * reads either one the same way.
     */
    public static final String alertTypeKey = "AlertType";
    private ProgramSettingsAdapter adapter;
    private Button saveButton;
    private RecyclerView list;
    private View view;
    private AlertType alertType;

    /**
     * Instantiate a new ProgramSettingsFragment, specifying the program to load.
     *
     * @param alertType selected alert type
     *
     * @return a new ProgramSettingsFragment
     */
    public static ProgramSettingsFragment newInstance(AlertType alertType) {
        ProgramSettingsFragment fragment = new ProgramSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(alertTypeKey, alertType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is null until onCreateView runs. Only after that are the edited variables copied
        // into the enrollment and the alert type saved under the key that onCreateView checks
        // first.
        if (adapter != null) {
            alertType.getEnrollment().setVariables(adapter.getVariables());
            outState.putParcelable(alertTypeKey, alertType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.program_settings_fragment, container, false);
        // Saved state is checked before the arguments, so edits made before recreation are not
        // replaced by the alert type first passed in.
        if(savedInstanceState != null && savedInstanceState.containsKey(alertTypeKey)) {
            alertType = savedInstanceState.getParcelable(alertTypeKey);
        } else {
            // Without saved state, the arguments from newInstance must hold the alert type,
            // because the lines below call methods on it at once.
            alertType = getArguments().getParcelable(alertTypeKey);
        }

        saveButton = (Button) view.findViewById(R.id.save);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(alertType.getProgram().getName());
        setTitle(alertType.getProgram().getName());

        adapter = new ProgramSettingsAdapter(getActivity(), alertType);

        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalyticsEvent(R.string.screen_edit_program_settings, R.string.event_button_save_and_enroll);
                // The alert type is put into the cache and the screen is popped before the
                // adapter's variables are written into its enrollment on the last line.
                cachePut("UpdatedProgramSetting", alertType);
                popScreen();
                alertType.getEnrollment().setVariables(adapter.getVariables());
            }
        });

        final TextView descriptionText = (TextView) view.findViewById(R.id.tv_description);
        descriptionText.setText(alertType.getProgram().getDescription());


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Needs the adapter created in onCreateView.
        adapter.dismissDialog();
    }

    @Override
    public int getMenuResource() {
        // No menu resource is given, which matches hasMenu returning false.
        return 0;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        IfactorNotifi.getInstance().getAnalytics().logEvent(getString(R.string.screen_edit_program_settings));
    }
}
