package com.app.free.studio.lockview;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.stars.lock.R;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void debug() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        LockSettings.getPreferences(activity).edit().putInt("key_unlock_animation_style", 5).commit();
        LockOverlay overlay = new LockOverlay(activity);
        overlay.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        LockManagerView lock = overlay.getContentView().findViewById(R.id.lockview);
        SlideText text = lock.findViewById(R.id.slide_text);
        System.out.println("SCRATCH text w=" + text.getWidth() + " shader=" + text.getPaint().getShader());
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("SCRATCH shimmer " + x(text));
        }
        View content = overlay.getContentView();
        lock.findViewById(R.id.camera).performClick();
        for (int i = 0; i < 8; i++) {
            System.out.println("SCRATCH tx " + content.getTranslationX() + " attached=" + overlay.isAttached());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
    static float x(SlideText text) {
        Matrix m = new Matrix(); text.getPaint().getShader().getLocalMatrix(m); float[] v = new float[9]; m.getValues(v); return v[Matrix.MTRANS_X];
    }
}
