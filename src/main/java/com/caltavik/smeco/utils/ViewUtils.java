/*
 * Formats an address into two display lines and styles parts of TextView text with spans. One
 * method makes a bold, colored, tappable Terms and Conditions range that opens a URL; the other
 * makes a phone number bold and colored. Span offsets come from searching the text.
 */
package com.caltavik.smeco.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.caltavik.smeco.R;
import com.caltavik.stitchclientandroid.dto.Address;

public class ViewUtils {
    /**
     * Produces address1, a line break, then "city, state postalCode". Null fields appear as the
     * text "null" through string concatenation.
     */
    public static String getPrettyAddress(Address inputAddress) {
        return inputAddress.getAddress1() + System.getProperty("line.separator") +
                inputAddress.getCity() + ", " + inputAddress.getState() + " " + inputAddress.getPostalCode();
    }

    public static void setUpTermsAndConditionsText(
            Activity activity,
            String termsAndCondition,
            final String clickableUrl,
            TextView termsAndConditionTextView) {
        SpannableString spannableString = new SpannableString(termsAndCondition);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                try {
                    // A failure to launch a viewer, such as no app handling the URL, is printed
                    // and ignored so the tap doesn't crash.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickableUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        int startIndex = termsAndCondition.indexOf("Terms");
        int endIndex = termsAndCondition.indexOf("Conditions")+10;
        Typeface bold = Typeface.create(ResourcesCompat.getFont(activity, R.font.opensans), Typeface.BOLD);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
        spannableString.setSpan(bold, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.customTextColor)),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditionTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, the TextView would not route taps to the clickable span.
        termsAndConditionTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setUpPhoneNumber(Activity activity, String number, String text, TextView view) {
        SpannableString spannableString = new SpannableString(text);
        // Styles the first occurrence of number; for text "Call 123 now" and number "123", the
        // span covers 5 to 8. The number must occur in the text, and no click handler is attached.
        int startIndex = text.indexOf(number);
        int endIndex = startIndex + number.length();
        Typeface bold = Typeface.create(ResourcesCompat.getFont(activity, R.font.opensans), Typeface.BOLD);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
        spannableString.setSpan(bold, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.customTextColor)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
