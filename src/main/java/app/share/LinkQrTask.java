/*
 * Builds the share link and its QR image for one chip selection on a worker thread. It then posts
 * a LinkResult back to the main thread, where QrShareDialog.applyResult shows it. The owner's
 * model type decides which link method runs, and fullLink passes on whether the f59 chip was
 * selected. Errors are stored in the result rather than thrown, and the post sits in finally, so
 * every run reports back.
 */
package app.share;

import results.LinkResult;

import android.content.Context;
import android.os.Handler;

import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.V2RayModel;

public final class LinkQrTask implements Runnable {
    public final Context context;
    public final int size;
    public final boolean fullLink;
    public final ResultCallback callback;
    public final QrShareDialog<?> owner;

    public LinkQrTask(QrShareDialog<?> owner, boolean fullLink, Context context, int size, ResultCallback callback) {
        this.owner = owner;
        this.fullLink = fullLink;
        this.context = context;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        Handler handler = owner.mainHandler;

        try {
            // Waits half a second before working; an interrupt only ends the wait early.
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }

        LinkResult result = new LinkResult();

        try {
            String link = null;

            if (owner.model instanceof ProxyModel) {
                link = ((ProxyModel) owner.model).toLink(fullLink);
            } else if (owner.model instanceof V2RayModel) {
                link = ((V2RayModel) owner.model).toShareLink(fullLink);
            }

            // A model that is neither type leaves link null, which is reported as this error.
            if (link == null) {
                throw new Exception("Failed to generate link");
            }

            result.link = link;

            try {
                // size is the image view's height at click time.
                result.qrBitmap = QrShareDialog.createQrBitmapWithLogo(context, size, link);
            } catch (QrCodeException e) {
                // Keep an empty QR code as the image before reporting the error
                result.qrBitmap = QrShareDialog.createQrBitmap(size, " ");
                throw e;
            }

        } catch (Exception e) {
            result.error = e;
        } finally {
            // Passing the callback lets applyResult drop results from selections that have since
            // been replaced.
            handler.post(() -> owner.applyResult(callback, result));
        }
    }
}
