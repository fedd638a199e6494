/*
 * Mirrors Wi-Fi state changes into its owning BatteryN screen. Transitional states show the wait
 * dialog; final states set wifiToggle to match and hide the dialog, and reaching the enabled state
 * also starts a scan.
 */
package vn.elrovik.battery.widget.BatteryN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import vn.elrovik.battery.widget.util.Logger;

public class WifiStateReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's lifetime; every handled state touches this owner's views, dialog or
     * wifiManager.
     */
    final BatteryN owner;
    public WifiStateReceiver(BatteryN owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || !intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION))
            return;
        // A missing extra reads as -1, which matches no case and is ignored like
        // WIFI_STATE_UNKNOWN.
        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)){

            case WifiManager.WIFI_STATE_UNKNOWN:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Logger.logDebug("WifiReceiver" , " disabled");
                owner.wifiToggle.setChecked(false);
                owner.hideWaitDialog();

                break;
            case WifiManager.WIFI_STATE_ENABLING:

                Logger.logDebug("WifiReceiver" , " enabling");
                owner.showWaitDialog();

                break;
            case WifiManager.WIFI_STATE_ENABLED:
                Logger.logDebug("WifiReceiver" , " enabled");
                owner.wifiToggle.setChecked(true);

                owner.wifiManager.startScan();
                owner.hideWaitDialog();
                break;
            case WifiManager.WIFI_STATE_DISABLING:

                Logger.logDebug("WifiReceiver" , " Disabling");
                owner.showWaitDialog();
                break;
        }


    }
}
