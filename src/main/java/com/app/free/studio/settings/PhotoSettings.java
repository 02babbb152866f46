package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Photos on the PIN keys or on the pattern dots, as CutView's mode says (the PIN photo and the
 * pattern photo rows of LockScreenSettings set it before opening this screen). A tap on a key or a
 * dot picks a gallery image for it; its centre square, cut to a circle with clear corners, is
 * saved as a PNG in the app's files (PasswordView only scales it into the key) and its path stored
 * under key_photo_index0..9 (PIN keys, read by PasswordView) or key_pattern_photo_index0..8
 * (pattern cells, read by LockPatternView). The screen also holds the photo switch
 * (key_enable_pin_photo) and the skin (key_default for the PIN, key_pattern_default for the
 * pattern).
 */
public class PhotoSettings extends Activity implements View.OnClickListener,
        LockPatternView.PatternListener {

    /**
     * The stored skin is an index into this array. A stored value outside 0..2 throws here.
     */
    private static final int[] SKIN_IDS = {R.id.sec_skin0, R.id.sec_skin1, R.id.sec_skin2};

    private boolean pin;
    private String skinKey;
    private String photoKey;
    /**
     * Index equals the digit on the key, 0 to 9.
     */
    private CutView[] keys = new CutView[10];
    private LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pin = CutView.isPinMode();
        // This screen's dots are picked one by one, not drawn as a pattern; grids made later draw.
        LockPatternView.cutMode = !pin;
        setContentView(R.layout.photo_settings);
        LockPatternView.cutMode = false;

        skinKey = pin ? "key_default" : "key_pattern_default";
        photoKey = pin ? "key_photo_index" : "key_pattern_photo_index";

        CheckBox enable = (CheckBox) findViewById(R.id.sec_photo_enable);
        // The same photo switch key serves both the PIN mode and the pattern mode.
        enable.setChecked(LockSettings.getBoolean(this, "key_enable_pin_photo", true));
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                LockSettings.putBoolean(PhotoSettings.this, "key_enable_pin_photo", checked);
            }
        });

        // Skin 2 when nothing is stored.
        int skin = LockSettings.getInt(this, skinKey, 2);
        RadioGroup skins = (RadioGroup) findViewById(R.id.sec_skin);
        skins.check(SKIN_IDS[skin]);
        skins.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group reports -1, which matches no id, so nothing is stored.
                for (int i = 0; i < SKIN_IDS.length; i++) {
                    if (SKIN_IDS[i] == checkedId) {
                        setSkin(i);
                    }
                }
            }
        });

        patternView = (LockPatternView) findViewById(R.id.sec_pattern);
        TextView prompt = (TextView) findViewById(R.id.sec_prompt);
        if (pin) {
            prompt.setText(R.string.sec_photo_pick_key);
            // This keypad only picks photos, so the delete key is hidden but keeps its place.
            findViewById(R.id.sec_delete).setVisibility(View.INVISIBLE);
            for (int i = 0; i < keys.length; i++) {
                // PinEntry.KEY_IDS is taken to be in digit order: key i shows digit i, and a tap
                // parses that digit back.
                keys[i] = (CutView) findViewById(PinEntry.KEY_IDS[i]);
                keys[i].setNumberText(String.valueOf(i));
                keys[i].setOnClickListener(this);
            }
        } else {
            prompt.setText(R.string.sec_photo_pick_cell);
            findViewById(R.id.sec_keypad).setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
            patternView.setOnPatternListener(this);
        }
    }

    private void setSkin(int skin) {
        LockSettings.putInt(this, skinKey, skin);
        if (pin) {
            for (CutView key : keys) {
                key.setSkin(skin);
            }
        } else {
            patternView.setSkin(skin);
        }
    }

    /** Opens the gallery for the key or cell; the request code carries its index. */
    private void pickPhoto(int index) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The request code is the key or cell index, 0..9 or 0..8, which is never negative.
        startActivityForResult(intent, index);
    }

    @Override
    public void onClick(View v) {
        pickPhoto(Integer.parseInt(((CutView) v).getNumberText()));
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // Only the first cell of the stroke counts. The grid is cleared so the next tap starts
        // fresh.
        pickPhoto(pattern.get(0).getIndex());
        patternView.clearPattern();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick leaves the stored photo as it was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The key doubles as the file name, e.g. "key_photo_index3". Each key or cell has one
        // file, and a new pick overwrites it.
        String key = photoKey + requestCode;
        File file = new File(getFilesDir(), key);
        // Copy first, then cut the same file in place. On either failure the path is not stored.
        if (!copy(data.getData(), file) || !cutRound(file)) {
            return;
        }
        // The path is stored before the reload, so the key or grid finds the new photo.
        LockSettings.putString(this, key, file.getAbsolutePath());
        if (pin) {
            keys[requestCode].reloadPhoto();
        } else {
            patternView.reloadPhotos();
        }
    }

    private boolean cutRound(File file) {
        // The bitmap must be loaded before the FileOutputStream below is opened. Opening it
        // empties the file.
        Bitmap round = CutView.loadPhoto(file.getPath(),
                getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size), true);
        try (OutputStream out = new FileOutputStream(file)) {
            // A null bitmap gives false. The quality value does not matter for lossless PNG.
            return round != null && round.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean copy(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including an unreadable URI, returns false.
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
