// Stand-in for TrueTime (com.instacart.library:truetime-android, not served): one SNTP query (RFC 4330) to the NTP host.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final TrueTime INSTANCE = new TrueTime();
    private static volatile Long offset;
    private String ntpHost = "1.us.pool.ntp.org";

    public static TrueTime build() {
        return INSTANCE;
    }

    /** "host" or "host:port" (port 123 by default). */
    public TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public void initialize() throws IOException {
        String host = ntpHost;
        int port = 123, i = host.lastIndexOf(':');
        if (i > 0) {
            port = Integer.parseInt(host.substring(i + 1));
            host = host.substring(0, i);
        }
        byte[] b = new byte[48];
        b[0] = 0x1B; // LI 0, version 3, mode 3 (client)
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(30000);
            socket.connect(InetAddress.getByName(host), port); // a closed port fails fast
            DatagramPacket packet = new DatagramPacket(b, 48);
            long t1 = System.currentTimeMillis();
            write(b, 40, t1);
            socket.send(packet);
            socket.receive(packet);
            long t4 = System.currentTimeMillis();
            // Only length and mode are checked, whereas TrueTime also rejects a reply by its leap
            // indicator, stratum, root delay and root dispersion.
            if (packet.getLength() < 48 || (b[0] & 7) != 4) throw new IOException("bad SNTP reply");
            offset = ((read(b, 32) - t1) + (read(b, 40) - t4)) / 2;
        }
    }

    public static Date now() {
        if (offset == null) throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        return new Date(System.currentTimeMillis() + offset);
    }

    private static final long EPOCH_1900 = 2208988800L;

    private static void write(byte[] b, int at, long ms) {
        long v = ((ms / 1000 + EPOCH_1900) << 32) | ((ms % 1000) << 32) / 1000;
        for (int i = 7; i >= 0; i--, v >>>= 8) b[at + i] = (byte) v;
    }

    private static long read(byte[] b, int at) {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (b[at + i] & 0xFF);
        return ((v >>> 32) - EPOCH_1900) * 1000 + ((v & 0xFFFFFFFFL) * 1000 + (1L << 31) >>> 32);
    }
}
