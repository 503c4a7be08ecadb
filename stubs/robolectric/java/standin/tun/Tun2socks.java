// Stand-in for libtun2socks.so (the tun2socks child process): installs a launcher under the app's
// nativeLibraryDir that runs Tun2socksMain in a child JVM.
package standin.tun;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class Tun2socks {
    private Tun2socks() {
    }

    public static synchronized void install(Context context) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(context.getCacheDir().getParentFile(), "lib").getPath();
        }
        File dir = new File(info.nativeLibraryDir);
        File launcher = new File(dir, "libtun2socks.so");
        if (launcher.exists()) {
            return;
        }
        dir.mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String classpath;
        try {
            // The class file's folder (or jar) is the child's class path.
            String url = Tun2socksMain.class.getResource("Tun2socksMain.class").toString();
            String root = url.substring(0, url.length() - "standin/tun/Tun2socksMain.class".length());
            classpath = root.startsWith("jar:")
                    ? new File(new java.net.URI(root.substring(4, root.length() - 2))).getPath()
                    : new File(new java.net.URI(root)).getPath();
        } catch (Exception e) {
            throw new IOException(e);
        }
        try (FileWriter out = new FileWriter(launcher)) {
            out.write("#!/bin/sh\nexec '" + java + "' -Xmx24m -XX:TieredStopAtLevel=1 -cp '" + classpath
                    + "' standin.tun.Tun2socksMain \"$@\"\n");
        }
        launcher.setExecutable(true);
    }
}
