/*
 * Resolves a domain through InetAddress and reports the addresses along with the lookup time.
 * lookupHosts() does one timed lookup and returns a map with "remoteInet" (the address array) and
 * "useTime" (elapsed milliseconds as a string), or null when the host is unknown. resolve() turns
 * that into a single line: "DNS: " followed by comma-separated address strings and the time in
 * brackets. TcpConnectTool also calls lookupHosts() directly to get its address list.
 */
package com.cn21.ued.apm.diagnose;

import android.util.Log;

import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsResolver {

    /**
     * Resolves all IPs of the domain into a summary line with the lookup time.
     */
    public static String resolve(String domain) {
        StringBuilder dnsResoveResult = new StringBuilder();
        StringBuilder ip_all = new StringBuilder();
        List<String> list = new ArrayList<String>();

        Map<String, Object> resultData = lookupHosts(domain);

        if (resultData == null) {
            return "DNS fail:Unknown Host!";
        }

        String use_time = (String)resultData.get("useTime");
        InetAddress[] remoteInet = (InetAddress[])resultData.get("remoteInet");

        // Times above 5000 ms are shown in whole seconds by integer division, so 7800 becomes "
        // (7s)", while 3200 stays " (3200ms)".
        String time = null;
        if ((Integer.parseInt(use_time) > 5000)) {
            time = " (" + (Integer.parseInt(use_time) / 1000) + "s)";
        } else {
            time = " (" + use_time + "ms)";
        }

        if (remoteInet != null) {
            for (InetAddress address : remoteInet) {
                list.add(address.getHostAddress());
                ip_all.append(address.getHostAddress()).append(",");
            }
            // Drops the trailing comma left by the loop, so "a,b," becomes "a,b".
            ip_all = new StringBuilder(ip_all.substring(0, ip_all.length() - 1));
            dnsResoveResult.append("DNS: ").append(ip_all).append(time);
        } else {

            // With a map but no addresses, a lookup that took over 10000 ms is retried once and
            // formatted the same way. A faster one is reported as "DNS: fail" with its time.
            if ((Integer.parseInt(use_time) > 10000)) {

                resultData = lookupHosts(domain);
                if (resultData == null) {
                    return "DNS fail:Unknown Host!";
                }
                use_time = (String)resultData.get("useTime");
                InetAddress[] reremoteInet = (InetAddress[])resultData.get("remoteInet");

                String retime = null;
                if ((Integer.parseInt(use_time) > 5000)) {
                    retime = " (" + (Integer.parseInt(use_time) / 1000) + "s)";
                } else {
                    retime = " (" + use_time + "ms)";
                }

                if (reremoteInet != null) {
                    for (InetAddress address : reremoteInet) {
                        list.add(address.getHostAddress());
                        ip_all.append(address.getHostAddress()).append(",");
                    }
                    ip_all = new StringBuilder(ip_all.substring(0, ip_all.length() - 1));
                    dnsResoveResult.append("DNS: ").append(ip_all).append(retime);
                } else {
                    dnsResoveResult.append("DNS: fail").append(retime);
                }

            } else {
                dnsResoveResult.append("DNS: fail").append(time);
            }
        }

        Logger.info("uxSDK", domain +  " DNS resolve complete.");
        return dnsResoveResult.toString();
    }

    /**
     * Returns null on UnknownHostException; the finally block still fills the map in that case,
     * but the map is discarded. useTime is measured from just before getAllByName, so it covers
     * the whole blocking lookup.
     */
    public static Map<String, Object> lookupHosts(String domain) {
        Map<String, Object> resultData = new HashMap<String, Object>();
        InetAddress[] remoteInet = null;
        String useTime = null;
        long visittime = 0L;

        try {
            visittime = System.currentTimeMillis();
            remoteInet = InetAddress.getAllByName(domain);
            if (remoteInet != null) {
                useTime = System.currentTimeMillis() - visittime + "";
            }
        } catch (UnknownHostException e) {
            Logger.error("uxSDK", StringUtils.getStackTrace(e));
            useTime = System.currentTimeMillis() - visittime + "";
            remoteInet = null;
            Logger.warn("uxSDK", "getDomainIp failed: \n" + Log.getStackTraceString(e.getCause()));
            // callers treat a null map as an unknown host
            return null;
        } finally {
            resultData.put("remoteInet", remoteInet);
            resultData.put("useTime", useTime);
        }

        return resultData;
    }

}
