/*
 * Drives each text watcher through a real EditText under Robolectric. setText fires the watcher,
 * which rewrites the field, and the test reads the result back. The tests cover US phone and SSN
 * formatting with extra digits cut, currency entry counted in cents, and a button that is enabled
 * only while all its fields hold text.
 */
package com.caltavik.sdkcore;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;

import com.caltavik.sdkcore.ui.text_watcher.ButtonEnablerTextWatcher;
import com.caltavik.sdkcore.ui.text_watcher.CurrencyTextWatcher;
import com.caltavik.sdkcore.ui.text_watcher.PhoneNumberFormattingTextWatcherUS;
import com.caltavik.sdkcore.ui.text_watcher.SSNFormattingTextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextWatcherTest {

    @Test
    public void usPhoneNumberIsFormattedAsTyped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberFormattingTextWatcherUS());
        field.setText("212555123499");
        // Twelve digits come in; only the first ten are kept and grouped as area code, exchange
        // and line.
        assertEquals("(212) 555-1234", field.getText().toString());
        // A pasted number with the country code keeps all ten digits after it.
        field.setText("12125551234");
        assertEquals("(212) 555-1234", field.getText().toString());
    }

    @Test
    public void ssnIsDashedAndCutToNineDigits() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new SSNFormattingTextWatcher());
        field.setText("1234567890");
        // Ten digits are cut to nine, with dashes after the third and the fifth.
        assertEquals("123-45-6789", field.getText().toString());
        field.setText("123-");
        // A partly typed value that already ends in its dash is left as typed.
        assertEquals("123-", field.getText().toString());
    }

    @Test
    public void typedDigitsAreCents() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new CurrencyTextWatcher(field, NumberFormat.getCurrencyInstance(Locale.US)));
        field.setText("$12345");
        // Typed as $12345, the digits count as 12345 cents and are shown as $123.45.
        assertEquals("$123.45", field.getText().toString());
    }

    @Test
    public void theButtonIsEnabledOnlyWhileEveryFieldHasText() {
        EditText user = new EditText(RuntimeEnvironment.getApplication());
        EditText password = new EditText(RuntimeEnvironment.getApplication());
        Button signIn = new Button(RuntimeEnvironment.getApplication());
        // The watcher is only constructed and never added here, so its constructor has to attach
        // it to both fields.
        new ButtonEnablerTextWatcher(signIn, user, password);
        user.setText("jo");
        // Only one of the two fields has text, so the button stays disabled.
        assertEquals(false, signIn.isEnabled());
        password.setText("secret");
        assertEquals(true, signIn.isEnabled());
        // Clearing any one field disables the button again.
        user.setText("");
        assertEquals(false, signIn.isEnabled());
    }
}
