/*
 * Ids of layout files, passed to LayoutInflater.inflate or Activity.setContentView. Each of these
 * calls builds a new view tree every time it runs.
 */
package com.oplus.aipaint.base;

public final class R$layout {
  public static int activity_export_demo = 0x7f0c001d;

  public static int activity_image_preview = 0x7f0c001e;

  public static int appbar_with_divider_layout = 0x7f0c0021;

  public static int base_panel_fragment_layout = 0x7f0c0022;

  public static int base_panel_layout = 0x7f0c0023;

  public static int blur_bg_button = 0x7f0c0024;

  public static int color_preference_list_fragment = 0x7f0c0026;

  public static int common_app_bar = 0x7f0c0027;

  public static int coui_component_statement_content_item = 0x7f0c004f;

  public static int coui_snack_bar_show_layout = 0x7f0c00ae;

  public static int custom_coui_preferce_percent = 0x7f0c00b9;

  public static int diaolog_quit_confirm = 0x7f0c00ca;

  public static int image_tag_item = 0x7f0c00db;

  public static int item_image_preview = 0x7f0c00e1;

  public static int item_main_image = 0x7f0c00e2;

  public static int layout_float_toast = 0x7f0c00e8;

  public static int layout_toast = 0x7f0c00e9;

  /**
   * Not the same entry as R$id.loading_frame (0x7f09020c): this id inflates a file, while that one
   * names a view.
   */
  public static int loading_frame = 0x7f0c00ea;

  public static int loading_view = 0x7f0c00eb;

  /**
   * page_stepper and preference_header also exist both here and in R$id, with different ids.
   */
  public static int page_stepper = 0x7f0c0127;

  public static int preference_header = 0x7f0c0130;

  public static int view_edit_tag = 0x7f0c0141;

  public static int view_rounded_image_preview = 0x7f0c0142;

  public static int webview_activity = 0x7f0c0143;

  private R$layout() {}
}
