// Stand-in for libtun2socks.so (tun2socks, native): takes the same arguments, listens on
// --sock-path for the tun descriptor message, reports what it would forward, and runs until it is
// destroyed or its parent's pipe closes. It moves no packets.
package standin.tun;

import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class Tun2socksMain {
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
                options.put(args[i].substring(2), flag ? "" : args[++i]);
            }
        }
        String sockPath = options.get("sock-path");
        if (sockPath == null || !options.containsKey("socks-server-addr")) {
            System.out.println("tun2socks: --sock-path and --socks-server-addr are required");
            System.exit(1);
        }
        Path path = UnixPaths.usable(sockPath);
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        System.out.println("tun2socks stand-in: socks " + options.get("socks-server-addr") + ", mtu " + options.get("tunmtu")
                + (options.containsKey("enable-udprelay") ? ", udp relay" : ", udpgw " + options.get("udpgw-remote-server-addr"))
                + (options.containsKey("dnsgw") ? ", dnsgw " + options.get("dnsgw") : ""));
        System.out.flush();
        Thread receiver = new Thread(() -> {
            try (SocketChannel client = server.accept(); InputStream in = Channels.newInputStream(client)) {
                System.out.println(in.read() >= 0 ? "tun2socks stand-in: tun descriptor message received" : "tun2socks stand-in: empty message");
                System.out.flush();
            } catch (Exception e) {
                System.out.println("tun2socks stand-in: " + e);
            }
        });
        receiver.setDaemon(true);
        receiver.start();
        // The parent holds our stdin: when it goes away, so do we.
        while (System.in.read() >= 0) {
        }
        Files.deleteIfExists(path);
        System.exit(0);
    }
}
