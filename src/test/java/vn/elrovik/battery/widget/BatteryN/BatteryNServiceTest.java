/*
 * Drives BatteryNService under Robolectric with made-up battery and screen broadcasts, then checks
 * the "data" store and the notification posted under id 2000. battery() sends a sticky broadcast,
 * so a receiver registered later still gets the last reading. That is how a service created after
 * the send gets its first value, and how it catches up when the screen comes back on. Every helper
 * idles the main looper after sending, so the receivers have run before any assertion reads state.
 */
package vn.elrovik.battery.widget.BatteryN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BatteryNServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the system's part: the sticky battery broadcast. */
    private void battery(int level, int scale) {
        // Only level and scale vary between calls; the service is expected to store level * 100 /
        // scale, so 150 of 200 becomes 75.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Sticky, so the intent stays available to receivers registered after this call, not just
        // to those already listening.
        app.sendStickyBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void screen(String action) {
        // Screen on and off are plain broadcasts; only receivers registered at this moment see
        // them.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private int stored(String key) {
        // Unset keys read as 0, which the second test uses to show that nothing was stored.
        return PrefsHelper.getInt(app, "data", key);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void serviceStoresBatteryStateAndKeepsNotificationCurrent() {
        // The pref is set before the service is created, so the service posts a notification from
        // its very first reading.
        PrefsHelper.putBoolean(app, "config", "battery_notification_enabled", true);
        battery(150, 200);
        ServiceController<BatteryNService> service = Robolectric.buildService(BatteryNService.class).create();
        ShadowLooper.idleMainLooper();

        assertEquals(75, stored("bettery_level"));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, stored("bettery_plug"));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, stored("battery_status"));
        assertEquals(300, stored("battery_temperature"));
        assertEquals(4000, stored("battery_voltage"));
        assertEquals("Li-ion", PrefsHelper.getString(app, "data", "battery_technology"));
        // With no icon type stored, type 0 is used, giving the s01 family; level 75 selects
        // s01_75.
        assertEquals(R.drawable.s01_75, shadowOf(notifications()).getNotification(2000).icon);

        screen(Intent.ACTION_SCREEN_OFF);
        battery(180, 200);
        // 180 of 200 would be 90, but the level stays 75 because the service is expected to stop
        // listening while the screen is off.
        assertEquals(75, stored("bettery_level"));
        screen(Intent.ACTION_SCREEN_ON);
        // No new battery broadcast is sent here: registering again on screen on is expected to
        // deliver the sticky 180/200 reading, which gives 90.
        assertEquals(90, stored("bettery_level"));
        assertEquals(R.drawable.s01_90, shadowOf(notifications()).getNotification(2000).icon);

        service.destroy();
        // Destroying the service is expected to cancel notification 2000.
        assertNull(shadowOf(notifications()).getNotification(2000));

        // Stopped while the screen is off, when battery updates are already unregistered.
        service = Robolectric.buildService(BatteryNService.class).create();
        screen(Intent.ACTION_SCREEN_OFF);
        service.destroy();
        // Also cancelled when the screen is off at destroy time, even though the battery receiver
        // is no longer registered then.
        assertNull(shadowOf(notifications()).getNotification(2000));
    }

    @Test
    public void levelIsStoredOnlyWhenSomethingShowsItAndOnlyWhenItChanges() {
        // Neither the notification pref nor a widget is present, so nothing displays the level.
        Robolectric.buildService(BatteryNService.class).create();
        battery(50, 100);
        // The reading was delivered, but with no display it is not stored, and the key still reads
        // 0.
        assertEquals(0, stored("bettery_level"));

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // With a widget placed, the same 50% reading now counts, gets stored and is drawn.
        int widgetId = shadowOf(widgets).createWidget(BatteryWidget1x1.class, R.layout.battery_widget1x1_test);
        battery(50, 100);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("50%", ((TextView) widget.findViewById(R.id.txt_battery_info)).getText().toString());

        // An unchanged level and a zero level redraw nothing.
        PrefsHelper.putInt(app, "config", "battery_image_type", 5);
        battery(50, 100);
        // A level of 0 is ignored and does not overwrite the stored 50.
        battery(0, 100);
        assertEquals(50, stored("bettery_level"));
        // The widget still shows thu1, the image for the default type 0, so neither call redrew
        // it.
        assertEquals(R.drawable.thu1, BatteryNTest.imageOf(widget.findViewById(R.id.img_back_widget)));

        battery(51, 100);
        // The view is fetched again because the widget has been redrawn since the last lookup.
        widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("51%", ((TextView) widget.findViewById(R.id.txt_battery_info)).getText().toString());
        // Type 5 maps to thu6 (type n gives thu(n+1)); it appears only now, because 51 differs
        // from the stored 50.
        assertEquals(R.drawable.thu6, BatteryNTest.imageOf(widget.findViewById(R.id.img_back_widget)));
    }
}
