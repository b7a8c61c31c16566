/*
 * Labeled input field: it inflates form_edit_text, finds the inner EditText by a string tag, then
 * sets the header, input type and maximum length from XML. The framework's inputType and maxLength
 * are read straight from the AttributeSet by namespace, not through the styleable. getEditText
 * finds the EditText lazily, but the two setters use the field directly, so it must be found
 * before they run.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavik.smeco.R;

public class FormEditText extends BaseCustomView {
    public static final int MAX_CHAR_LENGTH = 256;
    /**
     * Offset added to this view's id to give the inner EditText a separate id.
     */
    public static final int editTextIdGen = 22;
    /**
     * Android namespace URI, used to read the framework attributes inputType and maxLength.
     */
    public static final String nameSpace = "http://schemas.android.com/apk/res/android";
    EditText editText;

    public FormEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributes) {
        inflateView(context, R.layout.form_edit_text);
        if (attributes != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.FormEditText, 0, 0);
            try {
                // Runs first because the setters below dereference editText.
                initEditText();
                String header = a.getString(R.styleable.FormEditText_edittext_header);
                setHeader(header);
                // Falls back to plain text input when inputType is absent.
                setEditTextInputType(attributes.getAttributeIntValue(nameSpace,"inputType", InputType.TYPE_CLASS_TEXT));
                // Falls back to 256 characters when maxLength is absent.
                setEditTextMaxLength(attributes.getAttributeIntValue(nameSpace,"maxLength", MAX_CHAR_LENGTH));

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    public void setHeader(String header) {
        TextView headerTv = findViewById(R.id.form_edit_text_header);
        headerTv.setText(header);
    }

    public EditText getEditText(){
        if (editText == null){
            initEditText();
        }
        return editText;
    }

    private void initEditText(){
        editText = findViewWithTag(getResources().getString(R.string.form_edit_text_tag));
        // For example, a FormEditText with id 1000 gives its EditText id 1022; a view with no id
        // (-1) gives 21.
        editText.setId(getId() + editTextIdGen);
    }

    public void setEditTextMaxLength(int maxCharLength){
        InputFilter[] filterArray = new InputFilter[1];
        // Replaces any existing filters with this single length filter, so typed or pasted text is
        // cut at maxCharLength characters.
        filterArray[0] = new InputFilter.LengthFilter(maxCharLength);
        editText.setFilters(filterArray);
    }

    public void setEditTextInputType(int inputType){
        editText.setInputType(inputType);
    }
}
