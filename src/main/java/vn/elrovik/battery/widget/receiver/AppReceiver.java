/*
 * Broadcast receiver that, on screen unlock or boot, switches the battery notifier service on when
 * something still uses it.
 */
package vn.elrovik.battery.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.elrovik.battery.widget.BatteryN.BatteryWidget1x1;
import vn.elrovik.battery.widget.util.BatteryNotifier;
import vn.elrovik.battery.widget.util.Logger;
import vn.elrovik.battery.widget.util.PrefsHelper;
import vn.elrovik.battery.widget.util.SystemUtil;

public class AppReceiver extends BroadcastReceiver {

    public void refreshWidgets(Context context) {
        // The service is turned on if at least one 1x1 widget is placed, the named activity is
        // running, or the notification flag in the config preferences is true. If none holds,
        // nothing happens, and this receiver never turns the service off.
        if (SystemUtil.countWidgets(context, BatteryWidget1x1.class) > 0
                || SystemUtil.isActivityRunning(context, "vn.elrovik.battery.widget.BatteryN.BatteryN")
                || PrefsHelper.getBoolean(context, "config", "battery_notification_enabled")
                ) {
            BatteryNotifier.toggleService(context, true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug(this, "Action : " + action);
        // Action names are compared ignoring case, and any other action is only logged.
        if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT) || action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            refreshWidgets(context);
        }
    }
}
