// Stand-in for android.net.LocalSocket (native AF_UNIX socket) in the filesystem namespace, on the
// JDK's Unix domain sockets. The JDK cannot pass file descriptors, so the descriptors set for
// sending stay here; the byte that carries them still goes out.
package standin.tun;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel channel;
    private FileDescriptor[] descriptorsForSend;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        if (endpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw new IOException("only filesystem local sockets are stood in for");
        }
        channel = SocketChannel.open(UnixDomainSocketAddress.of(UnixPaths.usable(endpoint.getName())));
    }

    @Implementation
    protected void setFileDescriptorsForSend(FileDescriptor[] fds) {
        descriptorsForSend = fds;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (channel == null) {
            throw new IOException("not connected");
        }
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (channel == null) {
            throw new IOException("not connected");
        }
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
