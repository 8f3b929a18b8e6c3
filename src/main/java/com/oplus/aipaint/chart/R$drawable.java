/*
 * Holds integer identifiers for thirty-six drawable resources, assigned by the static block at
 * class initialization; Context.getDrawable or ImageView.setImageResource loads the image from one
 * of them.
 */
package com.oplus.aipaint.chart;

public final class R$drawable {
  public static int bg_chart_colors_option_list;
  
  public static int bg_chart_container;
  
  public static int bg_chart_data_edit_container;
  
  public static int bg_colors_option;
  
  public static int bg_colors_option_selected;
  
  public static int bg_compare_button;
  
  /**
   * Each compare button variant, including the dark and pressed ones, is its own identifier;
   * switching look means passing a different field, not changing a value.
   */
  public static int bg_compare_button_chart;
  
  public static int bg_compare_button_chart_dark;
  
  public static int bg_compare_button_chart_dark_pressed;
  
  public static int bg_compare_button_chart_pressed;
  
  public static int bg_page_stepper;
  
  public static int export_tool_tips_delete_icon;
  
  public static int fg_chart_colors_option_list;
  
  public static int ic_arch_default;
  
  public static int ic_bar;
  
  public static int ic_copy;
  
  public static int ic_line;
  
  public static int ic_list_default;
  
  public static int ic_list_unorder_default;
  
  public static int ic_mind_default;
  
  public static int ic_pie;
  
  public static int ic_restore;
  
  /**
   * Each *_disable entry is a separate identifier from its enabled counterpart: ic_restore is
   * 2131231667 and ic_restore_disable is 2131231668, so showing a disabled state means picking the
   * other field.
   */
  public static int ic_restore_disable;
  
  public static int ic_retry;
  
  public static int ic_revoke;
  
  public static int ic_revoke_disable;
  
  public static int ic_style;
  
  public static int ic_table;
  
  public static int img_color_auto;
  
  public static int img_color_dark;
  
  public static int img_color_light;
  
  /**
   * R$id also declares left_shadow, with the different value 2131296762; the two share a name but
   * are not interchangeable.
   */
  public static int left_shadow;
  
  /**
   * page_down and page_up also exist in R$id with other values (page_down there is 2131296919,
   * here 2131231770); use this class's fields only where a drawable is expected.
   */
  public static int page_down;
  
  public static int page_down_disable;
  
  public static int page_up;
  
  public static int page_up_disable;
  
  static {
    // Java runs this block on the first access to any field of the class, so no reader sees the
    // zero defaults.
    bg_chart_colors_option_list = 2131231297;
    bg_chart_container = 2131231298;
    bg_chart_data_edit_container = 2131231299;
    bg_colors_option = 2131231300;
    bg_colors_option_selected = 2131231301;
    bg_compare_button = 2131231302;
    bg_compare_button_chart = 2131231303;
    bg_compare_button_chart_dark = 2131231304;
    bg_compare_button_chart_dark_pressed = 2131231305;
    bg_compare_button_chart_pressed = 2131231306;
    bg_page_stepper = 2131231317;
    export_tool_tips_delete_icon = 2131231599;
    fg_chart_colors_option_list = 2131231616;
    ic_arch_default = 2131231617;
    ic_bar = 2131231620;
    ic_copy = 2131231633;
    ic_line = 2131231645;
    ic_list_default = 2131231646;
    ic_list_unorder_default = 2131231647;
    ic_mind_default = 2131231653;
    ic_pie = 2131231663;
    ic_restore = 2131231667;
    ic_restore_disable = 2131231668;
    ic_retry = 2131231669;
    ic_revoke = 2131231670;
    ic_revoke_disable = 2131231671;
    ic_style = 2131231676;
    ic_table = 2131231678;
    img_color_auto = 2131231686;
    img_color_dark = 2131231687;
    img_color_light = 2131231688;
    left_shadow = 2131231691;
    page_down = 2131231770;
    page_down_disable = 2131231771;
    page_up = 2131231772;
    page_up_disable = 2131231773;
  }
  
  /**
   * Private so the class works only as a static holder.
   */
  private R$drawable() {}
}
