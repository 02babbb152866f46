package com.app.free.studio.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.ScreenActivity;
import com.app.free.studio.stars.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/** Scratch (res helper): screenshots of the lock-screen layouts. Deleted after use. */
@RunWith(RobolectricTestRunner.class)
public class ResShotTmp {

    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF335577);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/build-res/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void run(String mode) throws Exception {
        Activity a0 = Robolectric.buildActivity(Activity.class).setup().get();
        if (mode.equals("pin4")) LockSettings.putString(a0, "key_password", "1234");
        if (mode.equals("pattern")) LockSettings.putString(a0, "lock_pattern", "0,1,2,5,8");
        if (mode.equals("pin6")) LockSettings.putString(a0, "key_password", "123456");
        ScreenActivity a = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LockManagerView lv = (LockManagerView) a.findViewById(R.id.lockview);
        View root = a.getWindow().getDecorView();
        shot(root, "lock_" + mode + "_page1");
        for (int id : new int[]{R.id.camera, R.id.digital_clock, R.id.slide_text, R.id.list, R.id.quick_camera, R.id.empty, R.id.sliding_layout, R.id.tool_box_main, R.id.signal, R.id.operator, R.id.wifi, R.id.battery_value}) {
            View v = lv.findViewById(id);
            int[] loc = new int[2]; v.getLocationOnScreen(loc);
            System.out.println(a.getResources().getResourceEntryName(id) + " " + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + loc[0] + "," + loc[1] + " " + v.getWidth() + "x" + v.getHeight() + " alpha=" + v.getAlpha() + " shown=" + v.isShown()
                + (v instanceof android.widget.TextView ? " text='" + ((android.widget.TextView) v).getText() + "' color=" + Integer.toHexString(((android.widget.TextView) v).getCurrentTextColor()) : ""));
        }
        if (mode.equals("none")) {
            ((com.app.free.studio.quick.tool.QuickTool) lv.findViewById(R.id.sliding_layout)).setPanelState(com.app.free.studio.quick.tool.QuickTool.PanelState.EXPANDED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            shot(root, "lock_none_panel");
        }
        if (!mode.equals("none")) {
            if (lv.panelPager != null) lv.panelPager.setCurrentItem(LockManagerView.passwordPageIndex);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            shot(root, "lock_" + mode + "_pin");
            View pin = lv.pages.get(LockManagerView.passwordPageIndex);
            System.out.println("PIN page " + pin.getWidth() + "x" + pin.getHeight() + " parent " + pin.getParent());
        }
    }

    @Test public void none() throws Exception { run("none"); }
    @Test public void pin4() throws Exception { run("pin4"); }
    @Test public void pattern() throws Exception { run("pattern"); }
    @Test public void pin6() throws Exception { run("pin6"); }
}
