// Stand-in helpers for the zalvatro natives (Go side): stream relays, a SOCKS5 server and client,
// and "host:port" parsing as Go's net package writes and reads addresses.
package standin.zalvatro;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class Net {
    private Net() {
    }

    /** One end of a proxied connection: its two streams and what closes them. */
    public static final class Conn implements Closeable {
        public final InputStream in;
        public final OutputStream out;
        private final Closeable closer;

        public Conn(InputStream in, OutputStream out, Closeable closer) {
            this.in = in;
            this.out = out;
            this.closer = closer;
        }

        public static Conn of(Socket socket) throws IOException {
            return new Conn(socket.getInputStream(), socket.getOutputStream(), socket);
        }

        @Override
        public void close() {
            Net.close(closer);
        }
    }

    /** Closes what is there; a failure to close leaves nothing to do. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Opens a connection to host:port the way a proxy's outbound does. */
    public interface Dialer {
        Conn dial(String host, int port) throws Exception;
    }

    public static final Dialer DIRECT = (host, port) -> {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 10000);
        return Conn.of(socket);
    };

    /** "host:port", "[v6]:port" or ":port"; an empty host means every interface. */
    public static InetSocketAddress parse(String addr) {
        int colon = addr.lastIndexOf(':');
        String host = colon < 0 ? addr : addr.substring(0, colon);
        int port = colon < 0 ? 0 : Integer.parseInt(addr.substring(colon + 1));
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        return host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
    }

    /** The JSON config a native takes; malformed JSON fails as the Go side's error does. */
    public static JSONObject config(String json, String what) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid " + what + ": " + e.getMessage());
        }
    }

    public static String format(InetAddress address, int port) {
        String host = address.getHostAddress();
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }

    public static String format(ServerSocket server) {
        return format(server.getInetAddress(), server.getLocalPort());
    }

    public static ServerSocket listen(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host == null || host.isEmpty() ? "127.0.0.1" : host, port));
        return server;
    }

    /** Listens where a config's listenAddr ({"address", "port"}) says; without one, on any loopback port. */
    public static ServerSocket listen(JSONObject listenAddr) throws IOException {
        return listenAddr == null ? listen("127.0.0.1", 0) : listen(listenAddr.optString("address"), listenAddr.optInt("port"));
    }

    /** Accepts on its own thread and hands each client to handler on another. */
    public static void serve(ServerSocket server, String name, ClientHandler handler) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    return;
                }
                new Thread(() -> {
                    try {
                        handler.handle(client);
                    } catch (Exception ignored) {
                    } finally {
                        close(client);
                    }
                }, name + "-conn").start();
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public interface ClientHandler {
        void handle(Socket client) throws Exception;
    }

    /** Copies both ways until either side ends, then closes both. */
    public static void relay(Conn a, Conn b) {
        Thread up = new Thread(() -> pump(a.in, b.out, a, b), "relay");
        up.setDaemon(true);
        up.start();
        pump(b.in, a.out, a, b);
        try {
            up.join(1000);
        } catch (InterruptedException ignored) {
        }
    }

    private static void pump(InputStream in, OutputStream out, Conn a, Conn b) {
        byte[] buf = new byte[16384];
        try {
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            a.close();
            b.close();
        }
    }

    /** Serves one SOCKS5 client (no auth, CONNECT only) through dialer. */
    public static void socks5(Socket client, Dialer dialer) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        if (in.readUnsignedByte() != 5) {
            return;
        }
        in.skipNBytes(in.readUnsignedByte());
        out.write(new byte[]{5, 0});
        in.readUnsignedByte();
        int cmd = in.readUnsignedByte();
        in.readUnsignedByte();
        String host = readSocksHost(in);
        int port = in.readUnsignedShort();
        if (cmd != 1) {
            out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
            return;
        }
        Conn upstream;
        try {
            upstream = dialer.dial(host, port);
        } catch (Exception e) {
            out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
            return;
        }
        out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
        relay(Conn.of(client), upstream);
    }

    private static String readSocksHost(DataInputStream in) throws IOException {
        int atyp = in.readUnsignedByte();
        if (atyp == 3) {
            return new String(in.readNBytes(in.readUnsignedByte()), StandardCharsets.US_ASCII);
        }
        return InetAddress.getByAddress(in.readNBytes(atyp == 4 ? 16 : 4)).getHostAddress();
    }

    /** A dialer that goes through the SOCKS5 server at socksAddr. */
    public static Dialer viaSocks5(String socksAddr) {
        return (host, port) -> {
            InetSocketAddress proxy = parse(socksAddr);
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(proxy.getAddress() == null || proxy.getAddress().isAnyLocalAddress()
                    ? InetAddress.getLoopbackAddress() : proxy.getAddress(), proxy.getPort()), 10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{5, 1, 0});
            if (in.readUnsignedByte() != 5 || in.readUnsignedByte() != 0) {
                socket.close();
                throw new IOException("socks: no acceptable method");
            }
            byte[] name = host.getBytes(StandardCharsets.US_ASCII);
            out.write(new byte[]{5, 1, 0, 3, (byte) name.length});
            out.write(name);
            out.write(new byte[]{(byte) (port >> 8), (byte) port});
            in.readUnsignedByte();
            int rep = in.readUnsignedByte();
            in.readUnsignedByte();
            readSocksHost(in);
            in.readUnsignedShort();
            if (rep != 0) {
                socket.close();
                throw new IOException("socks: connect failed (" + rep + ")");
            }
            return Conn.of(socket);
        };
    }

    /** Reads one CRLF-terminated line byte by byte, so nothing past it is consumed. */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        if (c < 0 && line.length() == 0) {
            throw new IOException("EOF");
        }
        return line.toString();
    }
}
