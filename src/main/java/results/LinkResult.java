package results;

import android.graphics.Bitmap;

/**
 * What a share task produced: the link, its QR code, or the error that stopped it.
 */
public final class LinkResult {
    public String link;
    public Bitmap qrBitmap;
    public Exception error;
}
