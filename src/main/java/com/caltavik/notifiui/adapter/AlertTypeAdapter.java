/*
 * Binds alert types to RecyclerView rows showing the program name and description, an enrollment
 * switch and a settings cog. Rows whose enrollment has non-empty variables show the cog and are
 * clickable, and a click reports the position through the callbacks. Moving the switch to a state
 * that differs from the stored enrollment reports the new state. setProgress lets the caller swap
 * a row's switch for a spinner while work is pending. The adapter never changes an enrollment
 * itself.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

import java.util.ArrayList;
import java.util.List;

public class AlertTypeAdapter extends RecyclerView.Adapter<AlertTypeAdapter.ViewHolder> {


    AlertTypeAdapterCallbacks callbacks;
    List<AlertType> alertTypeList;
    private Context context;
    /**
     * Holds the adapter positions with pending work, each at most once because setProgress checks
     * before adding.
     */
    ArrayList<Integer> positionsInProgress = new ArrayList<Integer>();

    public AlertTypeAdapter(Context context, List<AlertType> alertTypeList, AlertTypeAdapterCallbacks callbacks) {
        this.alertTypeList = alertTypeList;
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public AlertTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_alert_type, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    private boolean programSettingsAvailable(int position) {
        EnrollmentVariables variables = alertTypeList.get(position).getEnrollment().getVariables();
        // Null or empty variables mean there is nothing to configure, which hides the cog and
        // disables the row.
        return (variables != null && !variables.isEmpty());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.titleView.setText(alertTypeList.get(position).getProgram().getName());
        holder.descriptionView.setText(alertTypeList.get(position).getProgram().getDescription());
        // The switch and the spinner are set opposite to each other, so exactly one shows.
        holder.switchCompat.setVisibility(positionsInProgress.contains(position) ? View.GONE : View.VISIBLE);
        holder.progressBar.setVisibility(positionsInProgress.contains(position) ? View.VISIBLE : View.GONE);
        // setChecked can fire the listener set in ViewHolder, but binding the model's own value
        // matches the stored enrollment and reports nothing.
        holder.switchCompat.setChecked(alertTypeList.get(position).getEnrollment().getActive());
        holder.cog.setVisibility(programSettingsAvailable(position) ? View.VISIBLE : View.GONE);
        holder.cell.setEnabled(programSettingsAvailable(position));
    }

    @Override
    public int getItemCount() {
        return alertTypeList.size();
    }

    public void setProgress(int position, boolean inProgress) {

        if (inProgress && !positionsInProgress.contains(position)) {
            positionsInProgress.add(position);
        } else if (!inProgress) {
            // Integer.valueOf makes remove delete the value rather than the element at that index.
            // Removing a position that is absent does nothing.
            positionsInProgress.remove(Integer.valueOf(position));
        }
        // This is a full refresh, so every visible row is rebound, not only the one at this
        // position.
        notifyDataSetChanged();
    }

    public AlertType getItem(int position) {
        return alertTypeList.get(position);
    }





    public interface AlertTypeAdapterCallbacks {
        void onProgramSettingsClicked(int adapterPosition);
        void onEnrollmentSwitchClicked(int adapterPosition, boolean toggleState);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        SwitchCompat switchCompat;
        ProgressBar progressBar;
        TextView titleView;
        TextView descriptionView;
        View cog;
        View cell;


        public ViewHolder(View cell) {
            super(cell);
            switchCompat = cell.findViewById(R.id.alert_type_switch);
            progressBar = cell.findViewById(R.id.alert_type_progress_bar);
            titleView = cell.findViewById(R.id.title);
            descriptionView = cell.findViewById(R.id.description);
            cog = cell.findViewById(R.id.settings);
            this.cell = cell;

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it follows
                    // later inserts and moves.
                    if (callbacks != null && programSettingsAvailable(getAdapterPosition())) {
                        callbacks.onProgramSettingsClicked(getAdapterPosition());
                    }
                }
            });



            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The comparison is with the stored enrollment, not the previous switch state.
                    // Switching back to the stored value reports nothing, since the model is not
                    // updated here.
                    if (getItem(getAdapterPosition()).getEnrollment().getActive() != b) {
                        if (callbacks != null) {
                            callbacks.onEnrollmentSwitchClicked(getAdapterPosition(), b);
                        }
                    }
                }
            });
        }
    }
}
