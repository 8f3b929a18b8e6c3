/*
 * Ids of custom view and theme attributes. The same values appear again inside the R$styleable
 * arrays, where a TypedArray is read by the attribute's position rather than by its id.
 */
package com.oplus.aipaint.base;

public final class R$attr {
  /**
   * In ASCII an uppercase D sorts before every lowercase letter, so this name gets the lowest
   * entry id in the class, 0x7f040002.
   */
  public static int DomesticMenuPreferenceStyle = 0x7f040002;

  public static int bgColor = 0x7f0400a5;

  public static int blurBackground = 0x7f0400a7;

  public static int blurPressBackground = 0x7f0400a8;

  public static int blurRadius = 0x7f0400a9;

  public static int customType = 0x7f040413;

  public static int endAlpha = 0x7f040473;

  public static int endColor = 0x7f040474;

  public static int iconRes = 0x7f040524;

  public static int midColor = 0x7f04065f;

  public static int outlineRadius = 0x7f0406cc;

  public static int scanAlpha = 0x7f04073a;

  public static int scanDuration = 0x7f04073b;

  public static int scanRadius = 0x7f04073c;

  public static int scanSlope = 0x7f04073d;

  public static int settingGroupIds = 0x7f040758;

  public static int startColor = 0x7f040799;

  public static int topToBottom = 0x7f040891;

  private R$attr() {}
}
