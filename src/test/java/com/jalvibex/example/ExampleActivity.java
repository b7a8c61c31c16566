package com.jalvibex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvibex.library.Jalvibex;

/**
 * The host's screen: it shows whether the library runs.
 */
public class ExampleActivity extends Activity {
    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        status.setText("Jalvibex launched: " + Jalvibex.isLaunched() + ", recording resumed: " + Jalvibex.isResumed()
                + ", device " + Jalvibex.getDeviceId());
    }
}
