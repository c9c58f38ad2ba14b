/*
 * Network helpers: connection state, the Wi-Fi IPv4 address, and a free port found on that
 * address.
 */
package com.welsania.libraryutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class NetUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the system service, or with no active network, the device counts as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's Wi-Fi IPv4 address as "a.b.c.d" ("0.0.0.0" when Wi-Fi has none).
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the address low byte first: 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * A free TCP port on the Wi-Fi address, or 0 when none can be had.
     */
    public static int getAvailablePort(Context context) {
        ServerSocket socket = null;
        try {
            // Port 0 lets the system pick a free port; backlog 1 and the Wi-Fi address bind it
            // there.
            socket = new ServerSocket(0, 1, InetAddress.getByName(getLocalIpAddress(context)));
            return socket.getLocalPort();
        } catch (IOException e) {
            return 0;
        } finally {
            // The socket closes in every case, so the port is only reported, not held.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
