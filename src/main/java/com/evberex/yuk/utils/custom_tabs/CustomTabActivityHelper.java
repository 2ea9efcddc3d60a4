package com.evberex.yuk.utils.custom_tabs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a page in a Custom Tab when an installed browser offers them, else hands it to the
 * fallback.
 */
public class CustomTabActivityHelper {

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, getBrowserPackages(activity));
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    // Every package that opens web links; CustomTabsClient picks the first that offers Custom
    // Tabs, the default browser first.
    private static List<String> getBrowserPackages(Activity activity) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(viewIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0)) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
