/*
 * Holds integer identifiers for ten layout resources, assigned in the static block at class
 * initialization; values of this kind are what LayoutInflater.inflate and setContentView take.
 */
package com.oplus.aipaint.chart;

public final class R$layout {
  public static int activity_chart;
  
  /**
   * chart_bottom and panel_bottom also exist in R$id with other values; pass these only where a
   * layout is expected.
   */
  public static int chart_bottom;
  
  public static int fragment_chart;
  
  public static int fragment_chart_data_edit;
  
  public static int fragment_chart_data_edit_bottom_container;
  
  public static int fragment_chart_data_edit_new;
  
  public static int fragment_chart_style_edit;
  
  public static int item_category;
  
  public static int item_chart_color;
  
  public static int panel_bottom;
  
  static {
    activity_chart = 2131492892;
    chart_bottom = 2131492901;
    fragment_chart = 2131493074;
    fragment_chart_data_edit = 2131493075;
    fragment_chart_data_edit_bottom_container = 2131493076;
    fragment_chart_data_edit_new = 2131493077;
    fragment_chart_style_edit = 2131493078;
    item_category = 2131493087;
    item_chart_color = 2131493088;
    panel_bottom = 2131493160;
  }
  
  private R$layout() {}
}
