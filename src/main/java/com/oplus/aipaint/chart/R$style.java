/*
 * Holds the integer identifier of one style resource, SegmentButton.
 */
package com.oplus.aipaint.chart;

public final class R$style {
  public static int SegmentButton;
  
  static {
    SegmentButton = 2131886766;
  }
  
  private R$style() {}
}
