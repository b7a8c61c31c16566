/*
 * On a click, opens a time picker that starts at the time currently shown in the given text view,
 * and writes the chosen time back into that view in 12-hour form. The view is therefore both the
 * input and the output.
 */
package com.caltavik.notifiui.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caltavik.sdkcore.util.DateTimeUtil;

import org.joda.time.DateTime;

public class TimePickerClickListener implements View.OnClickListener {
  private TextView timeTextView;
  private Context context;

  private String title;

  public TimePickerClickListener(Context context, TextView timeTextView, String title) {
    this.timeTextView = timeTextView;
    this.context = context;
    this.title = title;
  }

  @Override
  public void onClick(View v) {
    String startTime = this.timeTextView.getText().toString();
    // The view's text must parse with the display format, because the hour and minute are read
    // straight from the result.
    DateTime mDate = DateTimeUtil.getDateTimeFromString(startTime, DateTimeUtil.displayFormat());
    int hour = mDate.getHourOfDay();
    int minute = mDate.getMinuteOfHour();
    final TimePickerDialog dialog = new TimePickerDialog(this.context,
      new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
          // Minutes are not zero-padded here, so 9:05 becomes "9:5" before conversion.
          String dateString = hourOfDay + ":" + minute;
          timeTextView.setText(DateTimeUtil.convertTo12HourFormat(dateString));
        }
      }, hour, minute, false);
    dialog.setTitle(title);
    dialog.show();
  }
}
