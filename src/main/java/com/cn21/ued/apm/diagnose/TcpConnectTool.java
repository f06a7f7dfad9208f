/*
 * Measures TCP connect times to every address a domain resolves to. tcpConnect() gets the
 * addresses from DnsResolver.lookupHosts(). probeAddress() then makes up to five connects per
 * address through connectOnce(), which records each outcome in the shared TCP_TIMES array, and
 * turns those codes into a line of text. Port, timeout and timing slots are static, so values set
 * by one call carry into later calls, and concurrent calls share them.
 */
package com.cn21.ued.apm.diagnose;

import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

public class TcpConnectTool {

    /**
     * One slot per attempt: elapsed milliseconds on success, -1 for a timeout, -2 for any other
     * I/O failure.
     */
    private static final long[] TCP_TIMES = new long[5];
    private static int TCP_PORT = 80;
    /**
     * Connect timeout in milliseconds. Each timeout raises it by 4000, and nothing here lowers it
     * again.
     */
    private static int TCP_TIMEOUT = 6 * 1000;

    /**
     * Connects to every resolved address of the domain and reports the connect times.
     */
    public static String tcpConnect(String domain, int port) {
        // An out-of-range port leaves the previous port in place, which is 80 if none was ever
        // set.
        if (port >= 1 && port <= 65535) {
            TCP_PORT = port;
        }

        StringBuilder result = new StringBuilder();
        Map<String, Object> remoteData = DnsResolver.lookupHosts(domain);
        // A null map means an unknown host; a map without an address array gives a different
        // failure text.
        if (remoteData == null) {
            return "TCP connect fail:Unknown Host!";
        }

        InetAddress[] inetAddresses = (InetAddress[])remoteData.get("remoteInet");
        if (inetAddresses == null) {
            return "TCP connect fail\n";
        }

        for (InetAddress inetAddress : inetAddresses) {
            result.append(probeAddress(inetAddress, inetAddress.getHostAddress()));
        }

        Logger.info("uxSDK", domain +  " TCP connect detection complete");
        return result.toString();
    }

    private static String probeAddress(InetAddress inetAddress, String inetAddr) {
        StringBuilder result = new StringBuilder();

        if (inetAddress == null || inetAddr == null) {
            return result.toString();
        }

        InetSocketAddress socketAddress = new InetSocketAddress(inetAddress,
                TCP_PORT);
        result.append("TCP: ").append(inetAddr).append("\n");
        boolean sucess = true;
        // Two timeouts in a row, or two I/O failures in a row, end the loop early. For example,
        // outcomes of 12 ms, timeout, timeout give "1's12, 2'sTimeOut,  3'sTimeOut,  " and,
        // starting from 6000, leave the timeout at 14000 ms. Slots after the break keep values
        // from earlier calls.
        for (int i = 0; i < 5; i++) {
                connectOnce(socketAddress, TCP_TIMEOUT, i);
            if (TCP_TIMES[i] == -1) {
                result.append(i + 1).append("'s").append("TimeOut").append(",  ");
                TCP_TIMEOUT += 4000;
                sucess = false;
                if (i > 0 && TCP_TIMES[i - 1] == -1) {
                    break;
                }
            } else if (TCP_TIMES[i] == -2) {
                result.append(i + 1).append("'s").append("IOException  ");
                if (i > 0 && TCP_TIMES[i - 1] == -2) {
                    break;
                }
                sucess = false;
            } else {
                result.append(i + 1).append("'s").append(TCP_TIMES[i]).append(", ");
            }
        }
        long avg = 0L;
        if (sucess) {
            long total = 0L;
            int num = 0;
            for (int j = 0; j < 5; j++) {
                if (TCP_TIMES[j] > 0L) {
                    total += TCP_TIMES[j];
                    num++;
                }
            }

        }
        result.append("\n");
        return result.toString();
    }

    private static void connectOnce(InetSocketAddress socketAddress,
                                     int timeout, int attempt) {
        Socket socket = null;
        try {
            socket = new Socket();
            // Wall-clock time is taken around connect() only, so socket creation is not counted;
            // the socket is closed in every case.
            long startTime = System.currentTimeMillis();
            socket.connect(socketAddress, timeout);
            long endTime = System.currentTimeMillis();
            TCP_TIMES[attempt] = endTime - startTime;
        } catch (SocketTimeoutException e) {
            TCP_TIMES[attempt] = -1;
            Logger.error("uxSDK",
                    "SocketTimeoutException:" + StringUtils.getStackTrace(e));
        } catch (IOException e) {
            TCP_TIMES[attempt] = -2;
            Logger.error("uxSDK",
                    "IOException:" + StringUtils.getStackTrace(e));
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.error("uxSDK",
                            "IOException:" + StringUtils.getStackTrace(e));
                }
            }

        }

    }

}
