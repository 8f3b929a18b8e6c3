/*
 * Attribute sets for custom views. Each int[] lists attribute ids for
 * Context.obtainStyledAttributes, and each int field gives one attribute's position in that array,
 * which is the index read from the returned TypedArray. Every array here is in ascending order,
 * and the index constants follow it.
 */
package com.oplus.aipaint.base;

public final class R$styleable {
  /**
   * BlurBgButton_blurRadius is 2, and BlurBgButton[2] is 0x7f0400a9, the value of
   * R$attr.blurRadius.
   */
  public static int[] BlurBgButton = new int[] { 0x7f0400a7, 0x7f0400a8, 0x7f0400a9, 0x7f040524, 0x7f0406cc };

  public static int BlurBgButton_blurBackground = 0;

  public static int BlurBgButton_blurPressBackground = 1;

  public static int BlurBgButton_blurRadius = 2;

  public static int BlurBgButton_iconRes = 3;

  public static int BlurBgButton_outlineRadius = 4;

  /**
   * The first three ids carry the platform's package byte 0x01 and sort ahead of the app's
   * 0x7f040758, which is R$attr.settingGroupIds at index 3.
   */
  public static int[] DomesticMenu = new int[] { 0x1010024, 0x10100b2, 0x10101f8, 0x7f040758 };

  public static int DomesticMenu_android_entries = 1;

  public static int DomesticMenu_android_entryValues = 2;

  public static int DomesticMenu_android_value = 0;

  public static int DomesticMenu_settingGroupIds = 3;

  public static int[] ScaleImageView = new int[] { 0x7f040413 };

  public static int ScaleImageView_customType = 0;

  /**
   * Ordered as endColor, midColor, scanAlpha, scanDuration, scanRadius, scanSlope, startColor,
   * which matches ScanningView_endColor = 0 through ScanningView_startColor = 6.
   */
  public static int[] ScanningView = new int[] {
          0x7f040474, 0x7f04065f,
          0x7f04073a, 0x7f04073b,
          0x7f04073c, 0x7f04073d,
          0x7f040799
  };

  public static int ScanningView_endColor = 0;

  public static int ScanningView_midColor = 1;

  public static int ScanningView_scanAlpha = 2;

  public static int ScanningView_scanDuration = 3;

  public static int ScanningView_scanRadius = 4;

  public static int ScanningView_scanSlope = 5;

  public static int ScanningView_startColor = 6;

  public static int[] SmoothGradientView = new int[] { 0x7f0400a5, 0x7f040473, 0x7f040891 };

  public static int SmoothGradientView_bgColor = 0;

  public static int SmoothGradientView_endAlpha = 1;

  public static int SmoothGradientView_topToBottom = 2;

  private R$styleable() {}
}
