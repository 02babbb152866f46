package com.app.free.studio.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.free.studio.stars.lock.R;

/**
 * Links to the app store: share this app, rate it, open another app's page, and the publisher's
 * other apps.
 */
public final class AppLinks {

    /** Publisher name the "more apps" search looks for. */
    public static final String PUBLISHER = "Free Studio";

    /**
     * These are null until init is called; before that, concatenation puts the text "null" into
     * the share text and the store id.
     */
    private static String sPackageName;
    private static String sAppName;

    private AppLinks() {
    }

    /** Remembers this app's package and name for the share text and the rate page. */
    public static void init(Context context) {
        sPackageName = context.getPackageName();
        sAppName = context.getString(R.string.app_name);
    }

    /** A chooser with a text message holding this app's store link. */
    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, sAppName);
        send.putExtra(Intent.EXTRA_TEXT, sAppName + " https://play.google.com/store/apps/details?id=" + sPackageName);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_to));
        start(context, chooser);
    }

    /** This app's store page, for rating it. */
    public static void rateApp(Context context) {
        openMarket(context, sPackageName);
    }

    /** The store page of a package. */
    public static void openMarket(Context context, String packageName) {
        openStoreLink(context, "details?id=" + packageName);
    }

    /** The store search for the publisher's apps. */
    public static void openMoreApps(Context context) {
        // The query is encoded so the colon and the space survive in the search string.
        String query = Uri.encode("pub:" + PUBLISHER);
        openStoreLink(context, "search?q=" + query);
    }

    private static void openStoreLink(Context context, String marketPath) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an Activity, such as a service or the application, needs NEW_TASK
        // to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
