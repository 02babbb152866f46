/*
 * Base for the settings screens. It inflates the shared settings layout, sends a title tap and the
 * back key to a named action, and may request an ad through the shared LockSettings.adHelper.
 * Every row or title action goes through runWithLoading. When an ad is ready, the screen shows a
 * loading view, remembers the action, and 1.5 seconds later shows the ad and stamps
 * key_last_update_time. Otherwise the subclass's handleTitleAction runs at once. Subclasses must
 * call setBackTarget before super.onCreate and setPageTitle after it.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.lockscreen.AdHelper;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;

public abstract class BaseSettingsActivity extends Activity implements AdHelper.RetryCallback {

    private View loadingView ;
    private View contentView ;
    private TextView titleView ;
    /**
     * Created on the thread that builds the activity, which is the UI thread, so posted tasks may
     * touch views.
     */
    public Handler handler = new Handler() ;

    private boolean adsLoaded = false ;
    private String pageTitle ;

    /**
     * Action label that the title tap and the back key both run; null means the title has no tap
     * handler and back falls through to the default.
     */
    private String backTarget;
    /**
     * Last action passed to runWithLoading, kept so retryPendingAction can run it again through
     * the AdHelper callback.
     */
    private String pendingAction;
    /** The screen the shared ad callback was last given to. */
    private static BaseSettingsActivity callbackOwner;
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        loadingView = findViewById(R.id.loading);
        contentView = findViewById(R.id.view_content);

        titleView = ((TextView)findViewById(R.id.title)) ;

        // Read before any setter can run in this method, so it only takes effect when the subclass
        // called setBackTarget before super.onCreate.
        if(backTarget != null){
            findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runWithLoading(backTarget);
                }
            });
        }

        LockSettings.adHelper.setCallback(this);
        callbackOwner = this;

        if (!LockSettings.getBoolean(this, "key_no_ad", false)) {
            // 10 * 60 * 1000 = 600000 ms: an ad is requested only if more than ten minutes have
            // passed since hideLoadingTask last stamped key_last_update_time; the 0 default lets a
            // first run qualify.
            if (System.currentTimeMillis() - LockSettings.getLong(this, "key_last_update_time", 0L) > 10 * 60 * 1000) {
                if (LockSettings.shouldLoadAds(this))
                    if (adsLoaded)
                        LockSettings.adHelper.reloadAd(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
                    else
                        LockSettings.adHelper.loadAd(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");
            }
        }

    }

    public abstract void handleTitleAction(String action);

    public final void openActivityDelayed(final Class<?> activity) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				LockSettings.openActivity(BaseSettingsActivity.this, activity, true);
            }
        }, 100);
    }

    public final void setPageTitle(String title) {

        pageTitle = title;
        titleView.setText(pageTitle);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // runWithLoading overwrites the title with the action label, so the stored page title is
        // put back when the screen returns.
        if(pageTitle != null){
            titleView.setText(pageTitle);
        }

    }

    @Override
    public void onBackPressed() {
        if(backTarget != null){
            runWithLoading(backTarget);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {

        // A screen opened from this one has already set its own callback, which stays.
        if (callbackOwner == this) {
            LockSettings.adHelper.setCallback(null);
            callbackOwner = null;
        }

        // Keeps the delayed task from showing an ad or touching views after the screen is
        // destroyed.
        handler.removeCallbacks(hideLoadingTask);
        super.onDestroy();
    }

    @Override
    public final void retryPendingAction() {
        if(pendingAction != null){
            handleTitleAction(pendingAction);
        }
    }

    /**
     * Chooses between reloadAd and loadAd when onCreate requests an ad.
     */
    public final void markAdsLoaded(boolean ad) {
        this.adsLoaded = ad ;
    }

    public final void setBackTarget(String backTarget) {
        this.backTarget = backTarget;
    }

    public final void runWithLoading(String action){

        pendingAction = action ;

        if(LockSettings.adHelper.isAdReady()){
            titleView.setText(action);

            contentView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);

            // Dropping any pending task first means repeated taps within 1.5 s restart one timer
            // instead of showing the ad twice.
            handler.removeCallbacks(hideLoadingTask);
            handler.postDelayed(hideLoadingTask, 1500);
        }else{
            // With no ad ready the action runs immediately.
            handleTitleAction(action);
        }
    }
    /**
     * Ends the loading phase; the action itself is not run here but stays in pendingAction.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {

            LockSettings.adHelper.showAd();

            loadingView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.VISIBLE);

            // Starts the ten-minute wait that onCreate checks.
            LockSettings.putLong(BaseSettingsActivity.this, "key_last_update_time", System.currentTimeMillis());
        }
    };
}
