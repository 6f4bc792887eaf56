package com.obtara.easylive.netdiag;

import com.obtara.easylive.netdiag.localdns.DnsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 诊断网络: resolves the host, then pings it, on a background thread. Every line of output goes to
 * the OnLogListener as it comes; the summary line goes to the callback at the end.
 */
public class NetDiagnosis implements NetDiagMarker {

    public interface Callback {
        void complete(String result);
    }

    private static final int TIMEOUT_MS = 1000;

    /**
     * @param host  host name or IP address
     * @param count number of echo requests
     */
    public static void diagnose(final String host, final int count, final OnLogListener logger, final Callback callback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    InetAddress address = resolve(host, logger);
                    result = ping(address, count, logger);
                } catch (IOException e) {
                    result = e.getMessage();
                    log(logger, result);
                }
                if (callback != null) {
                    callback.complete(result);
                }
            }
        }, "NetDiagnosis");
        worker.setDaemon(true);
        worker.start();
    }

    private static InetAddress resolve(String host, OnLogListener logger) throws DnsException {
        long start = System.currentTimeMillis();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host.trim());
            StringBuilder sb = new StringBuilder("DNS ").append(host).append(':');
            for (InetAddress address : addresses) {
                sb.append(' ').append(address.getHostAddress());
            }
            sb.append(" (").append(System.currentTimeMillis() - start).append("ms)");
            log(logger, sb.toString());
            return addresses[0];
        } catch (UnknownHostException e) {
            throw new DnsException("DNS failed", host);
        }
    }

    /** The system ping where there is one, else reachability probes with the same count. */
    private static String ping(InetAddress address, int count, OnLogListener logger) {
        String ip = address.getHostAddress();
        try {
            Process process = new ProcessBuilder("ping", "-n", "-c", String.valueOf(count), "-i", "0.2", "-W", "1", ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String last = "";
            try {
                while ((line = reader.readLine()) != null) {
                    log(logger, line);
                    if (line.length() > 0) {
                        last = line;
                    }
                }
            } finally {
                reader.close();
            }
            process.waitFor();
            return last;
        } catch (IOException e) {
            return probe(address, count, logger);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "interrupted";
        }
    }

    private static String probe(InetAddress address, int count, OnLogListener logger) {
        int received = 0;
        long totalMs = 0;
        for (int i = 0; i < count; i++) {
            long start = System.currentTimeMillis();
            boolean reachable;
            try {
                reachable = address.isReachable(TIMEOUT_MS);
            } catch (IOException e) {
                reachable = false;
            }
            long took = System.currentTimeMillis() - start;
            if (reachable) {
                received++;
                totalMs += took;
                log(logger, "from " + address.getHostAddress() + ": seq=" + i + " time=" + took + "ms");
            } else {
                log(logger, "from " + address.getHostAddress() + ": seq=" + i + " timeout");
            }
        }
        String summary = count + " sent, " + received + " received, "
                + (count > 0 ? (count - received) * 100 / count : 0) + "% loss"
                + (received > 0 ? ", avg " + totalMs / received + "ms" : "");
        log(logger, summary);
        return summary;
    }

    private static void log(OnLogListener logger, String message) {
        if (logger != null) {
            logger.onLog(message);
        }
    }
}
