/*
 * Shows installed apps as list rows, each with a label, an icon and a switch bound to a
 * LockSettings boolean keyed by package name. Icons are loaded off the UI thread: getView queues a
 * row's holder on a background IconLoaderThread. That thread loads the icon and posts it to
 * IconHandler on the adapter's thread, which caches it by package name and sets it on the row if
 * the row still shows that app. The scroll listener pauses loading while the list moves.
 * attachListView must be called before icons arrive and before release, which ends the adapter's
 * use.
 */
package com.app.free.studio.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.libs.IconLoaderThread;
import com.app.free.studio.libs.ImageCache;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

@SuppressLint("UseSparseArrays")
public final class AppListAdapter extends BaseAdapter {
    private ListView listView;
    private Context context;
    private List<PackageInfo> packages;
    private PackageManager packageManager;
    private IconLoaderThread iconLoader;
    /**
     * Created during construction, so it binds to the Looper of the thread that builds the
     * adapter; that thread must have one, normally the main thread.
     */
    private IconHandler iconHandler = new IconHandler();
    private ImageCache<String, Drawable> iconCache;

    public AppListAdapter(List<PackageInfo> apps, Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        packages = apps;
        // Sized to the number of apps, so every app's icon can be held at once.
        iconCache = new ImageCache<String, Drawable>(packages.size());
        // Runs on the loader thread; obj is the AppViewHolder that getView enqueued.
        iconLoader = new IconLoaderThread() {
            @Override
            protected final void process(Object obj) {
                IconResult iconResult = new IconResult();
                iconResult.key = obj;
                // Uses the holder's position at the time of loading; if the row was recycled
                // meanwhile, this loads the icon for the new position. The icon keeps the package
                // it was loaded for.
                PackageInfo packageInfo = packages.get(((AppViewHolder) obj).position);
                iconResult.packageName = packageInfo.packageName;
                iconResult.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                // Message what 0 is the only case IconHandler handles.
                iconHandler.sendMessage(iconHandler.obtainMessage(0, iconResult));
            }
        };

        // Priority 3 is below Thread.NORM_PRIORITY (5), so icon loading yields to the UI thread.
        iconLoader.setPriority(3);
        iconLoader.start();
    }

    @Override
    public final int getCount() {
        // A null list gives an empty list view instead of a crash.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public final Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        AppViewHolder holder;
        if (view == null) {
            holder = new AppViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.app_list_item, null);
            holder.toggle = (IosSwitch) view.findViewById(R.id.ios_switch);
            holder.background = (LinearLayout) view.findViewById(R.id.item_bg);
            holder.label = (TextView) view.findViewById(R.id.app_name);
            holder.iconView = (ImageView) view.findViewById(R.id.app_icon);
            view.setTag(holder);
        } else {
            holder = (AppViewHolder) view.getTag();
        }
        // Position and package name are refreshed on every bind, recycled rows included, because
        // the loader and the handler read them to find which app a holder shows now.
        PackageInfo packageInfo = packages.get(position);
        holder.position = position;
        holder.background.setBackgroundResource(R.drawable.setting_list_bg);
        holder.background.setVisibility(View.VISIBLE);
        holder.label.setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        holder.packageName = packageInfo.packageName;
        if (iconCache.get(packageInfo.packageName) == null) {
            // Clears the icon a recycled row kept from its previous app until the new one arrives.
            holder.iconView.setImageDrawable(null);
            iconLoader.enqueue(holder);
        } else {
            holder.iconView.setImageDrawable(iconCache.get(packageInfo.packageName));
        }
        holder.toggle.setKey(packageInfo.packageName);
        // Apps with nothing stored show as checked, because the default passed is true.
        holder.toggle.setChecked(LockSettings.getBoolean(context, packageInfo.packageName, true));
        return view;
    }

    /**
     * Registers the listener that pauses the icon loader while the list moves; IconHandler also
     * looks up rows in this list.
     */
    public final void attachListView(ListView listView) {
        this.listView = listView;
        this.listView.setOnScrollListener(scrollListener);
    }

    /**
     * After this the adapter is unusable: packages and the cache are null and the loader is shut
     * down. The loader is stopped and waited for first, so it reads no cleared list; then pending
     * icon messages are dropped so the handler doesn't put into a null cache.
     */
    public final void release() {
        iconLoader.shutdown();
        try {
            iconLoader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        iconHandler.removeMessages(0);
        iconCache.clear();
        iconCache = null;
        // Dereferences listView, so attachListView must have been called before release.
        listView.setOnScrollListener(null);
        listView = null;
        scrollListener = null;
        packages.clear();
        packages = null;
        System.gc();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and flinging pause loading so rows passing by don't load icons; only
            // SCROLL_STATE_IDLE resumes it.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    iconLoader.setPaused(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    iconLoader.setPaused(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    iconLoader.setPaused(true);
                    break;
            }
        }
    };

    static final class AppViewHolder {
        int position;
        ImageView iconView;
        IosSwitch toggle;
        LinearLayout background;
        TextView label;
        String packageName;
    }

    final class IconHandler extends Handler {
        private AppListAdapter adapter;

        private IconHandler() {
            adapter = AppListAdapter.this;
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    try {
                        // A row's tag is its holder, and AppViewHolder keeps Object.equals, so
                        // this finds the row view that currently owns that holder, or null if it
                        // is no longer in the list. If listView is null, the exception is caught
                        // below and the icon is dropped.
                        View view = adapter.listView.findViewWithTag(((IconResult) message.obj).key);
                        if (view != null) {
                            AppViewHolder holder = (AppViewHolder) ((IconResult) message.obj).key;
                            // Only rows still on screen and still showing that app get the icon
                            // set; otherwise it is just cached.
                            if (((IconResult) message.obj).packageName.equals(holder.packageName) && holder.position >= adapter.listView.getFirstVisiblePosition() && holder.position <= adapter.listView.getLastVisiblePosition()) {
                                ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(((IconResult) message.obj).icon);
                            }
                            // Caching happens only when the row was found; for a row gone from the
                            // list the icon is neither shown nor cached, and the next getView for
                            // that app queues it again.
                            adapter.iconCache.put(((IconResult) message.obj).packageName, ((IconResult) message.obj).icon);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
            }
        }
    }

    /**
     * Carries one loaded icon from the loader thread to the handler: key is the holder that was
     * queued, packageName the app the icon belongs to.
     */
    final static class IconResult {
        Drawable icon;
        Object key;
        String packageName;
    }
}
