package vn.elrovik.battery.widget.BatteryN;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.elrovik.battery.widget.util.Logger;

/**
 * Mirrors Bluetooth state changes into the owning BatteryN screen's toggle. It handles only
 * BluetoothAdapter.ACTION_STATE_CHANGED.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    final BatteryN owner;
    public BluetoothStateReceiver(BatteryN owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || !intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED))
            return;
        // Only the final states move the toggle; the turning states change nothing.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)){

            case BluetoothAdapter.STATE_OFF:
                Logger.logDebug("BluetoothReceiver", " off");
                owner.bluetoothToggle.setChecked(false);
                break;
            case BluetoothAdapter.STATE_ON:
                Logger.logDebug("BluetoothReceiver", " on");
                owner.bluetoothToggle.setChecked(true);
                break;
        }
    }
}
