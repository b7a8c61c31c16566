/*
 * Checks Form over two EditText fields, account and zip, whose rules report errors by throwing
 * ValidatorException. JUnit builds a new instance per test, so each test gets new fields and a new
 * Form. In FOCUS_AND_STATE_CHANGE mode, the form tells states when the fields first differ from
 * their starting text and when they all return to it.
 */
package com.caltavik.sdkcore.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
    /**
     * A rule fails by throwing, and its message becomes the field's error.
     */
    private static final Validate.Rule REQUIRED = value -> {
        if (value.trim().isEmpty()) {
            throw new ValidatorException("Required");
        }
    };
    private static final Validate.Rule ZIP = value -> {
        // matches requires the whole value to be exactly five digits, so 123 fails.
        if (!value.matches("\\d{5}")) {
            throw new ValidatorException("Five digits");
        }
    };

    private final EditText account = field(1);
    private final EditText zip = field(2);
    private final List<String> states = new ArrayList<>();
    private final Form form = new Form(List.of(new Validate(account, REQUIRED), new Validate(zip, REQUIRED, ZIP)),
            Form.FormType.FOCUS_AND_STATE_CHANGE, new Form.FormStateChangeListener() {
                @Override
                public void onFormStateChanged() {
                    states.add("changed");
                }

                @Override
                public void onFormStateReset() {
                    states.add("reset");
                }
            });

    @Test
    public void invalidFieldsShowTheirErrorsUntilTheyAreFixed() {
        zip.setText("123");
        assertFalse(form.validate());
        // account fails REQUIRED, zip passes REQUIRED but fails ZIP, and the form's current error
        // is zip's message.
        assertEquals("Required", account.getError());
        assertEquals("Five digits", zip.getError().toString());
        assertEquals("Five digits", form.getCurrentError().toString());

        // Each error clears as soon as its text is fixed, without another call to validate.
        account.setText("1001");
        assertNull(account.getError());
        zip.setText("12345");
        assertNull(zip.getError());
        assertTrue(form.validate());
        assertNull(form.getCurrentError());
    }

    @Test
    public void closingAllErrorsClearsEveryField() {
        form.validate();
        form.closeAllErrors();
        assertNull(account.getError());
        assertNull(zip.getError());
    }

    @Test
    public void theFormTellsWhenItFirstChangesAndWhenItIsBackToItsStart() {
        account.setText("1001");
        zip.setText("12345");
        account.setText("");
        zip.setText("");
        // The first edit reports changed, and only the return of both fields to empty reports
        // reset. Edits in between report nothing.
        assertEquals(List.of("changed", "reset"), states);

        zip.setText("54321");
        // resetFormState makes the current text, 54321, the new start, so emptying zip counts as
        // another change instead of a reset.
        form.resetFormState();
        zip.setText("");
        assertEquals(List.of("changed", "reset", "changed", "changed"), states);
    }

    private static EditText field(int id) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setId(id);
        return field;
    }
}
