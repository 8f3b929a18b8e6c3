/*
 * Ids of color resources, passed to calls such as ContextCompat.getColor, which resolve the actual
 * color for the current configuration at run time. The fields are static but not final, so the
 * Java language does not treat them as compile-time constants. Callers read them at run time
 * instead of copying the value in, and none of them can serve as a switch case label. The private
 * constructor stops anyone creating an instance.
 */
package com.oplus.aipaint.base;

public final class R$color {
  public static int border_gery_color = 0x7f06009d;

  public static int button_compare_check_color = 0x7f0600a6;

  public static int button_compare_text_color = 0x7f0600a7;

  public static int button_compare_uncheck_color_light = 0x7f0600a8;

  public static int button_compare_uncheck_color_normal = 0x7f0600a9;

  public static int button_generate_background = 0x7f0600aa;

  public static int button_generate_disable_text_color = 0x7f0600ab;

  public static int button_generate_highlight_background = 0x7f0600ac;

  public static int button_generate_highlight_text_color = 0x7f0600ad;

  public static int button_generate_text_color = 0x7f0600ae;

  public static int color_light = 0x7f0600bc;

  public static int dark_button_light_text = 0x7f0605a5;

  public static int default_span_color = 0x7f0605a6;

  public static int divider_color = 0x7f0605d1;

  public static int edit_text_default_color = 0x7f0605d2;

  public static int edit_text_highlight_color = 0x7f0605d3;

  public static int generate_btn_text_color = 0x7f0605e4;

  /**
   * gradient_border_a through gradient_border_f hold the consecutive ids 0x7f0605e5 to 0x7f0605ea,
   * in name order, but each one is still looked up on its own.
   */
  public static int gradient_border_a = 0x7f0605e5;

  public static int gradient_border_b = 0x7f0605e6;

  public static int gradient_border_c = 0x7f0605e7;

  public static int gradient_border_d = 0x7f0605e8;

  public static int gradient_border_e = 0x7f0605e9;

  public static int gradient_border_f = 0x7f0605ea;

  public static int image_place_holder_color = 0x7f0605f0;

  public static int line_gery_color = 0x7f0605f2;

  public static int preview_title_background = 0x7f060885;

  public static int scanning_view_middle_color = 0x7f060893;

  public static int scanning_view_start_color = 0x7f060894;

  /**
   * sell_mode_detail_gradient_0 to sell_mode_detail_gradient_4 are also consecutive, 0x7f06089a to
   * 0x7f06089e.
   */
  public static int sell_mode_detail_gradient_0 = 0x7f06089a;

  public static int sell_mode_detail_gradient_1 = 0x7f06089b;

  public static int sell_mode_detail_gradient_2 = 0x7f06089c;

  public static int sell_mode_detail_gradient_3 = 0x7f06089d;

  public static int sell_mode_detail_gradient_4 = 0x7f06089e;

  public static int stylization_shadow_color_end = 0x7f06089f;

  public static int stylization_shadow_color_start = 0x7f0608a0;

  public static int tag_background_color = 0x7f0608c8;

  public static int tag_edit_view_background = 0x7f0608c9;

  /**
   * tag_select_background_color1 to tag_select_background_color4 take the consecutive ids
   * 0x7f0608ca to 0x7f0608cd.
   */
  public static int tag_select_background_color1 = 0x7f0608ca;

  public static int tag_select_background_color2 = 0x7f0608cb;

  public static int tag_select_background_color3 = 0x7f0608cc;

  public static int tag_select_background_color4 = 0x7f0608cd;

  public static int tag_text_color = 0x7f0608ce;

  public static int toast_bg_color = 0x7f0608d3;

  public static int toast_text_color = 0x7f0608d4;

  public static int watermark_button_show_color = 0x7f0608da;

  private R$color() {}
}
