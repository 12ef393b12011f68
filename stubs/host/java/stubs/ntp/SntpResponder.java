// Stand-in for the NTP host time.google.com: an SNTP server (RFC 4330) on 127.0.0.1 answering from this machine's clock.
package stubs.ntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpResponder {
    private static final long EPOCH_1900 = 2208988800L;
    private DatagramSocket socket;

    public synchronized SntpResponder start() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final DatagramSocket s = socket;
        Thread t = new Thread(() -> {
            byte[] b = new byte[48];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(b, 48);
                    s.receive(p);
                    long received = System.currentTimeMillis();
                    // Only client-mode requests of 48 bytes or more get a reply, which claims
                    // stratum 1, zero root delay and dispersion, and a reference time equal to the
                    // receive time rather than a last synchronisation.
                    if (p.getLength() < 48 || (b[0] & 7) != 3) continue;
                    b[0] = (byte) ((b[0] & 0x38) | 4); // LI 0, client's version, mode 4 (server)
                    b[1] = 1; // stratum 1
                    b[3] = -20; // precision ~1 µs
                    for (int i = 4; i < 12; i++) b[i] = 0; // root delay, root dispersion
                    System.arraycopy("LOCL".getBytes(), 0, b, 12, 4);
                    System.arraycopy(b, 40, b, 24, 8); // originate = client's transmit
                    write(b, 16, received);
                    write(b, 32, received);
                    write(b, 40, System.currentTimeMillis());
                    s.send(p);
                } catch (IOException e) {
                    // closed by stop(), or a bad packet: the loop condition decides
                }
            }
        }, "SntpResponder");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public synchronized int port() {
        return socket.getLocalPort();
    }

    public synchronized void stop() {
        if (socket != null) socket.close();
    }

    private static void write(byte[] b, int at, long ms) {
        long v = ((ms / 1000 + EPOCH_1900) << 32) | ((ms % 1000) << 32) / 1000;
        for (int i = 7; i >= 0; i--, v >>>= 8) b[at + i] = (byte) v;
    }
}
