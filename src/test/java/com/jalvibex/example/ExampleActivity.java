/*
 * Builds a one-column layout in code, with a status line and a button that opens the library's
 * report dialog. Each onResume rewrites the status from the library's launched state, its resumed
 * recording and the device id.
 */
package com.jalvibex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvibex.library.Jalvibex;

/**
 * The host's screen: it shows whether the library runs, and has a button to report a bug.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private so JalvibexExample can read the status text and click the button.
     */
    TextView status;
    Button report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        report = new Button(this);
        report.setText("Report a bug");
        report.setOnClickListener(v -> Jalvibex.showReportDialog());
        layout.addView(report);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so returning to the screen shows the library's current
        // state.
        status.setText("Jalvibex launched: " + Jalvibex.isLaunched() + ", recording resumed: " + Jalvibex.isResumed()
                + ", device " + Jalvibex.getDeviceId());
    }
}
