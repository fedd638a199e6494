/*
 * Writes debug, error and info messages to the Android log under the single tag battery_widget,
 * prefixing each with a bracketed sender label; the three methods differ only in log priority.
 */
package vn.elrovik.battery.widget.util;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class Logger
{
    /**
     * Static switch checked by every method; set to false it silences all three, and since it is
     * private, no method here changes it.
     */
    private static boolean enabled = true;

    public static void logDebug(Object sender, String message)
    {

        // Label rules: a String sender is printed as given, a Handler shows as Handler, a dialog
        // click listener as Dialog, and anything else by its class's simple name. For example,
        // logDebug("WifiReceiver", " enabled") logs [WifiReceiver]  enabled.
        if (enabled)
        {
            // The String check comes first, so a string sender is printed as its text rather than
            // its class name.
            if (sender instanceof String)
                Log.d("battery_widget", "[" + sender + "] " + message);
            else if (sender instanceof Handler)
            {
                Log.d("battery_widget", "[" + "Handler" + "] " + message);
            } else if (sender instanceof DialogInterface.OnClickListener)
            {
                Log.d("battery_widget", "[" + "Dialog" + "] " + message);
            } else
            {
                Log.d("battery_widget", "[" + sender.getClass().getSimpleName() + "] " + message);
            }
        }
    }

    public static void logError(Object sender, String message)
    {
        if (enabled)
        {
            if (sender instanceof String)
                Log.e("battery_widget", "[" + sender + "] " + message);
            else if (sender instanceof Handler)
            {
                Log.e("battery_widget", "[" + "Handler" + "] " + message);
            } else if (sender instanceof DialogInterface.OnClickListener)
            {
                Log.e("battery_widget", "[" + "Dialog" + "] " + message);
            } else
            {
                Log.e("battery_widget", "[" + sender.getClass().getSimpleName() + "] " + message);
            }

        }
    }

    public static void logInfo(Object sender, String message)
    {
        if (enabled)
        {
            if (sender instanceof String)
                Log.i("battery_widget", "[" + sender + "] " + message);
            else if (sender instanceof Handler)
            {
                Log.i("battery_widget", "[" + "Handler" + "] " + message);
            } else if (sender instanceof DialogInterface.OnClickListener)
            {
                Log.i("battery_widget", "[" + "Dialog" + "] " + message);
            } else
            {
                Log.i("battery_widget", "[" + sender.getClass().getSimpleName() + "] " + message);
            }
        }
    }
}
