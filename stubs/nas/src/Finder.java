package nasstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Answers the app's LAN search on 127.0.0.1 and the UDP port of the udpPort setting (0 = a free
 * port). Packet layout, as the app's finder reads it (UDPBaseControl, SearchController): bytes
 * 0-5 the MAC, bytes 6-7 "Cl" in a query and "Se" in an answer, bytes 8-9 the command id
 * (big-endian, 1 = discover), then tags from byte 10, each a 2-byte tag number, a 2-byte length
 * and the value (numbers as 4-byte big-endian ints, text as UTF-8). Tags sent: 1 server name,
 * 2 firmware version, 3 MAC list (6 bytes each), 32 configured, 40 model, 41 internal model,
 * 73 display model, 53 system port, 257/258/259 web / secure web / secure admin enabled,
 * 261/262/263 web / secure web / secure system port.
 */
final class Finder {
    private final NasStandIn nas;
    private final DatagramSocket socket;

    Finder(NasStandIn nas, int port) throws SocketException {
        this.nas = nas;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "nas-stand-in-finder");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                if (p.getLength() >= 10 && buf[6] == 'C' && buf[7] == 'l' && ((buf[8] & 0xff) << 8 | (buf[9] & 0xff)) == 1) {
                    byte[] answer = answer();
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    byte[] mac() {
        String c = (nas.lib.cuid() + "0000000000").substring(0, 10);
        byte[] m = new byte[6];
        m[0] = 0x02;
        for (int i = 1; i < 6; i++) {
            m[i] = (byte) Integer.parseInt(c.substring(2 * i - 2, 2 * i), 16);
        }
        return m;
    }

    private byte[] answer() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(mac());
        out.write(new byte[] {'S', 'e'});
        out.writeShort(1);
        text(out, 1, nas.setting("hostname", "nas-standin"));
        text(out, 2, nas.setting("firmware", "5.1.0"));
        out.writeShort(3);
        out.writeShort(6);
        out.write(mac());
        number(out, 32, 1);
        text(out, 40, nas.setting("model", "NAS-STANDIN"));
        text(out, 41, nas.setting("model", "NAS-STANDIN"));
        text(out, 73, nas.setting("displayModel", "NAS Stand-in"));
        number(out, 53, nas.port());
        number(out, 257, 0);
        number(out, 258, 0);
        number(out, 259, 0);
        number(out, 261, 0);
        number(out, 262, 0);
        number(out, 263, 0);
        return bytes.toByteArray();
    }

    private static void text(DataOutputStream out, int tag, String value) throws IOException {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(tag);
        out.writeShort(b.length);
        out.write(b);
    }

    private static void number(DataOutputStream out, int tag, int value) throws IOException {
        out.writeShort(tag);
        out.writeShort(4);
        out.writeInt(value);
    }
}
