/*
 * Keeps battery readings in preferences while running in the background by registering a screen
 * receiver and a battery receiver. The screen receiver drops the battery receiver when the screen
 * turns off and adds it back when the screen turns on. Each battery broadcast stores plug, status,
 * technology, temperature and voltage. When the whole-percent level changes, the receiver stores
 * it, shows or hides notification 2000, refreshes widgets and messages BatteryN.controlHandler.
 * onDestroy removes both receivers and the notification.
 */
package vn.elrovik.battery.widget.BatteryN;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import vn.elrovik.battery.widget.util.BatteryNotifier;
import vn.elrovik.battery.widget.util.Logger;
import vn.elrovik.battery.widget.util.PrefsHelper;
import vn.elrovik.battery.widget.util.SystemUtil;

public class BatteryNService extends Service {
    /**
     * Assigned in onCreate before startMonitoring registers the receivers, so batteryReceiver sees
     * it set.
     */
    Context serviceContext = null;
    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound, and returning null refuses binding.
        return null;
    }
    
    @Override
    public void onCreate()
    {
        Logger.logInfo(this, "onCreate");
        serviceContext = this;
        
        //show notification 	
        if (PrefsHelper.getBoolean(serviceContext, "config", "battery_notification_enabled"))
        {
            // Shows the last stored level at once, before any battery broadcast arrives.
            int level = PrefsHelper.getInt(serviceContext, "data", "bettery_level");
            BatteryNotifier.showNotification(serviceContext, 2000, level);
        }
        
        startMonitoring();
        
    }
    
    /**
     * Runs from both onCreate and onStartCommand; an exception from registering is logged and
     * swallowed.
     */
    public void startMonitoring()
    {
        Logger.logInfo(this, "handleStart");
        try
        {
            // register screen 
            IntentFilter screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            Logger.logInfo(this, "register screen event");
            this.registerReceiver(screenReceiver, screenIntentFilter);
            
            // register battery
            IntentFilter batteryIntentFilter = new IntentFilter();
            batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Logger.logInfo(this, "register battery event");
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
            // reading right away.
            this.registerReceiver(batteryReceiver, batteryIntentFilter);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.logError(this, "handleStart exception : " + e.getMessage());
        }
    }
    
    
    @Override
    public void onDestroy()
    {
        Logger.logInfo(this, "onDestroy");
        
        //remove receiver
        if (screenReceiver != null)
        {
            Logger.logInfo(this, "unregister screen event");
            // No try is needed here, since the screen receiver stays registered for the service's
            // whole life.
            this.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        
        if (batteryReceiver != null)
        {
            Logger.logInfo(this, "unregister battery event");
            try
            {
                this.unregisterReceiver(batteryReceiver);
            }
            catch (IllegalArgumentException e)
            {
                // SCREEN_OFF has already unregistered it.
                Logger.logInfo(this, "battery event not registered");
            }
            // Nulling both fields makes a second onDestroy pass skip the unregister calls.
            batteryReceiver = null;
        }

        //cancel notification
        BatteryNotifier.hideNotification(this, 2000);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.logInfo(this, "Service onStartCommand intent : " + intent + " / flags: " + flags + " / startId : " + startId);
        
        startMonitoring();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, with a null intent if none is pending.
        return Service.START_STICKY;
    }
    
    /**
     * Turns battery monitoring off while the screen is off and back on when it turns on;
     * re-registering replays the sticky battery broadcast, so the stored level catches up right
     * after wake.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.logDebug("ScreenReceiver", "action : " + action);
            try
            {
                if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
                {
                    Logger.logInfo(this, "register battery event");
                    Logger.logInfo(this, "haha 1");
                    IntentFilter batteryIntentFilter = new IntentFilter();
                    batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    
                    BatteryNService.this.registerReceiver(batteryReceiver, batteryIntentFilter);
                    Logger.logInfo(this, "haha 11");
                }
                else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
                {
                    Logger.logInfo(this, "unregister battery event");
                    // If the battery receiver is not registered at this point, this throws
                    // IllegalArgumentException, which the catch below logs.
                    BatteryNService.this.unregisterReceiver(batteryReceiver);
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Logger.logError(this, "ScreenReceiver exception : " + e.getMessage());
            }
            
        }
    };
    
    
    BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                //ignore if widget in desktop is 0 and notification disabled
                int count = SystemUtil.countWidgets(context, BatteryWidget1x1.class);
                boolean enableNotification = PrefsHelper.getBoolean(context, "config", "battery_notification_enabled");
                // Work is skipped unless something uses it: at least one 1x1 widget is placed,
                // notifications are enabled, or BatteryN.controlHandler is set.
                if (count > 0 || enableNotification || BatteryN.controlHandler != null)
                {
                    String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                    // Stored keys keep their exact spellings, such as "bettery_level", because
                    // readers use the same strings.
                    int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    int voltage =  intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    
                    PrefsHelper.putInt(context, "data", "bettery_plug", plug);
                    PrefsHelper.putInt(context, "data", "battery_status", status);
                    PrefsHelper.putString(context, "data", "battery_technology", technology);
                    PrefsHelper.putInt(context, "data", "battery_temperature", temperature);
                    PrefsHelper.putInt(context, "data", "battery_voltage", voltage);
                    
                    
                    int total= intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // The level is scaled to whole percent with integer division; for example,
                    // EXTRA_LEVEL 37 with EXTRA_SCALE 50 gives 3700 / 50 = 74. A missing scale
                    // defaults to 100, so the raw level passes through unchanged.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / total;
                    
                    Logger.logInfo(this, "haha 2");
                    // Only a changed level of at least 1 is stored and acted on. A computed 0
                    // never overwrites the saved level, and repeated broadcasts with the same
                    // level cause no notification or widget updates.
                    if (PrefsHelper.getInt(context, "data", "bettery_level") != level && level >= 1)
                    {
                        PrefsHelper.putInt(context, "data", "bettery_level", level);
                        
                        Logger.logDebug(this, "update level : "+ level);
                        
                        // The notification setting is re-read on each level change, so toggling it
                        // takes effect on the next change; id 2000 matches the one used in
                        // onCreate and onDestroy.
                        if (PrefsHelper.getBoolean(serviceContext, "config", "battery_notification_enabled"))
                            BatteryNotifier.showNotification(serviceContext, 2000, level);
                        else
                            BatteryNotifier.hideNotification(serviceContext, 2000);
                        
                        BatteryNotifier.refreshWidgets(serviceContext);
                        
                        // Message 100 is sent to BatteryN.controlHandler after each stored level
                        // change.
                        if (BatteryN.controlHandler != null )
                            BatteryN.controlHandler.sendEmptyMessage(100);
                            
                    }
                }
                
            }
        }
    };
}
