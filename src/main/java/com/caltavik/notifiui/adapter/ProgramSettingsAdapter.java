/*
 * Lists a program's variables as editable settings, each row showing a label and the current value
 * with its units. The constructor pairs every program variable with the value stored under its key
 * in the enrollment's variables, so rows follow the program's variable order. Tapping a row opens
 * a NumberPickerEditor only for integer variables shown as time; a pick updates that item and
 * redraws the list. getVariables gathers the current values into a new EnrollmentVariables keyed
 * by variable key, and dismissDialog closes any editor still open.
 */
package com.caltavik.notifiui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.notifiui.R;
import com.caltavik.notifiui.model.AlertType;
import com.caltavik.notifiui.ui.NumberPickerEditor;
import com.caltavik.stitchclientandroid.dto.notifi.ProgramVariable;
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

import java.util.ArrayList;
import java.util.List;

public class ProgramSettingsAdapter extends RecyclerView.Adapter<ProgramSettingsAdapter.ViewHolder> {

    public static final String dataTypeInteger = "INTEGER";
    public static final String displayTypeTime = "time";
    private List<ProgramSettingsItem> items;
    private Context context;
    private NumberPickerEditor editor;

    public ProgramSettingsAdapter(Context context, AlertType alertType) {
        this.context = context;
        items = new ArrayList<>();
        final List<ProgramVariable> variables = alertType.getProgram().getVariables();

        for (ProgramVariable variable: variables){
            final String value = alertType.getEnrollment().getVariables().get(variable.getKey());
            items.add(new ProgramSettingsItem(variable, value));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_program_setting, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.fieldName.setText(items.get(i).variable.getLabel());
        // String concatenation: a value of "15" with units "min" shows "15 min", and a null value
        // prints as "null".
        viewHolder.value.setText(items.get(i).value+" "+items.get(i).variable.getUnits());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView fieldName, value;

        public ViewHolder(View itemView) {
            super(itemView);
            fieldName = (TextView) itemView.findViewById(R.id.fieldName);
            value = (TextView) itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            showSettingEditor(getAdapterPosition());
        }
    }

    public class ProgramSettingsItem{
        public ProgramVariable variable;
        public String value;

        public ProgramSettingsItem(ProgramVariable variable, String value) {
            this.variable = variable;
            this.value = value;
        }
    }

    /**
     * Matches by variable key and copies the new value into every item with that key, then redraws
     * all rows.
     */
    public void updateSetting (ProgramSettingsItem updatedItem){
        for (ProgramSettingsItem item: items){
            if (item.variable.getKey().equals(updatedItem.variable.getKey())){
                item.value = updatedItem.value;
            }
        }
        notifyDataSetChanged();
    }

    public EnrollmentVariables getVariables(){
        final EnrollmentVariables variables = new EnrollmentVariables();
        for (ProgramSettingsItem item: items){
            variables.put(item.variable.getKey(), item.value);
        }
        return variables;
    }

    /**
     * Only an INTEGER variable whose display type is "time" opens an editor; any other combination
     * does nothing on tap.
     */
    private void showSettingEditor(final int position){
        final ProgramSettingsItem setting = items.get(position);
        switch (setting.variable.getDataType()){
            case dataTypeInteger:
                if (setting.variable.getDisplayType().equals(displayTypeTime)){
                    // The bounds are parsed from strings, so a non-numeric min or max throws
                    // NumberFormatException before any dialog opens.
                    int minValue = Integer.valueOf(setting.variable.getMinValue());
                    int maxValue = Integer.valueOf(setting.variable.getMaxValue());
                    // Closes any editor already shown, so at most one stays open when a new one is
                    // created.
                    dismissDialog();
                    editor = new NumberPickerEditor(context, minValue, maxValue, new NumberPicker.Formatter() {
                        @Override
                        public String format(int value) {
                            return value + " " + setting.variable.getUnits();
                        }
                    });
                    // The start index is the stored value minus minValue, or 0 when no value is
                    // stored. For example, min 5 and value "15" open the picker at index 10.
                    editor.show(setting.value == null ? 0 : Integer.valueOf(setting.value)-minValue, new NumberPickerEditor.OnItemSelectedListener() {
                        @Override
                        public void OnItemSelected(int position) {
                            // Stores and redraws only when the picked number differs from the
                            // current value, so picking the same entry changes nothing.
                            if (!String.valueOf(position).equals(setting.value)){
                                setting.value = String.valueOf(position);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
        }
    }

    public void dismissDialog(){
        if (editor != null){
            editor.dismiss();
        }
    }
}
