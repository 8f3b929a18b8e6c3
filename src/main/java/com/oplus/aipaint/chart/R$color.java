/*
 * Holds integer identifiers for five color resources, filled in by the static block at class
 * initialization.
 */
package com.oplus.aipaint.chart;

public final class R$color {
  public static int color_option_border_color;
  
  public static int color_option_list_border_color;
  
  public static int export_tips_bg_color;
  
  public static int image_color_segment_button_indicator;
  
  public static int image_segment_button_shadow_color;
  
  static {
    color_option_border_color = 2131099837;
    color_option_list_border_color = 2131099838;
    export_tips_bg_color = 2131101142;
    image_color_segment_button_indicator = 2131101167;
    image_segment_button_shadow_color = 2131101169;
  }
  
  /**
   * Private, so the holder is only read through its static fields and never instantiated.
   */
  private R$color() {}
}
