/*
 * Base for rules that compare two text fields, built from a first field, a second field and an
 * error message value. getSource returns the second field and getSecondSource returns the first
 * field. The Context is taken from the second field, so that field must not be null.
 */
package com.caltavik.sdkcore.validation;

import android.content.Context;
import android.widget.TextView;

public abstract class AbstractValidateMultiField extends AbstractValidate {

    protected TextView mSourceView;

    protected TextView mFirstField;

    protected TextView mSecondField;

    protected Context mContext;
    protected final int mErrorMessage;

    public AbstractValidateMultiField(TextView firstField, TextView secondField, int errorMessage)
    {
        mFirstField = firstField;
        mSecondField = secondField;
        mSourceView = secondField;
        mContext = mSecondField.getContext();
        mErrorMessage = errorMessage;
    }

    public TextView getSecondSource()
    {
        return mFirstField;
    }

    @Override
    public TextView getSource()
    {
        return mSourceView;
    }
}
