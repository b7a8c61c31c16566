package com.caltavik.sdkcore;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.caltavik.sdkcore.ui.text_watcher.PhoneNumberFormattingTextWatcherUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextWatcherTest {

    @Test
    public void usPhoneNumberIsFormattedAsTyped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberFormattingTextWatcherUS());
        field.setText("212555123499");
        assertEquals("(212) 555-1234", field.getText().toString());
    }
}
