/*
 * Drives the 1x1 home-screen widget. Placing or updating a widget calls
 * BatteryNotifier.toggleService with true, and updateWidgets redraws every instance from the
 * stored level, with a tap opening BatteryN. Removing the last instance calls toggleService with
 * false only when notifications are disabled.
 */
package vn.elrovik.battery.widget.BatteryN;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.util.BatteryNotifier;
import vn.elrovik.battery.widget.util.Logger;
import vn.elrovik.battery.widget.util.PrefsHelper;

public class BatteryWidget1x1 extends AppWidgetProvider
{
    /**
     * Rebuilt on each updateWidgets call and shared by every widget instance in that pass.
     */
    public static RemoteViews remoteViews = null;

    public static void updateWidgets(Context context)
    {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, BatteryWidget1x1.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        int battery_image_type = PrefsHelper.getInt(context, "config", "battery_image_type");
        // A negative stored image type is clamped to 0 before choosing the thumbnail.
        if (battery_image_type < 0)
            battery_image_type = 0;

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.battery_widget1x1_test);

        for (int widgetId : appWidgetIds)
        {
            if (remoteViews != null)
            {
                Intent configIntent = new Intent(context, BatteryN.class);

                // Request code 0 and flags 0 give one shared PendingIntent for all instances,
                // since each wraps the same intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);

                remoteViews.setOnClickPendingIntent(R.id.llwidget, pendingIntent);

                int level = PrefsHelper.getInt(context, "data", "bettery_level");

                // Because the RemoteViews is freshly built, levels outside 1 to 100 leave the
                // image and text as the layout defines them; for example, a stored 0 shows no
                // percent.
                if (level > 0 && level <= 100)
                {
                    remoteViews.setImageViewResource(R.id.img_back_widget, BatteryNotifier.getThumbnailRes(level, battery_image_type));

                    remoteViews.setTextViewText(R.id.txt_battery_info, level + "%");

                }
            }

            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        Logger.logInfo(this, "Widget onDeleted");

        for (int i = 0, j = appWidgetIds.length; i < j; i++)
        {
            Logger.logDebug(this, "onDeleted widgetIds : " + appWidgetIds[i]);
        }
    }

    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);

        Logger.logInfo(this, "Widget onDisabled");

        boolean enableNotification = PrefsHelper.getBoolean(context, "config", "battery_notification_enabled");

        // onDisabled runs when the last instance is removed, and toggleService is skipped while
        // the notification setting is on.
        if (!enableNotification)
        {
            //cancel widget notification
            BatteryNotifier.toggleService(context, false);
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        Logger.logInfo(this, "Widget onEnabled");

        //start widget notification
        BatteryNotifier.toggleService(context, true);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.logInfo(this, "Widget onUpdate");

        //start widget notification
        BatteryNotifier.toggleService(context, true);

        // Each update calls toggleService with true before redrawing all instances.
        updateWidgets(context);
    }

}
