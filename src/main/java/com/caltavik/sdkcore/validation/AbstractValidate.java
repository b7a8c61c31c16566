/*
 * A single validation rule: a pass/fail check plus the view it reports on.
 */
package com.caltavik.sdkcore.validation;

import android.view.View;

public abstract class AbstractValidate {

    public abstract boolean isValid();

    public abstract View getSource();

}
