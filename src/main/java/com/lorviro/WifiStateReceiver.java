package com.lorviro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

/**
 * Shows the Wi-Fi state on the control screen's icon: off or no signal -> wifi_0, on -> wifi1.
 * Other broadcasts leave the icon, e.g. wifi_sel while video arrives.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    private Context mContext;
    private ImageView mIcon;

    public WifiStateReceiver(Context context, ImageView icon) {
        mContext = context;
        mIcon = icon;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
                mIcon.setImageResource(R.drawable.wifi_0);
            } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                mIcon.setImageResource(R.drawable.wifi1);
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            // -100 dBm is the weakest signal Android counts (no bar); -127 means no signal at all.
            if (rssi <= -100) {
                mIcon.setImageResource(R.drawable.wifi_0);
            }
        }
    }

    /**
     * 1 when the phone's Wi-Fi address is on the camera's network 192.168.199.x, else 0.
     */
    public static int getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return 0;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        // The int holds the address little-endian: the first octet in the lowest byte.
        int ip = info.getIpAddress();
        if ((ip & 0xff) == 192 && ((ip >> 8) & 0xff) == 168 && ((ip >> 16) & 0xff) == 199) {
            return 1;
        }
        return 0;
    }
}
