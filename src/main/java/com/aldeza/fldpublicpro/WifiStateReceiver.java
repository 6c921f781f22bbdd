/*
 * Mirrors Wi-Fi broadcasts onto signalIcon's image level: RSSI changes set a 0-4 signal level,
 * while a disconnected network or Wi-Fi being disabled sets 0. Both appContext and signalIcon must
 * be assigned before a broadcast arrives.
 */
package com.aldeza.fldpublicpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

public class WifiStateReceiver extends BroadcastReceiver {

    public static Context appContext;
    public ImageView signalIcon;
    public int getSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An IP address of 0 is treated as not connected and gives level 0; otherwise the RSSI is
        // bucketed into 5 levels, 0 to 4.
        if (wifiInfo.getIpAddress()!= 0) {
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
        return 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(intent.getAction());
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // The level is queried through the static appContext, not the receiving context.
            int level = getSignalLevel(appContext);
            signalIcon.setImageLevel(level);
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                // 处理 WiFi 断开连接的逻辑
                signalIcon.setImageLevel(0);
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                // 处理 WiFi 关闭的逻辑
                signalIcon.setImageLevel(0);
            }
        }
    }
}
