// Part of the TUN / tun2socks stand-in: a Unix socket path may hold 107 bytes at most, and
// Robolectric's per-test data folders can be longer. Both ends then reach the socket through a
// short symbolic link to its folder.
package standin.tun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UnixPaths {
    private UnixPaths() {
    }

    public static Path usable(String path) throws IOException {
        Path socket = Path.of(path).toAbsolutePath();
        if (socket.toString().getBytes().length <= 100) {
            return socket;
        }
        Path folder = socket.getParent();
        Path link = Path.of(System.getProperty("java.io.tmpdir"), "t2s-" + Integer.toHexString(folder.toString().hashCode()));
        if (!Files.isSymbolicLink(link)) {
            try {
                Files.createSymbolicLink(link, folder);
            } catch (java.nio.file.FileAlreadyExistsException ignored) {
            }
        }
        return link.resolve(socket.getFileName());
    }
}
