/*
 * Stand-in for an NTRIP caster (a GNSS correction server on the internet, reached at the host and
 * port of the caster parameters, default "localhost":2101). It listens on this machine's loopback
 * interface and speaks NTRIP rev 1 and rev 2 over plain sockets: "GET /" answers with a fixed
 * source table (mount points RTCM32, of format "RTCM 3" and asking for NMEA, and RTCM23 of network
 * LOCAL); "GET /RTCM32" answers with a stream of RTCM 3 frames (message types 1004, 1006 and 1033,
 * one round every 100 ms; each round one chunk for rev 2) until the client closes the socket; other
 * mount points get the source table. Started with a user, the stream refuses other credentials with
 * 401.
 */
package stubs.ntrip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class NtripCasterStandIn implements AutoCloseable {

    /** Message types sent in each round of the correction stream. */
    public static final int[] MESSAGE_TYPES = {1004, 1006, 1033};

    /** Source table served on "GET /". */
    public static final String SOURCE_TABLE =
            "CAS;localhost;2101;Local caster;Local;0;CZE;50.08;14.42;0.0.0.0;0;none\r\n"
            + "NET;LOCAL;Local;B;N;none;none;none;none\r\n"
            + "STR;RTCM32;Local;RTCM 3;1004(1),1006(10),1033(10);2;GPS+GLO;LOCAL;CZE;50.08;14.42;1;0;stand-in;none;N;N;9600;\r\n"
            + "STR;RTCM23;Local;RTCM 2.3;1(1),3(10);2;GPS;LOCAL;CZE;50.08;14.42;0;0;stand-in;none;B;N;4800;\r\n"
            + "ENDSOURCETABLE\r\n";

    private final ServerSocket server;
    private final String user;
    private final String password;
    private final Thread acceptor;

    private NtripCasterStandIn(ServerSocket server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.acceptor = new Thread(this::acceptLoop, "ntrip-caster-stand-in");
        this.acceptor.setDaemon(true);
        this.acceptor.start();
    }

    /**
     * Start the stand-in on a free port of the loopback interface; streams are open to anyone.
     */
    public static NtripCasterStandIn start() throws IOException {
        return start(0, null, null);
    }

    /**
     * Start the stand-in on [port] (0 = a free one); with a user, streams need these credentials.
     */
    public static NtripCasterStandIn start(int port, String user, String password) throws IOException {
        ServerSocket socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        return new NtripCasterStandIn(socket, user, password);
    }

    /** Port the stand-in listens on. */
    public int getPort() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "ntrip-caster-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            if (request == null) {
                return;
            }
            boolean rev2 = false;
            String auth = null;
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("ntrip-version:") && lower.contains("2.0")) {
                    rev2 = true;
                } else if (lower.startsWith("authorization:")) {
                    auth = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            String[] parts = request.split(" ");
            String path = parts.length > 1 ? parts[1] : "/";
            OutputStream out = s.getOutputStream();
            if (path.equals("/") || path.isEmpty()) {
                writeSourceTable(out, rev2);
            } else if (path.equals("/RTCM32")) {
                if (user != null && !("Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + password).getBytes(StandardCharsets.UTF_8))).equals(auth)) {
                    out.write(((rev2 ? "HTTP/1.1" : "HTTP/1.0") + " 401 Unauthorized\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    return;
                }
                out.write((rev2 ? "HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\n"
                        + "Content-Type: gnss/data\r\nTransfer-Encoding: chunked\r\n\r\n" : "ICY 200 OK\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                while (!s.isClosed()) {
                    java.io.ByteArrayOutputStream round = new java.io.ByteArrayOutputStream();
                    for (int type : MESSAGE_TYPES) {
                        round.write(rtcm3Frame(type));
                    }
                    byte[] bytes = round.toByteArray();
                    if (rev2) {
                        // rev 2 sends the stream in chunks, a round of the base station a chunk
                        writeChunk(out, bytes, 0, bytes.length);
                    } else {
                        out.write(bytes);
                    }
                    out.flush();
                    Thread.sleep(100);
                }
            } else {
                // unknown mount point: the source table, as casters answer
                writeSourceTable(out, rev2);
            }
        } catch (IOException | InterruptedException e) {
            // client went away
        }
    }

    private static void writeChunk(OutputStream out, byte[] data, int off, int len) throws IOException {
        java.io.ByteArrayOutputStream chunk = new java.io.ByteArrayOutputStream();
        chunk.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        chunk.write(data, off, len);
        chunk.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.write(chunk.toByteArray());
    }

    private static void writeSourceTable(OutputStream out, boolean rev2) throws IOException {
        byte[] body = SOURCE_TABLE.getBytes(StandardCharsets.ISO_8859_1);
        String head = (rev2 ? "HTTP/1.1 200 OK\r\nNtrip-Version: Ntrip/2.0\r\n" : "SOURCETABLE 200 OK\r\n")
                + "Server: NTRIP caster stand-in\r\nContent-Type: " + (rev2 ? "gnss/sourcetable" : "text/plain")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * One RTCM 3 frame: preamble 0xD3, 10-bit length, payload starting with the 12-bit message
     * type, CRC-24Q.
     */
    public static byte[] rtcm3Frame(int type) {
        int len = 20;
        byte[] frame = new byte[3 + len + 3];
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) ((len >> 8) & 0x03);
        frame[2] = (byte) (len & 0xFF);
        frame[3] = (byte) (type >> 4);
        frame[4] = (byte) ((type & 0x0F) << 4);
        for (int i = 5; i < 3 + len; i++) {
            frame[i] = (byte) i;
        }
        int crc = crc24q(frame, 3 + len);
        frame[3 + len] = (byte) (crc >> 16);
        frame[4 + len] = (byte) (crc >> 8);
        frame[5 + len] = (byte) crc;
        return frame;
    }

    private static int crc24q(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
