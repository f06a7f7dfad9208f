/*
 * Runs the system ping command four times against a host through a child sh process and returns
 * everything it printed. Output is read only after the shell exits: standard output comes first
 * with its line breaks, and standard error is appended at the end. All streams are closed and the
 * process destroyed whatever happens, and rejected hosts give null instead of a string.
 */
package com.cn21.ued.apm.diagnose;

import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.util.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingTool {


    /**
     * Pings the host four times through a shell and returns its output.
     */
    public static String ping(String host) {
        String ping = null;
        StringBuilder result = new StringBuilder();
        Process process = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder error = null;
        BufferedReader errorReader = null;
        // A null or empty host returns null rather than an empty string, as does a host failing
        // the pattern below.
        if (host == null || "".equals(host)) {
            return ping;
        }
        // the host goes into a shell command line, so only plain host names and addresses pass
        if (!host.matches("[A-Za-z0-9][A-Za-z0-9.:\\-]*")) {
            return ping;
        }
        try {
            // The command is written to the shell's stdin followed by exit, so the shell ends once
            // ping finishes and waitFor() returns.
            process = Runtime.getRuntime().exec("sh");
            dataOutputStream = new DataOutputStream(
                    process.getOutputStream());
            dataOutputStream
                    .write(("ping -c 4 " + host).getBytes());
            dataOutputStream.writeBytes("\n");
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();
            // error is created only after waitFor() returns. If an exception comes earlier it
            // stays null, and nothing from stderr is appended.
            error = new StringBuilder();

            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "utf-8"));
            errorReader = new BufferedReader(new InputStreamReader(
                    process.getErrorStream(), "utf-8"));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append("\n");
            }
            // Error lines are joined with no separator, unlike output lines, which each get a
            // newline.
            while ((line = errorReader.readLine()) != null) {
                error.append(line);
            }

        } catch (IOException e) {
            Logger.error("uxSDK",
                    "IOException:" + StringUtils.getStackTrace(e));
        } catch (InterruptedException e) {
            Logger.error("uxSDK",
                    "InterruptedException:" + StringUtils.getStackTrace(e));
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                Logger.error("uxSDK",
                        "IOException:" + StringUtils.getStackTrace(e));
            }
            if (process != null) {
                process.destroy();
            }
        }
        // After an IOException or an interrupt, the partial result, possibly empty, is still
        // returned rather than null.
        if (error != null) {
            result.append(error);
        }

        Logger.info("uxSDK", host + " ping  detection complete");
        ping = result.toString();
        return ping;
    }

}
