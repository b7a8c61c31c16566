/*
 * Checks how SocialMediaUtil chooses between an installed app and the browser, with the
 * Robolectric package manager as the only record of what is installed. install registers a package
 * with its version code and an activity that resolves one view intent. Each open call is then read
 * back as the next started activity.
 */
package com.caltavik.sdkcore.ui.social_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaUtilTest {
    private static final String PAGE = "https://twitter.example/smeco";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void anInstalledAppOpensTheLinkElseTheBrowserDoes() {
        SocialMediaUtil.openTwitter(activity, PAGE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(PAGE), browser.getData());
        // With nothing installed, the intent names no package and goes to whatever handles the
        // plain web link.
        assertNull(browser.getPackage());

        // The resolve entry matches a view intent for PAGE, so the util's intent is expected to
        // carry that same action and data.
        install("com.twitter.android", new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), 1);
        SocialMediaUtil.openTwitter(activity, PAGE);
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void facebookOpensItsAppForRecentVersionsAndTheBrowserWithoutIt() {
        String page = "https://facebook.example/smeco";
        SocialMediaUtil.openFacebook(activity, page, "42");
        assertEquals(Uri.parse(page), shadowOf(activity).getNextStartedActivity().getData());

        // The app link wraps the page url after href=. The util is expected to send this data when
        // the app is installed with a high enough version code, such as 3002850 here.
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + page));
        install("com.facebook.katana", app, 3002850);
        SocialMediaUtil.openFacebook(activity, page, "42");
        assertEquals(app.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Both entries are needed: PackageInfo answers queries about whether the package is installed
     * and which version, and ResolveInfo makes the intent resolve to an activity in that package.
     */
    private void install(String packageName, Intent handled, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handled, resolveInfo);
    }
}
