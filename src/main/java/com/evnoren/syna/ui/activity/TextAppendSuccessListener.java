/*
 * Collects the raw text of each barcode from a successful scan into a StringBuilder, one value per
 * line, to be read later.
 */
package com.evnoren.syna.ui.activity;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Iterator;
import java.util.List;

import com.google.mlkit.vision.barcode.common.Barcode;

public final class TextAppendSuccessListener implements OnSuccessListener {
  public final StringBuilder builder;

  public TextAppendSuccessListener(StringBuilder builder) {
    this.builder = builder;
  }

  @Override
  public void onSuccess(Object result) {
    // Each element's raw value is appended followed by a newline; an empty list appends
    // nothing.
    List barcodes = (List)result;
    if (barcodes.size() != 0) {
        Iterator iterator = barcodes.iterator();
        while (iterator.hasNext()) {
          Barcode barcode = (Barcode) iterator.next();
          builder.append(barcode.getRawValue()).append("\n");
        }
    }
  }
}
