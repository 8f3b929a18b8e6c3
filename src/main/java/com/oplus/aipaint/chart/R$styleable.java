/*
 * Holds the attribute arrays of two views and the position of each attribute within its array, for
 * reading values back from a TypedArray by index.
 */
package com.oplus.aipaint.chart;

public final class R$styleable {
  public static int ColorOptionView_borderWidth = 0;
  
  public static int ColorOptionView_circleDiameter = 1;
  
  public static int ColorOptionView_colorsCount = 2;
  
  public static int ImageTextSegmentButtonLayout_UnSelectedTextColor = 0;
  
  public static int ImageTextSegmentButtonLayout_backgroundRadius = 1;
  
  public static int ImageTextSegmentButtonLayout_enableTextScale = 2;
  
  public static int ImageTextSegmentButtonLayout_indicatorRadius = 3;
  
  public static int ImageTextSegmentButtonLayout_segmentButtonTextSize = 4;
  
  public static int ImageTextSegmentButtonLayout_selectedTextColor = 5;
  
  /**
   * Entry i must be the attribute whose index constant is i: 2130968748 is R$attr.borderWidth at
   * index 0, followed by circleDiameter and colorsCount at 1 and 2.
   */
  public static int[] ColorOptionView = new int[] { 2130968748, 2130968885, 2130968988 };
  
  public static int[] ImageTextSegmentButtonLayout;
  
  static {
    // Same pairing: position 0 holds R$attr.UnSelectedTextColor, matching
    // ImageTextSegmentButtonLayout_UnSelectedTextColor = 0, through selectedTextColor at 5;
    // reordering the array without the constants misreads attributes.
    ImageTextSegmentButtonLayout = new int[] { 2130968581, 2130968700, 2130969713, 2130969923, 2130970447, 2130970452 };
  }
  
  private R$styleable() {}
}
