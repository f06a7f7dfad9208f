/*
 * Traces the path to a host by running the system ping once for each TTL, counting up from 1, and
 * reading its text output. A "From addr" line names the hop that dropped the packet. A "bytes from
 * addr" line means the host itself answered, which ends the trace.
 */
package com.cn21.ued.apm.diagnose;

import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路由跟踪：用 TTL 递增的单次 ping 找出到 host 的每一跳(最多 30 跳)，每跳一行 "序号 地址"。
 */
public class TraceRouteTool {

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
    private static final Pattern REPLY = Pattern.compile("bytes from ([0-9a-fA-F.:]+)");

    /**
     * The first character must be a letter or digit, so the host can never start with '-' and be
     * read as a ping option; null and empty strings are rejected with null.
     */
    public static String traceRoute(String host) {
        // 与 PingTool 相同：只接受普通的主机名与地址
        if (host == null || !host.matches("[A-Za-z0-9][A-Za-z0-9.:\\-]*")) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            // -c 1 sends one packet, -W 1 waits about a second for a reply and -t sets this hop's
            // TTL; passing an array keeps host a single argument.
            String output = run(new String[]{"ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host});
            // When ping cannot be run, the loop stops and the hops found so far are returned.
            if (output == null) {
                break;
            }
            Matcher reply = REPLY.matcher(output);
            if (reply.find()) {
                result.append(ttl).append(' ').append(reply.group(1)).append('\n');
                break;
            }
            Matcher from = FROM.matcher(output);
            // A hop with no "From" line is written as '*'; e.g. ttl 3 with no answer adds "3 *".
            result.append(ttl).append(' ').append(from.find() ? from.group(1) : "*").append('\n');
        }
        return result.toString();
    }

    private static String run(String[] command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            // Only stdout is read; destroy in finally ends the process even when reading fails.
            process.waitFor();
            return sb.toString();
        } catch (Exception e) {
            Logger.error("uxSDK", StringUtils.getStackTrace(e));
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
