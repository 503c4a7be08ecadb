package com.evnoren.syna.ui.activity;

import android.content.Context;

import com.bumptech.glide.manager.e_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.internal.zzh;

import java.util.List;

public final class QrScanCompleteListener implements OnCompleteListener<List<t8.a_2>> {
  public final zzh scanner;
  public final StringBuilder builder;
  public final Context context;
  public final QrCodeScannerActivity.ScanAnalyzer owner;

  public QrScanCompleteListener(QrCodeScannerActivity.ScanAnalyzer owner, zzh scanner, StringBuilder builder,
                                Context context) {
    this.scanner = scanner;
    this.builder = builder;
    this.context = context;
    this.owner = owner;
  }

  @Override
  public void onComplete(Task<List<t8.a_2>> task) {
    // Closes scanner first, whether or not the task succeeded; the check then reads whatever
    // builder holds.
    scanner.close();
    final QrCodeScannerActivity activity = owner.activity;
    // A true handleResult finishes the activity; otherwise the "not found" text goes to e_2.h.
    if (activity.handleResult(this.builder.toString())) {
        activity.finish();
      } else {
        e_2.h(context, "QR code not found");
      }
  }
}
