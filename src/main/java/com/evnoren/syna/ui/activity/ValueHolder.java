/*
 * Immutable holder wrapping one object reference that is set at construction.
 */
package com.evnoren.syna.ui.activity;

public final class ValueHolder {
  public final Object value;


  public ValueHolder(Object value) {
    this.value = value;
  }


}
