/*
 * Shows a dialog with a NumberPicker limited to the range [min, max] and reports the picked value
 * through a listener when Ok is pressed. show inflates the layout, sets up the picker and keeps
 * the dialog so that dismiss can close it later. The optional formatter controls how each number
 * is displayed.
 */
package com.caltavik.notifiui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.caltavik.notifiui.R;

import java.lang.reflect.Field;

public class NumberPickerEditor {
    NumberPicker.Formatter formatter;
    private Context context;
    private int min;
    private int max;
    /**
     * Holds the most recently shown dialog; it stays null until show has run, which is why dismiss
     * checks it.
     */
    private AlertDialog appCompatDialog;

    public NumberPickerEditor(Context context, int min, int max, NumberPicker.Formatter formatter) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.formatter = formatter;
    }

    /**
     * selection is an offset from min, while the listener gets the absolute value: with min 5 and
     * selection 2 the picker opens at 7, and pressing Ok reports 7, not 2.
     */
    public void show(int selection, OnItemSelectedListener listener) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.editor_dialog_value_picker, null);

        final NumberPicker spinner = (NumberPicker) dialogView.findViewById(R.id.picker);
        // Reaches the picker's private text field by reflection and removes its input filters; if
        // the lookup or cast throws, the stack trace is printed and the picker keeps its default
        // filters.
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText) f.get(spinner);
            inputText.setFilters(new InputFilter[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spinner.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // The field is read each time a value is formatted, and a null formatter shows the
                // plain number.
                return formatter != null ? formatter.format(value) : String.valueOf(value);
            }
        });
        // The bounds are set before setValue, since NumberPicker limits a value to its current
        // range.
        spinner.setMinValue(min);
        spinner.setMaxValue(max);
        spinner.setValue(min + selection);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.OnItemSelected(spinner.getValue());
                }
                // The listener runs before the dialog closes, so a null listener just closes it.
                dialog.dismiss();
            }
        });
        appCompatDialog = dialogBuilder.create();
        appCompatDialog.show();
    }

    public void dismiss() {
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
        }
    }

    public Context getContext() {
        return context;
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(int value);
    }
}
