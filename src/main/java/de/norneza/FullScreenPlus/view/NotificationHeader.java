/*
 * Builds a status header from an inflated layout that shows clock, date, battery, Wi-Fi and
 * Bluetooth state, and holds clear-all and settings buttons. A click on clear-all reaches the
 * HeaderCallback. registerReceivers subscribes one HeaderReceiver to time, battery, Wi-Fi and
 * Bluetooth broadcasts, and that receiver calls back into updateBattery, handleWifiIntent,
 * handleBluetoothIntent or updateClock, which rewrite the views. Each Wi-Fi broadcast carries only
 * part of the Wi-Fi state, so that state is kept in fields between broadcasts and updateWifiViews
 * draws from those fields. A flag guards registration, so repeated register or unregister calls
 * have no effect.
 */
package de.norneza.FullScreenPlus.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A simple view with some controls.
 */
public class NotificationHeader extends LinearLayout {

    /**
     * Supplies the connection info and the saved networks when a broadcast lacks them.
     */
    private final WifiManager wifiManager;
    private Context context;
    /**
     * One receiver per header, so unregisterReceivers removes the same object that
     * registerReceivers added.
     */
    private final BroadcastReceiver receiver = new HeaderReceiver(this);
    /**
     * Tracks registration, because the platform throws when asked to unregister a receiver it does
     * not hold.
     */
    private boolean registered;
    /**
     * True only while the last network-state broadcast reported a connection; RSSI broadcasts are
     * ignored otherwise.
     */
    private boolean wifiConnected;
    private boolean wifiEnabled;
    /**
     * -200 marks no signal; it is restored on disconnect and is the default when an RSSI broadcast
     * lacks its extra.
     */
    private int wifiRssi = -200;
    /**
     * Holds 0 to 4, from calculateSignalLevel with five levels, and is used as the signal image
     * level.
     */
    private int wifiSignalLevel = 0;
    private String wifiSsid;
    private ImageView clearAllButton;
    private ImageView settingsButton;
     /**
      * Package-private so ClearAllListener can read it at click time; null until setHeaderCallback
      * is called.
      */
     HeaderCallback headerCallback;

    public NotificationHeader(Context context) {
        this(context, null, 0);
    }
    
    public NotificationHeader(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
        this.context = context;
        // The layout must be inflated first, because the button lookups below search its children.
        inflate(this.context, R.layout.notification_container_header, this);
        
        this.clearAllButton = (ImageView) this.findViewById(R.id.clear_all_button);
        clearAllButton.setOnClickListener(new ClearAllListener(NotificationHeader.this));
        
        this.settingsButton = (ImageView) this.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new HeaderClickListener(NotificationHeader.this));
        
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns the SSID the info reports; if that is null, it returns the SSID of the saved network
     * with the same network id. Returns null when info is null or no saved network matches.
     */
    private String ssidFromInfo(WifiInfo info) {
        String ssid = null;
        if (info != null) {

            ssid = info.getSSID();
            if (ssid == null) {
                List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration config : configurations) {
                    if (config.networkId == info.getNetworkId()) {
                        ssid = config.SSID;
                        break;
                    }
                }
            }
        }

        return ssid;
    }

    /**
     * A missing level reads as 0, and any non-zero plugged value counts as charging; level 57 sets
     * the icon level to 57 and the label to "57%".
     */
    void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;

        ((ImageView) findViewById(R.id.battery_icon)).setImageLevel(level);
        ((ImageView) findViewById(R.id.battery_charge)).setVisibility(charging ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.battery_label)).setText(new StringBuilder().append(level).append("%").toString());
    }

    /**
     * Each action changes only its own fields, and the views are then redrawn from all of them.
     */
    final void handleWifiIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // Only the enabled state counts; enabling, disabling and unknown all read as off.
            wifiEnabled = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED;

        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            wifiConnected = (info != null && info.isConnected());

            if (wifiConnected) {
                WifiInfo connectionInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                // The broadcast may carry no WifiInfo, so the manager's current info is used
                // instead.
                if (connectionInfo == null) {
                    connectionInfo = wifiManager.getConnectionInfo();
                }

                if (connectionInfo != null) {
                    wifiRssi = connectionInfo.getRssi();
                    wifiSignalLevel = WifiManager.calculateSignalLevel(wifiRssi, 5);
                }

                wifiSsid = this.ssidFromInfo(connectionInfo);

            } else if (!wifiConnected) {
                // Resets to the no-signal values so the views cannot show a network that is gone.
                wifiSsid = null;
                wifiRssi = -200;
                wifiSignalLevel = 0;

            }
        } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION) && wifiConnected) {
            // Reached only while connected, so the signal level stays 0 while disconnected.
            wifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            wifiSignalLevel = WifiManager.calculateSignalLevel(wifiRssi, 5);
        }

        updateWifiViews();
    }

    /**
     * Rebuilds the time and date from the current moment in the default locale. It runs once on
     * registration and then on each time, date, zone or configuration broadcast.
     */
    final void updateClock() {
        Date date = new Date();
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        // "EEEE" gives the full weekday name, shown on the line above the long date.
        CharSequence day = android.text.format.DateFormat.format("EEEE", date);
        String dayDate = DateFormat.getDateInstance(DateFormat.LONG).format(date);

        ((TextView) findViewById(R.id.clock)).setText(time);
        ((TextView) findViewById(R.id.date)).setText(day + "\n" + dayDate);
    }

    /**
     * A null intent means a direct refresh that reads the adapter; otherwise the broadcast's
     * extras are used. The icon is shown only when the state equals STATE_ON, and it uses the
     * connected image only when the connection state equals STATE_CONNECTED.
     */
    final void handleBluetoothIntent(Intent intent) {
        int state = 0;
        int connectionState = 0;

        if (intent == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Only a value equal to STATE_ON counts as enabled below.
                state = adapter.getState() == BluetoothAdapter.STATE_ON ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
                try {
                    // The method is looked up by reflection; if the lookup or the call fails, the
                    // exception is swallowed and connectionState stays 0, so the plain icon is
                    // shown.
                    Method method = BluetoothAdapter.class.getMethod("getConnectionState");
                    connectionState = (Integer) method.invoke(adapter);

                } catch (Exception e) {

                }
            }

        } else {
            // A connection broadcast carries no state extra, so the adapter is asked; without an
            // adapter the state is MIN_VALUE, which counts as disabled and hides the icon.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    adapter != null ? adapter.getState() : Integer.MIN_VALUE);
            // Defaults to 0, which is not STATE_CONNECTED, when the broadcast has no connection
            // extra.
            connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);

        }

        boolean enabled = state == BluetoothAdapter.STATE_ON;
        boolean connected = connectionState == BluetoothAdapter.STATE_CONNECTED;

        int iconResId = connected
                ? R.drawable.stat_sys_data_bluetooth_connected
                : R.drawable.stat_sys_data_bluetooth;

        ImageView bluetoothIcon = (ImageView) findViewById(R.id.bluetooth_icon);
        bluetoothIcon.setImageResource(iconResId);
        bluetoothIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);

    }

    /**
     * Hides the SSID text and the icon when Wi-Fi is off. When Wi-Fi is on and connected, it shows
     * the signal level and the SSID; when on but not connected, it shows the null-signal image and
     * a no-connection text.
     */
    private void updateWifiViews() {
        TextView ssidText = (TextView) findViewById(R.id.wifi_ssid);
        ImageView wifiImage = (ImageView) findViewById(R.id.wifi_signal);
        FrameLayout wifiIcon = (FrameLayout) findViewById(R.id.wifi_icon);

        if (wifiEnabled) {
            ssidText.setVisibility(View.VISIBLE);
            wifiIcon.setVisibility(View.VISIBLE);

            if (wifiConnected) {
                wifiImage.setImageResource(R.drawable.ic_wifi_signal);
                wifiImage.setImageLevel(wifiSignalLevel);

                // The SSID stays null when the connection info lacked it and no saved network
                // matched.
                if (wifiSsid == null) {
                    ssidText.setText(context.getString(R.string.notification_header_wifi_no_ssid));

                } else {
                    ssidText.setText(wifiSsid);

                }

            } else {
                wifiImage.setImageResource(R.drawable.stat_sys_wifi_signal_null);
                ssidText.setText(context.getString(R.string.notification_header_wifi_no_connection));

            }

        } else {
            ssidText.setVisibility(View.GONE);
            wifiIcon.setVisibility(View.GONE);

        }
    }

    private void refreshBluetooth() {
        // Passing null makes handleBluetoothIntent query the adapter rather than read extras.
        this.handleBluetoothIntent(null);
    }
    
    /**
     * Register receivers.
     */
    public void registerReceivers() {
        if (!registered) {
            registered = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

            // Battery-changed is a sticky broadcast, so it reaches the receiver right after
            // registering and fills the battery views without a separate call.
            context.registerReceiver(this.receiver, filter);

            // The clock and Bluetooth get no broadcast at once, so they are filled in here; after
            // that, ACTION_TIME_TICK updates the clock each minute.
            this.updateClock();
            this.refreshBluetooth();

        }
    }

    /**
     * Switch clear all button visibility.
     * @param visible Set if visible or not.
     */
	public void setClearAllVisible(boolean visible) {
		((ImageView) findViewById(R.id.clear_all_button)).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Unregister receivers.
     */
    public void unregisterReceivers() {
        if (registered) {
            registered = false;
            // Reached only when registered, which avoids the exception for unregistering an
            // unknown receiver.
            context.unregisterReceiver(this.receiver);

        }
    }

	/**
	 * @return the headerCallback
	 */
	public HeaderCallback getHeaderCallback() {
		return headerCallback;
	}

	/**
	 * @param headerCallback the headerCallback to set
	 */
	public void setHeaderCallback(HeaderCallback headerCallback) {
		this.headerCallback = headerCallback;
	}
	
}
