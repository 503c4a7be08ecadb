package com.evnoren.syna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's media store for tests (authority "media"): images and downloads kept as files in a
 * temporary folder, with the columns the app reads.
 */
public final class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_display_name", "relative_path", "_size", "mime_type"};
    private final List<Object[]> rows = new ArrayList<>();
    private File dir;

    @Override
    public boolean onCreate() {
        try {
            dir = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Adds an image to the gallery; returns its content URI. */
    public Uri addImage(File png) throws IOException {
        Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Files.copy(png.toPath(), file(ContentUris.parseId(uri)).toPath());
        return uri;
    }

    private File file(long id) {
        return new File(dir, String.valueOf(id));
    }

    private boolean images(Uri uri) {
        return uri.getPath().contains("/images/");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new Object[]{id, values.getAsString("_display_name"), values.getAsString("relative_path"), 0L,
                images(uri) ? "image/png" : values.getAsString("mime_type")});
        Uri item = ContentUris.withAppendedId(uri, id);
        // Streams go straight to the file (a ParcelFileDescriptor needs JDK internals here).
        File file = file(id);
        ShadowContentResolver resolver = Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStreamSupplier(item, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        resolver.registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String last = uri.getLastPathSegment();
        for (Object[] row : rows) {
            long id = (Long) row[0];
            boolean match = last.matches("\\d+") ? Long.parseLong(last) == id
                    : images(uri) == "image/png".equals(row[4])
                    && (args == null || (args[0].equals(row[1]) && args[1].equals(row[2])));
            if (!match) continue;
            row[3] = file(id).length();
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[java.util.Arrays.asList(COLUMNS).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
