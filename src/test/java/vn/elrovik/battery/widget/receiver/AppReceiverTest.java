/*
 * Checks which system broadcasts make AppReceiver start BatteryNService. Boot starts it when the
 * notification pref is on. Unlock starts it only when BatteryN is the top activity or a widget
 * exists, and screen-on is ignored. Each case calls onReceive directly and reads the next recorded
 * service start.
 */
package vn.elrovik.battery.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.elrovik.battery.widget.BatteryN.BatteryN;
import vn.elrovik.battery.widget.BatteryN.BatteryNService;
import vn.elrovik.battery.widget.BatteryN.BatteryWidget1x1;
import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receive(String action) {
        new AppReceiver().onReceive(app, new Intent(action));
        // Returns null when this call started nothing, provided earlier starts have already been
        // used up or cleared.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsServiceWhenNotificationIsOn() {
        PrefsHelper.putBoolean(app, "config", "battery_notification_enabled", true);
        assertEquals(BatteryNService.class.getName(), receive(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
    }

    @Test
    public void unlockStartsServiceOnlyForAWidgetOrOpenScreenAndOtherActionsAreIgnored() {
        // No pref, no open screen and no widget, so unlock starts nothing.
        assertNull(receive(Intent.ACTION_USER_PRESENT));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Fakes a task whose top activity is BatteryN, so the receiver believes the screen is
        // open.
        task.topActivity = new ComponentName(app, BatteryN.class);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        assertEquals(BatteryNService.class.getName(), receive(Intent.ACTION_USER_PRESENT).getComponent().getClassName());
        // SCREEN_ON starts nothing even while the screen is open.
        assertNull(receive(Intent.ACTION_SCREEN_ON));

        // Removes the open screen, so the next start can only come from the widget.
        shadowOf(activityManager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget1x1.class, R.layout.battery_widget1x1_test);
        // Placing the widget already started the service; clearing that start keeps it from being
        // mistaken for the receiver's.
        shadowOf(app).clearStartedServices();
        assertEquals(BatteryNService.class.getName(), receive(Intent.ACTION_USER_PRESENT).getComponent().getClassName());
    }
}
