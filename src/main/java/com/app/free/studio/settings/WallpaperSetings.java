/*
 * Screen for choosing the lock-screen wallpaper source. Its rows are a live wallpaper (only on
 * Android M and up with extra options on), the iPhone-style wallpapers, the gallery, and, when
 * extra options are on, a row that opens more apps. A tap goes through runWithLoading to
 * handleTitleAction, which maps the row to a screen or to the gallery flow. The gallery flow picks
 * an image and hands it to a crop activity that writes into the cache file named by tempCropPath,
 * then stores that cached path under key_gallery_wallpaper_crop. A preference listener and each
 * result call refreshItems, which moves the check marker to the source in use.
 */
package com.app.free.studio.settings;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingListAdapter;
import com.app.free.studio.customer.SettingListAdapter.ItemType;
import com.app.free.studio.libs.FileUtils;
import com.app.free.studio.lockscreen.AppLinks;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.quick.tool.ToolItem;
import com.app.free.studio.stars.lock.R;

import java.io.File;
import java.util.ArrayList;

public class WallpaperSetings extends BaseSettingsActivity implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {


	/**
	 * Request codes matched in onActivityResult; handleTitleAction starts the picker with 4 or 5,
	 * and that result starts the crop with 2.
	 */
	private static final int REQUEST_GALLERY_RESULT = 1;
	private static final int REQUEST_CROP_RESULT = 2;
	private static final int REQUEST_PICK_AND_CROP = 3;
	private static final int REQUEST_GALLERY_KITKAT = 4;

	private static final int REQUEST_GALLERY_NOUGAT = 5;

    private ListView listView;
    private int selectedIndex ;
    /**
     * Cache file name the crop writes to; it is not kept across activity recreation, so result
     * branches make one when it is null.
     */
    private String tempCropPath ;
    private SettingListAdapter itemAdapter ;
	/**
	 * True when the live wallpaper row sits at index 0, which shifts every other row down by one.
	 */
	private boolean liveWallpaperAvailable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the base class installs the title tap handler.
		setBackTarget(getString(R.string.app_name));

    	super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Replace the VM policy with an empty one so file:// URIs can be handed to the crop activity
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
    	// Must follow super.onCreate, where the title view is looked up.
    	setPageTitle(getString(R.string.replace_wallpaper));

        View topBar = findViewById(R.id.top_bar);
        LinearLayout.LayoutParams  layoutParams = (LinearLayout.LayoutParams) topBar.getLayoutParams();
        // Top bar is 18% of the screen width, e.g. 1080 px wide gives (int) 194.4 = 194 px.
        layoutParams.height = (int) (LockSettings.getScreenWidth(this) * 0.18) ;

		LockSettings.getInt(this, "key_set_wallpaper", 0);
    	listView = (ListView) findViewById(R.id.list);

		ArrayList<ToolItem> items = new ArrayList<>() ;

		// Row order with this true: 0 live, 1 iPhone, 2 gallery, 3 more; with it false: 0 iPhone,
		// 1 gallery and, on releases before M with extra options on, 2 more.
		liveWallpaperAvailable = Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && LockSettings.isExtraOptionsEnabled(this);
		if(liveWallpaperAvailable){
			items.add(new ToolItem(null, ItemType.ARROW, R.string.live_wallpaper, -1));
		}
		items.add(new ToolItem(null, ItemType.ARROW, R.string.use_iphone_wallpaper, -1));
		items.add(new ToolItem(null, ItemType.ARROW, R.string.gallery, -1));
		if(LockSettings.isExtraOptionsEnabled(this)){
			items.add(new ToolItem(null, ItemType.SWITCH, getString(R.string.more), -1, View.INVISIBLE));
		}

		// Unregistered in onDestroy; while this screen lives, changes other screens make to the
		// watched keys refresh the markers.
		LockSettings.getPreferences(this).registerOnSharedPreferenceChangeListener(this);

    	itemAdapter = new SettingListAdapter(items, this);
    	listView.setAdapter(itemAdapter);
    	listView.setOnItemClickListener(this);
        // Places the marker from stored preferences on first show.
        refreshItems();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        try {
            LockSettings.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);  
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or crop leaves every stored wallpaper key as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CROP_RESULT :
			try {
				// The crop wrote into the cache file for tempCropPath, so its full path becomes
				// the gallery wallpaper and the plain gallery path is cleared.
				String tempWallpaper = LockSettings.getCacheFilePath(this, tempCropPath);
                LockSettings.setWallpaperIndex(this, -1);
                // Written after setWallpaperIndex, so even if that change reaches
                // onSharedPreferenceChanged and clears both gallery keys, the crop path is stored
                // last.
                LockSettings.putString(this, "key_gallery_wallpaper_crop", tempWallpaper);
                LockSettings.putString(this, "key_gallery_wallpaper", "");
				refreshItems();
            } catch (Exception e) {
                e.printStackTrace();
			}
			break;
		case REQUEST_GALLERY_RESULT:
			try {			 
				 
				// Resolves the picked URI to a file path; a null path stores nothing.
				String wallpaperTemp = FileUtils.getPath(this, data.getData());

				if(wallpaperTemp != null){

					LockSettings.putString(this, "key_gallery_wallpaper", wallpaperTemp);
					LockSettings.putString(this, "key_gallery_wallpaper_crop", "");

					refreshItems();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_PICK_AND_CROP :
			String wallpaper = FileUtils.getPath(this, data.getData());
			if(wallpaper != null){
				// Reuses the name made in handleTitleAction, or makes one if the field was lost.
				if(tempCropPath == null){
					tempCropPath = LockSettings.createTempFileName();
				}
				try{
					startActivityForResult(buildCropIntent(wallpaper, tempCropPath), REQUEST_CROP_RESULT);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_GALLERY_KITKAT :
			// Branch for releases before Android N: the crop reads the picked content URI directly
			// and writes to a file URI for the cache file.
			if (data.getData() != null) {
				if(tempCropPath == null){
					tempCropPath = LockSettings.createTempFileName();
				}
				try{
					Uri uri = data.getData();
					Uri cacheUri = Uri.fromFile(new File(LockSettings.getCacheFilePath(this, tempCropPath)));

					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					LockSettings.setupCropIntent(intent, cacheUri, LockSettings.getScreenWidth(this), LockSettings.getScreenHeight(this)); 
					startActivityForResult(intent, REQUEST_CROP_RESULT );
				}catch (Exception e) {
					e.printStackTrace();
				}
			} 
			break;
		case REQUEST_GALLERY_NOUGAT :
			// Branch for Android N and up: the picked content URI is first looked up in the media
			// store for its DATA column file path.
			if (data.getData() != null) {
				if(tempCropPath == null){
					tempCropPath = LockSettings.createTempFileName();
				}
				try{
					Uri contentUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
					// Called directly, this runs the query on this thread; a null cursor makes
					// getColumnIndexOrThrow throw, the outer catch logs it, and no crop starts.
					Cursor cursor = loader.loadInBackground();
					String path;
					try {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					} finally {
						if(cursor != null){
							cursor.close();
						}
					}
					// Newer media stores may give no file path; the crop then reads the picked
					// content URI itself, as in the KitKat branch.
					Intent crop = buildCropIntent(path != null ? path : "", tempCropPath);
					if(path == null){
						crop.setDataAndType(contentUri, "image/*");
					}
					startActivityForResult(crop, REQUEST_CROP_RESULT);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Kept for handleTitleAction, which may run now or after the ad step.
		this.selectedIndex = position ;
		// The row's label becomes the action string, shown as the title while loading.
		String text = ((TextView)view.findViewById(R.id.textValue)).getText().toString();
		runWithLoading(text);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A change to key_set_wallpaper clears both gallery paths, so refreshItems moves the
		// marker off the gallery row.
		if(key.equals("key_set_wallpaper")){
            LockSettings.putString(this, "key_gallery_wallpaper", "");
            LockSettings.putString(this, "key_gallery_wallpaper_crop", "");
			refreshItems();
		}else if(key.equals("key_unlock_wpaper_style")){
			// An effect picked in UnlockWSettings, which brings this screen back, moves the marker.
			refreshItems();
		}
	}
	private void refreshItems(){

		LockSettings.getInt(this, "key_set_wallpaper", 0);
		String tempWallpaper = LockSettings.getString(this, "key_gallery_wallpaper_crop", "");

		// Without the live row, item 0 is the iPhone row, so this variable then marks that row.
		ToolItem liveWallpaperItem = (ToolItem) itemAdapter.getItem(0);
		if(liveWallpaperAvailable) {
			// Precedence: an enabled GL wallpaper wins, then a stored crop path, otherwise the
			// iPhone row; e.g. GL off with a crop path set marks item 2, the gallery.
			if (LockSettings.isGlWallpaperEnabled(this)) {
				liveWallpaperItem.selectVisibility = View.VISIBLE;
				((ToolItem) itemAdapter.getItem(1)).selectVisibility = View.INVISIBLE;
				((ToolItem) itemAdapter.getItem(2)).selectVisibility = View.INVISIBLE;
			} else if (!"".equals(tempWallpaper)) {
				liveWallpaperItem.selectVisibility = View.INVISIBLE;
				((ToolItem) itemAdapter.getItem(1)).selectVisibility = View.INVISIBLE;
				((ToolItem) itemAdapter.getItem(2)).selectVisibility = View.VISIBLE;
			} else {
				liveWallpaperItem.selectVisibility = View.INVISIBLE;
				((ToolItem) itemAdapter.getItem(1)).selectVisibility = View.VISIBLE;
				((ToolItem) itemAdapter.getItem(2)).selectVisibility = View.INVISIBLE;
			}
		}else{
			// In this layout item 1 is the gallery row.
			if (!"".equals(tempWallpaper)) {
				liveWallpaperItem.selectVisibility = View.INVISIBLE;
				((ToolItem) itemAdapter.getItem(1)).selectVisibility = View.VISIBLE;
			} else {
				liveWallpaperItem.selectVisibility = View.VISIBLE;
				((ToolItem) itemAdapter.getItem(1)).selectVisibility = View.INVISIBLE;
			}
		}
		// Redraws the rows so the changed selectVisibility values show.
		itemAdapter.notifyDataSetChanged();
	}
    /**
     * Builds a crop intent that reads the image file at path and writes to the cache file for
     * tempCropPath, sized to the screen; the Android N branch passes an empty path and then
     * replaces the data URI with the content URI.
     */
    private Intent buildCropIntent(String path, String tempCropPath){
        String wallpaperTemp = LockSettings.getCacheFilePath(this, tempCropPath);
        Uri cacheUri = Uri.fromFile(new File(wallpaperTemp));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        LockSettings.setupCropIntent(intent, cacheUri, LockSettings.getScreenWidth(this), LockSettings.getScreenHeight(this));
        return intent;
    }

    @Override
    public final void handleTitleAction(String action) {

        // The back target label returns to SimpleSettings after 100 ms.
        if (getString(R.string.app_name) .equals(action)) {
            openActivityDelayed(SimpleSettings.class);
        } else {
            int i = selectedIndex ;

			// The live row at 0 opens UnlockWSettings; other rows shift down by one so i follows
			// the layout without it, e.g. tapping row 2 (gallery) gives i = 1.
			if(liveWallpaperAvailable){
				if(selectedIndex == 0){
					LockSettings.openActivity(this, UnlockWSettings.class, false);
					return;
				}else{
					i = selectedIndex -1 ;
				}
			}
            switch (i) {
                case 0:
                    LockSettings.openActivity(this, IosWallpaper.class, false);
                    break;
                case 1:
                    try {
                        // A fresh cache name for each gallery pick, so a new crop does not write
                        // to the previous file.
                        tempCropPath = LockSettings.createTempFileName();
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Android N and up resolves a file path first (request 5); older
                            // releases crop the content URI as it is (request 4).
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                startActivityForResult(intent, REQUEST_GALLERY_NOUGAT);
                            } else {
                                startActivityForResult(intent, REQUEST_GALLERY_KITKAT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    AppLinks.openMoreApps(this);
                    break;

            }
        }
    }
}
