/*
 * Runs one network diagnosis per thread and queues the outcome for reporting. run() first claims a
 * slot from a process-wide counter capped at 50. runDiagnose() then picks DnsResolver, PingTool,
 * TraceRouteTool or TcpConnectTool by the type code and hands the text result to uploadResult().
 * uploadResult() builds a NetDiagnose protobuf record from the shared Config values (session, app,
 * channel, device), CPU figures for this process and the converted result, then offers it to
 * Config.reportQueue. Start the task with start() so the work runs off the caller's thread;
 * nothing is queued without a session id and an app context.
 */
package com.cn21.ued.apm.diagnose;

import android.os.Process;

import com.cn21.ued.apm.config.Config;
import com.cn21.ued.apm.protocol.message.NetDiagProtocol;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;
import com.cn21.ued.apm.util.perf.CpuMonitor;
import com.cn21.ued.apm.util.perf.ProcessStats;

public class DiagnoseTask extends Thread {

    private String TAG = "uxSDK";
    private String host = "";
    private int type = -1;
    private int port = -1;
    /**
     * max and number are static, so the cap of 50 diagnoses is shared by every task in the
     * process, not counted per instance.
     */
    private static int max = 50;
    private static int number = 1;

    public DiagnoseTask(String host, int type, int port) {
        this.host = host;
        this.type = type;
        this.port = port;
    }

    @Override
    public void run() {
        int current;
        // The read and the increment happen under the class lock, so two tasks cannot claim the
        // same slot. number stops growing once it passes max: with number at 50 the task runs and
        // number becomes 51, and every later task reads 51, is refused, and leaves number at 51.
        synchronized (DiagnoseTask.class) {
            current = number;
            if (number <= max) {
                number++;
            }
        }
        if (current > max) {
            Logger.debug(TAG, "超出限制了！");
        } else {
            Logger.debug(TAG, "已经使用:" + current + "次");
            runDiagnose();
        }
    }

    /**
     * Synchronized on this task object only, so it does not serialize separate tasks. Type 1 is
     * DNS, 2 is ping, 3 is traceroute and 4 is a TCP connect to port; any other type does nothing
     * and uploads nothing. Exceptions and errors are logged and swallowed, so the thread ends
     * quietly.
     */
    public synchronized void runDiagnose() {
        try {
            switch (type) {
                case 1:
                    Logger.debug(TAG, "开始DNS");
                    String dnsResult = DnsResolver.resolve(host);
                    Logger.debug(TAG, dnsResult);
                    uploadResult(host, type, dnsResult);
                    break;
                case 2:
                    Logger.debug(TAG, "开始PING");
                    String pingResult = PingTool.ping(host);
                    Logger.debug(TAG, pingResult);
                    uploadResult(host, type, pingResult);
                    break;
                case 3:
                    Logger.debug(TAG, "开始TraceRoute");
                    String tracertRoutrResult = TraceRouteTool.traceRoute(host);
                    Logger.debug(TAG, tracertRoutrResult);
                    uploadResult(host, type, tracertRoutrResult);
                    break;
                case 4:
                    Logger.debug(TAG, "开始TCP");
                    String tcpConnectResult = TcpConnectTool.tcpConnect(host, port);
                    Logger.debug(TAG, tcpConnectResult);
                    uploadResult(host, type, tcpConnectResult);
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, StringUtils.getStackTrace(e));
        } catch (Throwable t) {
            Logger.error(TAG, StringUtils.getStackTrace(t));
        }

    }

    /**
     * Returns without queuing when host or result is empty or there is no app context. It logs and
     * returns when there is no session id, since every record carries the session id.
     */
    public void uploadResult(String host, int type, String result) {
        try {
            if ((StringUtils.isEmpty(host) || StringUtils.isEmpty(result))
                    || null == Config.appContext) {
                return;
            }
            if (StringUtils.isEmpty(Config.sessionId)) {
                Logger.info(TAG, "------> session为空，netDiagnose " + "加入队列失效 ！");
                return;
            }
            NetDiagProtocol.NetDiagnose.Builder diagnoseRecord = NetDiagProtocol.NetDiagnose.newBuilder();
            diagnoseRecord
                    .setSessionId(Config.sessionId);

            // The timestamp is taken before the CPU sampling below, so the record's time marks the
            // start of building rather than the end.
            long thisTime = System.currentTimeMillis();
            // Optional fields are set only when they hold a real value; unset protobuf fields keep
            // their defaults.
            if (Config.appId > 0) {
                diagnoseRecord
                        .setAppId(Config.appId);
            }
            if (!StringUtils.isEmpty(Config.channelId)) {
                diagnoseRecord
                        .setChannelId(Config.channelId);
            }
            if (!StringUtils.isEmpty(Config.deviceId)) {
                diagnoseRecord
                        .setDeviceId(Config.deviceId);
            }

            // CPU figures are for this process. Zero or negative readings are treated as
            // unavailable and left out of the record.
            int pid = Process.myPid();
            long cpuTimeUsage = ProcessStats
                    .cpuTimeUsage(Config.appContext);
            if (cpuTimeUsage > 0) {
                diagnoseRecord
                        .setCpuTimeUsage(cpuTimeUsage);
            }
            long threadCpuTimeUsage = ProcessStats.threadCpuTimeUsage(pid, Config.appContext);
            if (threadCpuTimeUsage > 0) {
                diagnoseRecord
                        .setThreadCpuTimeUsage(threadCpuTimeUsage);
            }

            // One sample() call is made before the min and max rates are read from the monitor.
            final CpuMonitor monitor = new CpuMonitor(Config.appContext, pid);
            monitor.sample();
            double minCpuRate = monitor.getMinCpuRate();
            double maxCpuRate = monitor.getMaxCpuRate();
            if (minCpuRate > 0) {
                diagnoseRecord
                        .setMinCpuRate(minCpuRate);
            }

            if (maxCpuRate > 0) {
                diagnoseRecord
                        .setMaxCpuRate(maxCpuRate);
            }

            if (thisTime > 0) {
                diagnoseRecord
                        .setTime(StringUtils.formatTime(thisTime));
            }

            // Only the four type codes handled by runDiagnose are written into the record.
            if (0 < type && type <= 4) {
                diagnoseRecord
                        .setType(type);
            }

            if (!StringUtils.isEmpty(host)) {
                diagnoseRecord
                        .setHost(host);
            }

            // 转换回车符号
            String netRecourd = result;
            // Markers [apmdnt] and [apmt] are rewritten to the two-character texts backslash-n and
            // backslash-t, since the Java literals "\\n" and "\\t" are not control characters. The
            // text is then escaped, and if any stage comes out empty the data field is left unset.
            if (!StringUtils.isEmpty(netRecourd)) {
                String netRecourd_N = StringUtils
                        .replace(netRecourd, "[apmdnt]", "\\n");
                if (!StringUtils.isEmpty(netRecourd_N)) {
                    Logger.debug(TAG, "转换\\n:" + netRecourd_N);
                    String netRecourd_T = StringUtils
                            .replace(netRecourd_N, "[apmt]", "\\t");
                    if (!StringUtils.isEmpty(netRecourd_T)) {
                        Logger.debug(TAG, "转换\\t:" + netRecourd_T);
                        String netdata = StringUtils.escape(
                                netRecourd_T, "");
                        diagnoseRecord.setData(netdata);
                    }
                }
            }


            // The offer and the size read for the log are done while holding the queue's own lock,
            // so they are atomic with respect to other code that synchronizes on the same object.
            synchronized (Config.reportQueue) {
                Config.reportQueue
                        .offer(diagnoseRecord
                                .build());
                Logger.info("Queue", "------> Queue 插入一条 netDiagnose:" + Config.reportQueue.size());
            }
        } catch (Exception e) {
            Logger.error(TAG, StringUtils.getStackTrace(e));
        } catch (Throwable t) {
            Logger.error(TAG, StringUtils.getStackTrace(t));
        }
    }
}
