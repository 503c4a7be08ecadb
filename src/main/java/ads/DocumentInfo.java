/*
 * Reads one metadata row for a content Uri through the ContentResolver, all inside the
 * constructor. It fills the display name, size, relative path and _data path from whichever of
 * those columns the provider returns. Fields for missing columns stay null, and size stays -1.
 */
package ads;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class DocumentInfo {
    public String displayName;
    /**
     * -1 means the size is unknown, kept when the cursor is null, has no row, or has no _size
     * column.
     */
    public long size = -1;
    public String relativePath;
    public String dataPath;

    public DocumentInfo(Context context, Uri uri) {
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToNext()) {
                    int nameIdx = cursor.getColumnIndex("_display_name");
                    if (nameIdx >= 0) this.displayName = cursor.getString(nameIdx);
                    int sizeIdx = cursor.getColumnIndex("_size");
                    if (sizeIdx >= 0) this.size = cursor.getLong(sizeIdx);
                    int mimeIdx = cursor.getColumnIndex("mime_type");
                    // The mime type is read but not stored in any field.
                    if (mimeIdx >= 0) cursor.getString(mimeIdx);
                    int pathIdx = cursor.getColumnIndex("relative_path");
                    if (pathIdx >= 0) this.relativePath = cursor.getString(pathIdx);
                    int dataIdx = cursor.getColumnIndex("_data");
                    if (dataIdx >= 0) this.dataPath = cursor.getString(dataIdx);
                }
            } catch (Throwable t) {
                try {
                    cursor.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
