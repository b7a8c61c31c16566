/*
 * Holds typed references to the views of the fragment_outage_status layout: a ScrollView root and
 * ten required children, made up of two SmcButtons, a CheckBox, two LinearLayouts and five
 * TextViews. Either inflate overload builds the view tree and passes its root to bind. bind looks
 * up each child by id and either returns a binding that holds all of them or throws, naming the
 * first id it could not find. Every field is final and set once in the private constructor, so
 * inflate and bind are the only ways to get an instance.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.SmcButton;

/** The backing view binding class for R.layout.fragment_outage_status.
 */
public final class FragmentOutageStatusBinding implements ViewBinding {
  /**
   * bind casts the view it is given to ScrollView, so a root of any other type fails there with a
   * ClassCastException rather than being stored.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView outageReportAddress;

  @NonNull
  public final SmcButton outageReportDoneBtn;

  @NonNull
  public final LinearLayout outageReportKnownLayout;

  @NonNull
  public final SmcButton outageReportReportBtn;

  @NonNull
  public final TextView outageReportRestorationTime;

  @NonNull
  public final CheckBox outageReportSignUpAlerts;

  @NonNull
  public final LinearLayout outageReportUnknownLayout;

  @NonNull
  public final TextView outageReportViewMapText1;

  @NonNull
  public final TextView outageReportViewMapText2;

  @NonNull
  public final TextView outageStatusEmergenciesMsg;

  /**
   * Private, so the only caller is bind, which has already checked that every argument is non-null
   * before it gets here.
   */
  private FragmentOutageStatusBinding(@NonNull ScrollView rootView,
      @NonNull TextView outageReportAddress, @NonNull SmcButton outageReportDoneBtn,
      @NonNull LinearLayout outageReportKnownLayout, @NonNull SmcButton outageReportReportBtn,
      @NonNull TextView outageReportRestorationTime, @NonNull CheckBox outageReportSignUpAlerts,
      @NonNull LinearLayout outageReportUnknownLayout, @NonNull TextView outageReportViewMapText1,
      @NonNull TextView outageReportViewMapText2, @NonNull TextView outageStatusEmergenciesMsg) {
    this.rootView = rootView;
    this.outageReportAddress = outageReportAddress;
    this.outageReportDoneBtn = outageReportDoneBtn;
    this.outageReportKnownLayout = outageReportKnownLayout;
    this.outageReportReportBtn = outageReportReportBtn;
    this.outageReportRestorationTime = outageReportRestorationTime;
    this.outageReportSignUpAlerts = outageReportSignUpAlerts;
    this.outageReportUnknownLayout = outageReportUnknownLayout;
    this.outageReportViewMapText1 = outageReportViewMapText1;
    this.outageReportViewMapText2 = outageReportViewMapText2;
    this.outageStatusEmergenciesMsg = outageStatusEmergenciesMsg;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false. The root is neither attached nor given layout
   * parameters by a container.
   */
  @NonNull
  public static FragmentOutageStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOutageStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters suited to
    // parent while still returning the inflated root itself rather than parent, which is the view
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_outage_status, parent, false);
    // parent must be non-null whenever attachToParent is true; otherwise addView throws a
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOutageStatusBinding bind(@NonNull View rootView) {
    // Always holds the id most recently looked up, so when the block is left early it names the
    // view that was missing.
    int id;
    // Each break leaves this labeled block, skipping the constructor and falling through to the
    // error path below. Lookups run in the order written, so only the first missing view is
    // reported. For example, if both the done button and the checkbox are absent, the message
    // names outage_report_done_btn and the checkbox is never looked up.
    missingId: {
      id = R.id.outage_report_address;
      TextView outageReportAddress = ViewBindings.findChildViewById(rootView, id);
      if (outageReportAddress == null) {
        break missingId;
      }

      id = R.id.outage_report_done_btn;
      SmcButton outageReportDoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (outageReportDoneBtn == null) {
        break missingId;
      }

      id = R.id.outage_report_known_layout;
      LinearLayout outageReportKnownLayout = ViewBindings.findChildViewById(rootView, id);
      if (outageReportKnownLayout == null) {
        break missingId;
      }

      id = R.id.outage_report_report_btn;
      SmcButton outageReportReportBtn = ViewBindings.findChildViewById(rootView, id);
      if (outageReportReportBtn == null) {
        break missingId;
      }

      id = R.id.outage_report_restoration_time;
      TextView outageReportRestorationTime = ViewBindings.findChildViewById(rootView, id);
      if (outageReportRestorationTime == null) {
        break missingId;
      }

      id = R.id.outage_report_sign_up_alerts;
      CheckBox outageReportSignUpAlerts = ViewBindings.findChildViewById(rootView, id);
      if (outageReportSignUpAlerts == null) {
        break missingId;
      }

      id = R.id.outage_report_unknown_layout;
      LinearLayout outageReportUnknownLayout = ViewBindings.findChildViewById(rootView, id);
      if (outageReportUnknownLayout == null) {
        break missingId;
      }

      id = R.id.outage_report_view_map_text_1;
      TextView outageReportViewMapText1 = ViewBindings.findChildViewById(rootView, id);
      if (outageReportViewMapText1 == null) {
        break missingId;
      }

      id = R.id.outage_report_view_map_text_2;
      TextView outageReportViewMapText2 = ViewBindings.findChildViewById(rootView, id);
      if (outageReportViewMapText2 == null) {
        break missingId;
      }

      id = R.id.outage_status_emergencies_msg;
      TextView outageStatusEmergenciesMsg = ViewBindings.findChildViewById(rootView, id);
      if (outageStatusEmergenciesMsg == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view.
      return new FragmentOutageStatusBinding((ScrollView) rootView, outageReportAddress,
          outageReportDoneBtn, outageReportKnownLayout, outageReportReportBtn,
          outageReportRestorationTime, outageReportSignUpAlerts, outageReportUnknownLayout,
          outageReportViewMapText1, outageReportViewMapText2, outageStatusEmergenciesMsg);
    }
    // Turns the numeric id into its full resource name, in the form package:id/name, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so any code that wants to catch this case
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
