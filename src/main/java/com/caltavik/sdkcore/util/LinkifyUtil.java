package com.caltavik.sdkcore.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

public class LinkifyUtil {

    /**
     * Turns the first occurrence of linkText in the view's text into a link to url. Text without
     * linkText is left as it is.
     */
    public static void linkifyFirst(TextView textView, String url, String linkText) {
        CharSequence text = textView.getText();
        int start = text.toString().indexOf(linkText);
        if (start < 0) {
            return;
        }
        SpannableString linked = new SpannableString(text);
        linked.setSpan(new URLSpan(url), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(linked);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
