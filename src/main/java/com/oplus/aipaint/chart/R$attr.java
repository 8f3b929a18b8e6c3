/*
 * Holds integer identifiers for custom view attributes, assigned by the static block when the
 * class initializes.
 */
package com.oplus.aipaint.chart;

/**
 * Not final, so not constant expressions: these fields cannot be switch case labels.
 */
public final class R$attr {
  public static int UnSelectedTextColor;
  
  public static int backgroundRadius;
  
  public static int borderWidth;
  
  public static int circleDiameter;
  
  public static int colorsCount;
  
  public static int enableTextScale;
  
  public static int imageTextSegmentButtonBackground;
  
  public static int imageTextSegmentButtonStyle;
  
  public static int indicatorRadius;
  
  public static int segmentButtonTextSize;
  
  public static int selectedTextColor;
  
  static {
    // Values here reappear literally in the R$styleable arrays; borderWidth, for example, is the
    // first entry of ColorOptionView, so a change here must be matched there.
    UnSelectedTextColor = 2130968581;
    backgroundRadius = 2130968700;
    borderWidth = 2130968748;
    circleDiameter = 2130968885;
    colorsCount = 2130968988;
    enableTextScale = 2130969713;
    imageTextSegmentButtonBackground = 2130969914;
    imageTextSegmentButtonStyle = 2130969915;
    indicatorRadius = 2130969923;
    segmentButtonTextSize = 2130970447;
    selectedTextColor = 2130970452;
  }
  
  private R$attr() {}
}
