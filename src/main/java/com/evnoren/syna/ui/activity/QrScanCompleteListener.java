/*
 * Completes a barcode scan. When the scanning task finishes, the listener closes the scanner and
 * passes the text gathered in the StringBuilder to the scanner activity. It then either finishes
 * the activity or shows a not-found toast.
 */
package com.evnoren.syna.ui.activity;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import util.ToastHelper;

public final class QrScanCompleteListener implements OnCompleteListener<List<Barcode>> {
  public final BarcodeScanner scanner;
  /**
   * Read only at completion; whatever has been appended to it by then is what handleResult
   * receives.
   */
  public final StringBuilder builder;
  public final Context context;
  public final QrCodeScannerActivity.ScanAnalyzer owner;

  public QrScanCompleteListener(QrCodeScannerActivity.ScanAnalyzer owner, BarcodeScanner scanner, StringBuilder builder,
                                Context context) {
    this.scanner = scanner;
    this.builder = builder;
    this.context = context;
    this.owner = owner;
  }

  @Override
  public void onComplete(Task<List<Barcode>> task) {
    // The scanner is closed on every completion, whether the task succeeded or failed, and before
    // the result is checked.
    scanner.close();
    final QrCodeScannerActivity activity = owner.activity;
    // A true handleResult finishes the activity; otherwise the "not found" text is shown.
    if (activity.handleResult(this.builder.toString())) {
        activity.finish();
      } else {
        ToastHelper.show(context, "QR code not found");
      }
  }
}
