/*
 * Holds integer identifiers for seventeen dimension resources, assigned by the static block when
 * the class initializes; Resources.getDimension or getDimensionPixelSize turns one into a size.
 */
package com.oplus.aipaint.chart;

public final class R$dimen {
  /**
   * Each field is zero until the static block runs, but Java initializes the class before any
   * outside read of a static field, so callers always see the assigned value.
   */
  public static int chart_bottom_margin_horizontal;
  
  public static int chart_compare_margin;
  
  public static int chart_data_edit_save_btn_margin_bottom;
  
  public static int chart_data_edit_save_btn_margin_top;
  
  public static int chart_panel_dual_button_screen_margin;
  
  public static int coui_segment_btn_padding_horizontal;
  
  public static int coui_segment_btn_padding_vertical;
  
  public static int coui_segment_min_width;
  
  public static int coui_segment_over_distance;
  
  public static int coui_segment_radius;
  
  public static int coui_segment_shadow_offset;
  
  public static int coui_segment_shadow_radius;
  
  public static int coui_segment_switch_distance;
  
  public static int preview_content_radius;
  
  public static int style_edit_direction_image_height;
  
  public static int style_edit_direction_webview_pip_height;
  
  public static int webview_margin_horizontal;
  
  static {
    chart_bottom_margin_horizontal = 2131165310;
    chart_compare_margin = 2131165311;
    chart_data_edit_save_btn_margin_bottom = 2131165313;
    chart_data_edit_save_btn_margin_top = 2131165314;
    chart_panel_dual_button_screen_margin = 2131165316;
    // The eight coui_segment_* entries sit together here, and their values ascend with the field
    // order like the rest of the block.
    coui_segment_btn_padding_horizontal = 2131166291;
    coui_segment_btn_padding_vertical = 2131166292;
    coui_segment_min_width = 2131166293;
    coui_segment_over_distance = 2131166294;
    coui_segment_radius = 2131166297;
    coui_segment_shadow_offset = 2131166299;
    coui_segment_shadow_radius = 2131166300;
    coui_segment_switch_distance = 2131166302;
    preview_content_radius = 2131167413;
    style_edit_direction_image_height = 2131167460;
    style_edit_direction_webview_pip_height = 2131167461;
    webview_margin_horizontal = 2131167626;
  }
  
  /**
   * The private constructor leaves only static access, so values are read as R$dimen.name.
   */
  private R$dimen() {}
}
