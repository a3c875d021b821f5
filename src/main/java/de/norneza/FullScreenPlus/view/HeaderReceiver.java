/*
 * Sends each broadcast the header registered for to one header update by action. Battery changes
 * go to the battery views, the three Wi-Fi actions and the two Bluetooth actions go to their
 * handlers, and any other action refreshes the clock.
 */
package de.norneza.FullScreenPlus.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

class HeaderReceiver extends BroadcastReceiver {

	final NotificationHeader header;

	HeaderReceiver(final NotificationHeader header) {

		this.header = header;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			this.header.updateBattery(intent);
		} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)
				|| action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
				|| action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// handleWifiIntent tells these three actions apart again and updates only the matching
			// part of its stored state.
			this.header.handleWifiIntent(intent);
		} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
				|| action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
			this.header.handleBluetoothIntent(intent);

		} else {
			// all remaining actions are time, date or configuration changes
			this.header.updateClock();

		}
	}
}
