/*
 * Holds integer identifiers for five string resources, assigned at class initialization;
 * Context.getString turns one into its text.
 */
package com.oplus.aipaint.chart;

public final class R$string {
  public static int direction_both_side;
  
  public static int direction_fishbone;
  
  public static int direction_horizontal;
  
  public static int direction_type;
  
  public static int direction_vertical;
  
  static {
    direction_both_side = 2131820752;
    direction_fishbone = 2131820753;
    direction_horizontal = 2131820754;
    direction_type = 2131820755;
    direction_vertical = 2131820756;
  }
  
  private R$string() {}
}
