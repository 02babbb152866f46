package com.app.free.studio.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.app.free.studio.customer.AppListAdapter;
import com.app.free.studio.stars.lock.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the installed apps, by name, each with a switch (stored under the app's package name,
 * on by default); notifications of an app switched off don't reach the lock screen.
 */
public class NotificationCenter extends BaseSettingsActivity {

    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBackTarget(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.notification_center));

        final PackageManager packageManager = getPackageManager();
        // Flags 0: the package records carry no extra detail such as activities or permissions.
        List<PackageInfo> apps = packageManager.getInstalledPackages(0);
        for (Iterator<PackageInfo> it = apps.iterator(); it.hasNext();) {
            PackageInfo info = it.next();
            // This app is left out of the list.
            if (getPackageName().equals(info.packageName)) {
                it.remove();
            }
        }
        // Case-insensitive order by label. Labels are looked up on every comparison, not cached.
        // Collections.sort is stable, so equal labels keep their installed order.
        Collections.sort(apps, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo a, PackageInfo b) {
                return packageManager.getApplicationLabel(a.applicationInfo).toString()
                        .compareToIgnoreCase(packageManager.getApplicationLabel(b.applicationInfo).toString());
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new AppListAdapter(apps, this);
        listView.setAdapter(adapter);
        // Called after setAdapter, with the list that shows this adapter.
        adapter.attachListView(listView);
    }

    @Override
    public void handleTitleAction(String action) {
        // The screen is opened on top of the one it came from, so going back closes it.
        if (getString(R.string.app_name).equals(action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the activity is torn down. adapter is set in onCreate, so this assumes
        // onCreate completed.
        adapter.release();
        super.onDestroy();
    }
}
