/*
 * Gives typed access to the seven required views of the fragment_confirm_outage layout, whose root
 * is a ScrollView: an EditText, a SmcButton, four TextViews and a CheckBox. Both inflate overloads
 * produce the root and pass it to bind, which also works on roots inflated elsewhere. bind looks
 * up each view by id in a fixed order and creates the object only once all seven are found, so
 * each public field is non-null from construction on.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.SmcButton;

public final class FragmentConfirmOutageBinding implements ViewBinding {
  /**
   * The root handed to bind and returned by getRoot; bind's cast requires it to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText confirmOutageContactPhone;

  @NonNull
  public final SmcButton confirmOutageDoneBtn;

  @NonNull
  public final TextView confirmOutageLightsOutCondition;

  @NonNull
  public final CheckBox confirmOutageSignUpAlerts;

  @NonNull
  public final TextView confirmOutageViewMapText;

  @NonNull
  public final TextView outageReportSloContact;

  @NonNull
  public final TextView textView;

  /**
   * Private, so bind is the only caller, and every argument has already been checked for null.
   */
  private FragmentConfirmOutageBinding(@NonNull ScrollView rootView,
      @NonNull EditText confirmOutageContactPhone, @NonNull SmcButton confirmOutageDoneBtn,
      @NonNull TextView confirmOutageLightsOutCondition,
      @NonNull CheckBox confirmOutageSignUpAlerts, @NonNull TextView confirmOutageViewMapText,
      @NonNull TextView outageReportSloContact, @NonNull TextView textView) {
    this.rootView = rootView;
    this.confirmOutageContactPhone = confirmOutageContactPhone;
    this.confirmOutageDoneBtn = confirmOutageDoneBtn;
    this.confirmOutageLightsOutCondition = confirmOutageLightsOutCondition;
    this.confirmOutageSignUpAlerts = confirmOutageSignUpAlerts;
    this.confirmOutageViewMapText = confirmOutageViewMapText;
    this.outageReportSloContact = outageReportSloContact;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmOutageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and the root's layout parameters are not created for
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmOutageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout root that bind needs; the
    // parent is passed only so the root gets layout parameters for it.
    View root = inflater.inflate(R.layout.fragment_confirm_outage, parent, false);
    // Attaching is done by hand, so a true flag needs a non-null parent, since addView is called
    // on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmOutageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.confirm_outage_contact_phone;
      EditText confirmOutageContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (confirmOutageContactPhone == null) {
        break missingId;
      }

      id = R.id.confirm_outage_done_btn;
      SmcButton confirmOutageDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmOutageDoneBtn == null) {
        break missingId;
      }

      id = R.id.confirm_outage_lights_out_condition;
      TextView confirmOutageLightsOutCondition = ViewBindings.findChildViewById(rootView, id);
      if (confirmOutageLightsOutCondition == null) {
        break missingId;
      }

      id = R.id.confirm_outage_sign_up_alerts;
      CheckBox confirmOutageSignUpAlerts = ViewBindings.findChildViewById(rootView, id);
      if (confirmOutageSignUpAlerts == null) {
        break missingId;
      }

      id = R.id.confirm_outage_view_map_text;
      TextView confirmOutageViewMapText = ViewBindings.findChildViewById(rootView, id);
      if (confirmOutageViewMapText == null) {
        break missingId;
      }

      id = R.id.outage_report_slo_contact;
      TextView outageReportSloContact = ViewBindings.findChildViewById(rootView, id);
      if (outageReportSloContact == null) {
        break missingId;
      }

      // The last lookup; it only runs when the six views above were all found.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FragmentConfirmOutageBinding((ScrollView) rootView, confirmOutageContactPhone,
          confirmOutageDoneBtn, confirmOutageLightsOutCondition, confirmOutageSignUpAlerts,
          confirmOutageViewMapText, outageReportSloContact, textView);
    }
    // If only the textView view is absent, id still holds R.id.textView here, so the message
    // carries that id's resource name, ending in id/textView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
