/*
 * Robolectric tests drive WidgetSettings and LockOverlay against a shadow AppWidgetManager that
 * has one installed clock provider, with KeyguardService bound in-process. Row 1 of the settings
 * list starts a widget pick request. The test then feeds back an OK or cancelled result and checks
 * what LockSettings stores. Row 0 clears the stored widget. Row 2 flips the option that hides the
 * widget when the empty area is tapped, which the overlay test then checks on the lock screen.
 */
package com.app.free.studio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockOverlay;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.settings.WidgetSettings;
import com.app.free.studio.stars.lock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;

/** The widget picked in WidgetSettings, and shown on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWidgetTest {
    /**
     * The widget host hands out this id on its next allocation. The tests follow it through the
     * pick intent, the result and LockSettings, where 0 means no widget is stored.
     */
    private static final int WIDGET_ID = 7;

    private Application app;
    private KeyguardService service;
    private ShadowAppWidgetManager widgets;
    private AppWidgetProviderInfo clock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(KeyguardService.class).create().get();
        // From here on, any bindService call for KeyguardService is answered with this instance's
        // binder. That keeps the widget host that pick() prepares the same one the screens use.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardService.class), service.onBind(null));
        clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.label = "Clock";
        clock.initialLayout = R.layout.transparent;
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registering the provider as installed lets the binding and label lookups in the tests
        // resolve it by its component name.
        widgets.addInstalledProvider(clock);
    }

    private WidgetSettings openSettings() {
        WidgetSettings settings = Robolectric.buildActivity(WidgetSettings.class).setup().get();
        // Runs tasks posted to the main looper during setup, so anything the screen fills in
        // afterwards is in place before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // A null convertView makes the adapter build a fresh row view. The position is also passed
        // as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Chooses a widget and returns the picker request the screen started. */
    private Intent pick(WidgetSettings settings) {
        // This has to be set before the click, because the click is what allocates the id that the
        // request must carry.
        shadowOf(service.getWidgetHost()).setAppWidgetIdToAllocate(WIDGET_ID);
        clickRow(settings, 1);
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, request.getAction());
        assertEquals(WIDGET_ID, request.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        return request;
    }

    @Test
    public void pickedWidgetIsStoredAndItsLabelShown() {
        WidgetSettings settings = openSettings();
        Intent request = pick(settings);
        // The id is bound to the clock provider before the result arrives, so the label can be
        // found. An OK result for id 7 stores id 7 and name "Clock", and row 1 then shows "Clock".
        widgets.bindAppWidgetId(WIDGET_ID, clock.provider);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        assertEquals(WIDGET_ID, LockSettings.getWidgetId(app));
        assertEquals("Clock", LockSettings.getWidgetName(app));
        ListView list = (ListView) settings.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Clock", ((TextView) row.findViewById(R.id.arrow_left)).getText().toString());
    }

    @Test
    public void cancelledPickStoresNothingAndCloses() {
        WidgetSettings settings = openSettings();
        Intent request = pick(settings);
        // The id extra is present here too, so a stored id of 0 shows that the result code alone
        // decides whether anything is stored.
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        assertEquals(0, LockSettings.getWidgetId(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void noneClearsTheWidgetAndItsId() {
        widgets.bindAppWidgetId(WIDGET_ID, clock.provider);
        LockSettings.putInt(app, "key_widget_id", WIDGET_ID);
        // The literal keys seed a stored widget, so row 0 has to reset both values: the id to 0
        // and the name to "".
        LockSettings.putString(app, "key_widget_name", "Clock");
        WidgetSettings settings = openSettings();
        clickRow(settings, 0);
        assertEquals(0, LockSettings.getWidgetId(app));
        assertEquals("", LockSettings.getWidgetName(app));
    }

    @Test
    public void lockScreenShowsTheWidgetAndATapOnTheEmptyAreaTogglesIt() {
        widgets.bindAppWidgetId(WIDGET_ID, clock.provider);
        LockSettings.putInt(app, "key_widget_id", WIDGET_ID);
        // Without overlay permission the lock screen view could not be shown, and the container
        // would have no children.
        ShadowSettings.setCanDrawOverlays(true);
        LockOverlay overlay = new LockOverlay(app);
        overlay.show(app);
        shadowOf(Looper.getMainLooper()).idle();
        View root = overlay.getContentView();
        ViewGroup container = (ViewGroup) root.findViewById(R.id.widgets_here);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AppWidgetHostView);

        // Each tap on the empty area flips the container between GONE and VISIBLE, so two taps
        // bring it back.
        root.findViewById(R.id.empty).performClick();
        assertEquals(View.GONE, container.getVisibility());
        root.findViewById(R.id.empty).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        overlay.hide();

        // A tap on WidgetSettings' switch row turns the option off and opens nothing.
        WidgetSettings settings = openSettings();
        // This drops the activities started during setup, so the null check below reflects only
        // the row 2 click.
        shadowOf(settings).clearNextStartedActivities();
        clickRow(settings, 2);
        // Passing true as the default means that reading false proves the click actually wrote the
        // value.
        assertEquals(false, LockSettings.getBoolean(app, "key_hide_widget_click", true));
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        overlay = new LockOverlay(app);
        overlay.show(app);
        shadowOf(Looper.getMainLooper()).idle();
        root = overlay.getContentView();
        root.findViewById(R.id.empty).performClick();
        // With the option off, a fresh overlay ignores the tap and the widget stays visible.
        assertEquals(View.VISIBLE, root.findViewById(R.id.widgets_here).getVisibility());
        overlay.hide();
    }
}
