package com.evnoren.syna.ui.activity;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Iterator;
import java.util.List;

import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * Appends to builder and never clears it.
 */
public final class TextAppendSuccessListener implements OnSuccessListener {
  public final StringBuilder builder;

  public TextAppendSuccessListener(StringBuilder builder) {
    this.builder = builder;
  }

  @Override
  public void onSuccess(Object visionText) {
    // Each element's raw value is appended followed by a newline; an empty list appends
    // nothing.
    List firstWord = (List)visionText;
    if (firstWord.size() != 0) {
        Iterator blockIterator = firstWord.iterator();
        while (blockIterator.hasNext()) {
          Barcode block = (Barcode) blockIterator.next();
          
          String b = block.getRawValue();
          builder.append(b).append("\n");
        }
    }
  }
}
