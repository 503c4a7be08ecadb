package com.evnoren.syna.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An exported config file (.nm): the JSON of a ConfigResult. Opened on a path or URI, it is read
 * with parse(); an instance that was not parsed writes its configResult there when closed.
 */
public class MainJSON implements AutoCloseable {

    private final Context context;

    private final String path;

    private boolean parsed;

    public ConfigResult configResult = new ConfigResult();

    public MainJSON(Context context, String path) {
        this.context = context.getApplicationContext();
        this.path = path;
    }

    /**
     * Reads the file; an unreadable file gives a result of type -1.
     */
    public ConfigResult parse() {
        parsed = true;
        try (InputStream in = openInput()) {
            ConfigResult result = new Gson().fromJson(new String(readAll(in), StandardCharsets.UTF_8), ConfigResult.class);
            configResult = result == null ? new ConfigResult() : result;
        } catch (Exception e) {
            configResult = new ConfigResult();
            configResult.invalid = true;
        }
        return configResult;
    }

    /**
     * Locks the config to the given hardware IDs, one per line.
     */
    public void attachFile(String hwid) {
        configResult.hwid = hwid;
    }

    public void setShareFlag(boolean shareFlag) {
        configResult.shareFlag = shareFlag;
    }

    @Override
    public void close() throws IOException {
        if (parsed) {
            return;
        }
        try (OutputStream out = openOutput()) {
            out.write(new Gson().toJson(configResult).getBytes(StandardCharsets.UTF_8));
        }
    }

    private InputStream openInput() throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return new FileInputStream(path);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Unable to open " + path);
        }
        return in;
    }

    private OutputStream openOutput() throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return new FileOutputStream(path);
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
        if (out == null) {
            throw new IOException("Unable to write " + path);
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /**
     * Exports go to Download/<app name>/.
     */
    private static String exportFolder(Context context) {
        return Environment.DIRECTORY_DOWNLOADS + "/" + context.getString(R.string.app_name) + "/";
    }

    private static Uri findExport(Context context, String name) {
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[]{name, exportFolder(context)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static File exportFile(Context context, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(exportFolder(context)), name);
    }

    /**
     * Whether an export of this file name exists already.
     */
    public static boolean exists(Context context, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return findExport(context, name) != null;
        }
        return exportFile(context, name).exists();
    }

    /**
     * Where an export of this file name is written: the existing one, or a new entry.
     */
    public static String resolvePath(Context context, String name) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = findExport(context, name);
            if (uri == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, exportFolder(context));
                ContentResolver resolver = context.getContentResolver();
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            }
            if (uri == null) {
                throw new IOException("Unable to create " + name);
            }
            return uri.toString();
        }
        File file = exportFile(context, name);
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Unable to create " + folder);
        }
        return file.getAbsolutePath();
    }

    /**
     * An SSH config (sshProfiles set, with its proxy chain, payload, SNI and response rule) or a
     * list of common profiles.
     */
    public static class ConfigResult implements AutoCloseable {
        public int versionCode;
        public ArrayList<SshModel> sshProfiles;
        public int sshIndex;
        public ArrayList<ProxyModel> proxyProfiles;
        public int proxyIndex;
        public List<V2RayModel> commonProfiles;
        public String expire;
        public String note;
        public boolean preventWifi;
        public boolean preventRoot;
        public boolean shareFlag;
        /**
         * Hardware IDs the config is locked to, one per line.
         */
        public String hwid;
        public Control ctrl = new Control();
        public ResponseRule rr = new ResponseRule();
        public LockedValue payload = new LockedValue();
        public LockedValue sni = new LockedValue();

        transient boolean invalid;

        /**
         * -1 when unreadable, 1 for an SSH config, 0 for common profiles.
         */
        public int getType() {
            if (invalid) {
                return -1;
            }
            if (sshProfiles != null) {
                return 1;
            }
            return commonProfiles != null ? 0 : -1;
        }

        @Override
        public void close() {
        }
    }

    public static class Control {
        public boolean useHttp;
        public boolean useTls;
        public boolean flagA;
        public boolean flagB;
        public boolean flagC;
    }

    /**
     * The response rule: the choice index (ResponseDialog's radio index), the manual response,
     * where it is placed, and whether the rule is locked on import.
     */
    public static class ResponseRule {
        public int index = 1;
        public String manual;
        public String placement;
        public boolean locked;
    }

    public static class LockedValue {
        public String value;
        public boolean locked;
    }
}
