/*
 * Holds integer identifiers for four animation resources, set by the static block when the class
 * first initializes; the private constructor blocks instantiation.
 */
package com.oplus.aipaint.chart;

public final class R$anim {
  public static int anim_ease_in;
  
  public static int anim_ease_out;
  
  public static int anim_slide_in_bottom;
  
  public static int anim_slide_out_bottom;
  
  static {
    anim_ease_in = 2130771985;
    anim_ease_out = 2130771986;
    anim_slide_in_bottom = 2130771987;
    anim_slide_out_bottom = 2130771988;
  }
  
  private R$anim() {}
}
