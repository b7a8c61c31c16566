/*
 * Connects the drawer_menu_list layout to typed fields for its menu entries and a privacy-policy
 * text view. Nine entries are DrawerMenuItemView instances and one is a plain TextView. Both
 * inflate overloads end in bind, which resolves all ten children by ID in declaration order and
 * builds the binding only when every one exists. A constructed instance therefore exposes ten
 * non-null views beneath a ScrollView root.
 */
package com.caltavik.smeco.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caltavik.smeco.R;
import com.caltavik.smeco.views.DrawerMenuItemView;

public final class DrawerMenuListBinding implements ViewBinding {
  /**
   * The root is the scroll container itself; the menu entries are looked up beneath it and never
   * include it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemAlertsHistory;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemContactUs;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemHome;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemNews;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemNotificationPref;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemOutageMap;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemPayBill;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemReportOutage;

  @NonNull
  public final DrawerMenuItemView drawerMenuItemViewUsage;

  /**
   * This one field is a plain TextView, so the app's DrawerMenuItemView methods are not available
   * on it.
   */
  @NonNull
  public final TextView drawerTextPrivacyPolicy;

  private DrawerMenuListBinding(@NonNull ScrollView rootView,
      @NonNull DrawerMenuItemView drawerMenuItemAlertsHistory,
      @NonNull DrawerMenuItemView drawerMenuItemContactUs,
      @NonNull DrawerMenuItemView drawerMenuItemHome,
      @NonNull DrawerMenuItemView drawerMenuItemNews,
      @NonNull DrawerMenuItemView drawerMenuItemNotificationPref,
      @NonNull DrawerMenuItemView drawerMenuItemOutageMap,
      @NonNull DrawerMenuItemView drawerMenuItemPayBill,
      @NonNull DrawerMenuItemView drawerMenuItemReportOutage,
      @NonNull DrawerMenuItemView drawerMenuItemViewUsage,
      @NonNull TextView drawerTextPrivacyPolicy) {
    this.rootView = rootView;
    this.drawerMenuItemAlertsHistory = drawerMenuItemAlertsHistory;
    this.drawerMenuItemContactUs = drawerMenuItemContactUs;
    this.drawerMenuItemHome = drawerMenuItemHome;
    this.drawerMenuItemNews = drawerMenuItemNews;
    this.drawerMenuItemNotificationPref = drawerMenuItemNotificationPref;
    this.drawerMenuItemOutageMap = drawerMenuItemOutageMap;
    this.drawerMenuItemPayBill = drawerMenuItemPayBill;
    this.drawerMenuItemReportOutage = drawerMenuItemReportOutage;
    this.drawerMenuItemViewUsage = drawerMenuItemViewUsage;
    this.drawerTextPrivacyPolicy = drawerTextPrivacyPolicy;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerMenuListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no layout parameters
    // from a parent and still has to be added somewhere by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerMenuListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching by hand means the parent only supplies layout parameters
    // during inflation. A true flag with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.drawer_menu_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerMenuListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.drawer_menu_item_alerts_history;
      // The generic lookup casts the found view, so each of these IDs must belong to a
      // DrawerMenuItemView or the assignment throws ClassCastException.
      DrawerMenuItemView drawerMenuItemAlertsHistory = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemAlertsHistory == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_contact_us;
      DrawerMenuItemView drawerMenuItemContactUs = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemContactUs == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_home;
      DrawerMenuItemView drawerMenuItemHome = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemHome == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_news;
      DrawerMenuItemView drawerMenuItemNews = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemNews == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_notification_pref;
      DrawerMenuItemView drawerMenuItemNotificationPref = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemNotificationPref == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_outage_map;
      DrawerMenuItemView drawerMenuItemOutageMap = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemOutageMap == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_pay_bill;
      DrawerMenuItemView drawerMenuItemPayBill = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemPayBill == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_report_outage;
      DrawerMenuItemView drawerMenuItemReportOutage = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemReportOutage == null) {
        break missingId;
      }

      id = R.id.drawer_menu_item_view_usage;
      DrawerMenuItemView drawerMenuItemViewUsage = ViewBindings.findChildViewById(rootView, id);
      if (drawerMenuItemViewUsage == null) {
        break missingId;
      }

      // The last lookup expects a TextView rather than a menu item view. Any TextView subclass
      // found here is accepted by the cast.
      id = R.id.drawer_text_privacy_policy;
      TextView drawerTextPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (drawerTextPrivacyPolicy == null) {
        break missingId;
      }

      // Construction happens only after all ten lookups succeed, and the root must be a ScrollView
      // or this cast throws. Argument order matches the constructor's parameter order, which is
      // alphabetical by field name.
      return new DrawerMenuListBinding((ScrollView) rootView, drawerMenuItemAlertsHistory,
          drawerMenuItemContactUs, drawerMenuItemHome, drawerMenuItemNews,
          drawerMenuItemNotificationPref, drawerMenuItemOutageMap, drawerMenuItemPayBill,
          drawerMenuItemReportOutage, drawerMenuItemViewUsage, drawerTextPrivacyPolicy);
    }
    // id keeps the value from the last lookup attempted. If the home entry is the first one
    // absent, the two entries before it were found and the message names drawer_menu_item_home.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
