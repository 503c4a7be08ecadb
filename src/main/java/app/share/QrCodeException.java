/*
 * Checked error for a failed QR encoding, wrapping the encoder's cause.
 */
package app.share;

public final class QrCodeException extends Exception {
    public QrCodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
