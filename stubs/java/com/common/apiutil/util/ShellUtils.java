// Stand-in for the device vendor system SDK com.common.apiutil (vendor, on no public registry): runs a command in the device's shell (/system/bin/sh, or su for root) and returns exit code and output. Where there is no device shell (this JVM host) or no su, the command is not run and the result is -1 with the reason in errorMsg, so no device command (reboot, ip link …) reaches the host; only the device's `ping -c 1 -W SECONDS ADDRESS` is answered, from a reachability check of that address on this machine (0 when it answers, else 1, as ping exits).
package com.common.apiutil.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellUtils {
    private static final String DEVICE_SHELL = "/system/bin/sh";
    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su"};
    private static final Pattern PING = Pattern.compile("ping -c 1 -W (\\d+) (\\S+)");

    protected ShellUtils() {
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        String shell = isRoot ? findSu() : (new File(DEVICE_SHELL).canExecute() ? DEVICE_SHELL : null);
        Matcher ping = PING.matcher(command.trim());
        if (shell == null && ping.matches()) {
            return ping(ping.group(2), Integer.parseInt(ping.group(1)));
        }
        if (shell == null) {
            return new CommandResult(-1, "", isRoot ? "su not found" : "no device shell " + DEVICE_SHELL);
        }
        try {
            Process process = new ProcessBuilder(shell).start();
            try (OutputStream in = process.getOutputStream()) {
                in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            }
            String out = read(process.getInputStream());
            String err = read(process.getErrorStream());
            return new CommandResult(process.waitFor(), out, err);
        } catch (IOException e) {
            return new CommandResult(-1, "", String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new CommandResult(-1, "", "interrupted");
        }
    }

    private static CommandResult ping(String address, int seconds) {
        try {
            boolean reached = InetAddress.getByName(address).isReachable(seconds * 1000);
            return reached ? new CommandResult(0, "1 packets transmitted, 1 received, 0% packet loss", "")
                    : new CommandResult(1, "", "1 packets transmitted, 0 received, 100% packet loss");
        } catch (IOException e) {
            return new CommandResult(2, "", "ping: " + address + ": " + e.getMessage());
        }
    }

    private static String findSu() {
        if (!new File(DEVICE_SHELL).canExecute()) {
            return null;
        }
        for (String path : SU_PATHS) {
            if (new File(path).canExecute()) return path;
        }
        return null;
    }

    private static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8").trim();
    }
}
