/*
 * Checks BatteryWidget1x1 as the framework drives it. Placing a widget should start
 * BatteryNService, draw the stored level and image type, and open BatteryN when tapped. Removing
 * the last widget should stop the service only when the notification pref is off.
 * setServiceRunning from BatteryNTest makes a stop observable.
 */
package vn.elrovik.battery.widget.BatteryN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BatteryWidget1x1Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void placedWidgetStartsServiceShowsLevelAndOpensScreen() {
        PrefsHelper.putInt(app, "data", "bettery_level", 55);
        // Image type 2 maps to thu3.
        PrefsHelper.putInt(app, "config", "battery_image_type", 2);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);

        // createWidget runs the provider's update path, which is expected to draw the widget and
        // start the service.
        int widgetId = shadowOf(widgets).createWidget(BatteryWidget1x1.class, R.layout.battery_widget1x1_test);

        assertEquals(BatteryNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(R.drawable.thu3, BatteryNTest.imageOf(widget.findViewById(R.id.img_back_widget)));
        assertEquals("55%", ((TextView) widget.findViewById(R.id.txt_battery_info)).getText().toString());
        // llwidget carries the click handler that launches BatteryN.
        widget.findViewById(R.id.llwidget).performClick();
        assertEquals(BatteryN.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingLastWidgetStopsServiceUnlessNotificationIsOn() {
        BatteryNTest.setServiceRunning();
        Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        PrefsHelper.putBoolean(app, "config", "battery_notification_enabled", true);
        // ACTION_APPWIDGET_DISABLED means the last widget has gone; onReceive is called directly,
        // with no widget placed.
        new BatteryWidget1x1().onReceive(app, disabled);
        // The notification pref still needs the service, so it is not stopped.
        assertNull(shadowOf(app).getNextStoppedService());

        PrefsHelper.putBoolean(app, "config", "battery_notification_enabled", false);
        new BatteryWidget1x1().onReceive(app, disabled);
        // With neither a widget nor the notification pref, the service is stopped.
        assertEquals(BatteryNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
