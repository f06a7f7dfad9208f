/*
 * Scans network interfaces in enumeration order and returns the first IPv4 address that isn't
 * loopback.
 */
package cn.com.chinatelecom.account.lib.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfoUtil {

    /** 第一个非回环的 IPv4 地址；没有时为空串。 */
    public static String getLocalIpAddr() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interface, so the loop
            // checks for it.
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Socket errors are logged, and the method then falls back to the empty string.
            Logger.w("DeviceInfoUtil", "getLocalIpAddr", e);
        }
        return "";
    }
}
