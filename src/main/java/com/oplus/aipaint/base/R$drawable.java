/*
 * Ids of drawable resources, handed to calls such as ContextCompat.getDrawable or
 * ImageView.setImageResource, which pick the variant that matches the current configuration. Some
 * names here also exist in other resource classes. For example, R$raw.ic_loading is 0x7f100006
 * while this ic_loading is 0x7f0803a0. The type byte, 0x08 in this class, keeps such ids apart, so
 * each id must go to a lookup for its own type.
 */
package com.oplus.aipaint.base;

public final class R$drawable {
  public static int ai_oneplus = 0x7f08023d;

  public static int ai_oppo = 0x7f08023e;

  public static int bg_compare_button = 0x7f080246;

  public static int bg_generate_button = 0x7f08024d;

  public static int bg_image_place_holder = 0x7f08024e;

  public static int bg_input_container = 0x7f080250;

  public static int bg_input_container_normal = 0x7f080251;

  public static int bg_item_category = 0x7f080252;

  public static int bg_item_category_pressed = 0x7f080253;

  public static int bg_loading_frame = 0x7f080254;

  public static int bg_page_stepper = 0x7f080255;

  public static int bg_rounded_corner_buttons = 0x7f080256;

  public static int bg_thumbnail = 0x7f080258;

  /**
   * The four chart_guide_img ids follow name order: the plain name is 0x7f080262, then _big,
   * _big_export and _export. The shorter name sorts first, and 'b' comes before 'e'.
   */
  public static int chart_guide_img = 0x7f080262;

  public static int chart_guide_img_big = 0x7f080263;

  public static int chart_guide_img_big_export = 0x7f080264;

  public static int chart_guide_img_export = 0x7f080265;

  public static int color_statusbar_bg = 0x7f080266;

  public static int color_toolbar_bg = 0x7f080267;

  public static int color_toolbar_largest_title_bg = 0x7f080268;

  public static int common_panel_drag_bar_icon = 0x7f080269;

  public static int copy_btn = 0x7f08026a;

  public static int cursor_drawable = 0x7f08035e;

  public static int domestic_arrow_drop_expand = 0x7f080365;

  public static int domestic_arrow_drop_hide = 0x7f080366;

  public static int domestic_recenty_bg = 0x7f080367;

  /**
   * The export_icon_ drawables cover excel, jpg, mind, pdf, png and ppt at 0x7f080369 to
   * 0x7f08036e. The R$string entries with the same prefix use img and xmind instead of jpg and
   * mind, so one format key cannot reach both classes by name alone.
   */
  public static int export_icon_excel = 0x7f080369;

  public static int export_icon_jpg = 0x7f08036a;

  public static int export_icon_mind = 0x7f08036b;

  public static int export_icon_pdf = 0x7f08036c;

  public static int export_icon_png = 0x7f08036d;

  public static int export_icon_ppt = 0x7f08036e;

  public static int ic_collapse = 0x7f080390;

  public static int ic_download = 0x7f080396;

  public static int ic_image_download = 0x7f08039a;

  public static int ic_launcher = 0x7f08039c;

  public static int ic_loading = 0x7f0803a0;

  public static int ic_modify = 0x7f0803a8;

  public static int ic_page_enable = 0x7f0803ad;

  public static int ic_page_normal = 0x7f0803ae;

  public static int ic_placeholder_error_small = 0x7f0803b0;

  public static int ic_retry = 0x7f0803b5;

  public static int ic_share = 0x7f0803bb;

  public static int ic_style = 0x7f0803bc;

  public static int ic_sweep_light = 0x7f0803bd;

  public static int icon_compare = 0x7f0803bf;

  public static int icon_compare_chart = 0x7f0803c0;

  public static int icon_compare_chart_drak = 0x7f0803c1;

  public static int icon_preview_back = 0x7f0803c2;

  public static int icon_preview_back_light = 0x7f0803c3;

  public static int image_placeholder = 0x7f0803c4;

  public static int image_placeholder_error = 0x7f0803c5;

  public static int left_gradient_background = 0x7f0803ca;

  /**
   * menu_back_arrow and its _disabled, _normal and _pressed siblings are four independent ids,
   * 0x7f0803e1 to 0x7f0803e4, and nothing in this class links them.
   */
  public static int menu_back_arrow = 0x7f0803e1;

  public static int menu_back_arrow_disabled = 0x7f0803e2;

  public static int menu_back_arrow_normal = 0x7f0803e3;

  public static int menu_back_arrow_pressed = 0x7f0803e4;

  public static int overlay_selected_border = 0x7f080419;

  public static int right_gradient_background = 0x7f080421;

  public static int selector_page_icon = 0x7f080423;

  public static int setting_app_icon = 0x7f080424;

  public static int shape_tag_round = 0x7f080425;

  public static int stop = 0x7f080426;

  public static int style_guide_img = 0x7f080427;

  public static int style_guide_img_big = 0x7f080428;

  public static int stylization_thumbnail_mask = 0x7f08042f;

  public static int thumbnail_selected_border = 0x7f08043c;

  public static int toast_layout_bg = 0x7f08043d;

  public static int toolbar_up = 0x7f08043e;

  private R$drawable() {}
}
