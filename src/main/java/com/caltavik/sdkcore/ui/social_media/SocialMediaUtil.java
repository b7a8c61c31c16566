package com.caltavik.sdkcore.ui.social_media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * Util class used to make calls to social media platforms
 */

public final class SocialMediaUtil {

    /**
     * Method used to launch Facebook platform
     * @param context {@link #[android.content.Context]} passed
     * @param url {@link #[String]} url to be launched in case app is not installed on the phone.
     * @param pageId {@link #[String]} id of the page to be opened inside facebook.
     */
    public static void openFacebook(Context context, String url, String pageId) {

        // A missing Facebook app throws NameNotFoundException, which falls back to opening url in
        // a browser.
        try {
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            Uri uri;
            // Builds with a version code at or above this get the facewebmodal link to url. Older
            // builds get a page link built from pageId.
            if (versionCode >= 3002850) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            } else {
                uri = Uri.parse("fb://page/" + pageId);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()){
                context.startActivity(intent);
            }

            else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }


        } catch (PackageManager.NameNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Method used to launch twitter
     * @param context {@link #[android.content.Context]} passed used to launch content inside browser if needed.
     * @param url {@link #[String]} url to be launched based on context.
     */
    public static void openTwitter(Context context, String url) {
        openExternalIntent(context, url,"com.twitter");
    }

    /**
     * Method used to launch youtube
     * @param context {@link #[android.content.Context]} passed used to launch content inside browser if needed.
     * @param url {@link #[String]} url to be launched based on context.
     */
    public static void openYoutube(Context context, String url) {
        openExternalIntent(context, url, "com.google.android.youtube");
    }

    /**
     * Method used to launch instagram
     * @param context {@link #[android.content.Context]} passed used to launch content inside browser if needed.
     * @param url {@link #[String]} url to be launched based on context.
     */
    public static void openInstagram(Context context, String url) {
        openExternalIntent(context, url, "com.instagram.android");
    }

    /**
     * Method used to launch linkedIn
     * @param context {@link #[android.content.Context]} passed used to launch content inside browser if needed.
     * @param url {@link #[String]} url to be launched based on context.
     */
    public static void openLinkedIn(Context context, String url) {
        openExternalIntent(context, url, "com.linkedin.android");
    }

    /**
     * Internal method to be used to launch content based on the apps installed.
     * @param context {@link #[android.content.Context]} passed used to launch content inside browser if needed.
     * @param url {@link #[String]} url to be launched based on context.
     * @param appPrefix {@link #[String]} package name prefix of the app preferred to open the url, if installed.
     */
    private static void openExternalIntent(Context context, String url, String appPrefix) {
        // A blank or null url does nothing.
        if (StringUtils.isNotBlank(url)) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            final PackageManager pm = context.getPackageManager();
            // Every activity that can view the url is checked for the preferred package prefix.
            final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo info : matches) {
             // The last match wins. With no match, the intent stays implicit and the system picks
             // a handler.
             if (info.activityInfo.packageName.toLowerCase().startsWith(appPrefix)) {
                 intent.setPackage(info.activityInfo.packageName);
                 }
            }

            context.startActivity(intent);
        }
    }
}
