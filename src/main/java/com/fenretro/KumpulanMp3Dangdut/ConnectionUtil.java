/*
 * One static check usable without a Context. Its result reflects interface state only, not whether
 * any host can be reached.
 */
package com.fenretro.KumpulanMp3Dangdut;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * isAvailable takes no Context, so ConnectivityManager is out of reach: a network interface other
 * than loopback that is up stands for a connection.
 */
final class ConnectionUtil {
    static boolean isAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration counts as no interfaces, and a SocketException while listing or
            // querying them also yields false.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback())
                    return true;
            }
        } catch (SocketException e) {
        }
        return false;
    }
}
