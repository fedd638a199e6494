/*
 * Queries the system for how many instances of a widget are placed and whether a named activity or
 * service is currently running.
 */
package vn.elrovik.battery.widget.util;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SystemUtil
{
    public static int countWidgets(Context context, Class<?> classObj){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, classObj));
        // Zero means no instance of that provider class is placed on any host.
        return appWidgetIds.length;
    }

    public static boolean isActivityRunning(Context context, String activityClassName)
    {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are checked, and only each task's top activity, matched by
        // exact fully qualified class name.
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo task : tasks)
        {
            if (task.topActivity.getClassName().equals(activityClassName))
                return true;
        }
        return false;
    }
    
    public static boolean isServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Service names match ignoring case, among at most 100 running services.
            if (serviceClassName.equalsIgnoreCase(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }
}
