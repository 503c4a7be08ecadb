package importer;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.servers.ServersFragment;

/**
 * Imports a config file handed in as a path or a URI string (EXTRA_FILE_PATH) on a worker thread.
 */
public final class FileImportTask implements Runnable {
    public final ServersFragment fragment;
    public final Context context;
    public final String path;
    public final int kind;

    public FileImportTask(ServersFragment fragment, Context context, String path, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        Uri uri = Uri.parse(path);
        // A plain file path has no scheme.
        if (uri.getScheme() == null) uri = Uri.fromFile(new File(path));
        fragment.importConfigFromUri(context, uri);
    }
}
