/*
 * Ids of dimension resources. A call such as Resources.getDimensionPixelSize turns one into pixels
 * for the current display density, and the unit comes from the resource value, not from the field
 * name. Each id packs a package byte, a type byte and an entry index as 0xPPTTEEEE, so every field
 * here starts with 0x7f07 and differs only in the low 16 bits. Entry indices rise with the ASCII
 * order of the names, not with the order of the fields in this class.
 */
package com.oplus.aipaint.base;

public final class R$dimen {
  public static int chart_data_edit_radius = 0x7f070080;

  public static int chart_modify_circle_btn_size = 0x7f070083;

  public static int chart_share_btn_size = 0x7f070085;

  /**
   * The compare_ group holds the consecutive ids 0x7f07008c to 0x7f070091 in name order:
   * btn_padding, btn_size, origin_bottom_margin, origin_top_margin, viewpage_bottom_padding,
   * viewpage_top_padding.
   */
  public static int compare_btn_padding = 0x7f07008c;

  public static int compare_btn_size = 0x7f07008d;

  public static int compare_origin_bottom_margin = 0x7f07008e;

  public static int compare_origin_top_margin = 0x7f07008f;

  public static int compare_viewpage_bottom_padding = 0x7f070090;

  public static int compare_viewpage_top_padding = 0x7f070091;

  /**
   * The dp_ ids follow string order, compared character by character: dp_0 is 0x7f07058f and dp_1
   * is 0x7f070590, then dp_10 is 0x7f070591 and dp_100 is 0x7f070592, both ahead of dp_11.
   */
  public static int dp_0 = 0x7f07058f;

  public static int dp_1 = 0x7f070590;

  /**
   * This field sits next to dp_1, but its id 0x7f0705a7 comes after dp_198 (0x7f0705a6), because
   * '_' (0x5F) sorts above every digit in ASCII. dp_1_5 follows at 0x7f0705a8.
   */
  public static int dp_1_3 = 0x7f0705a7;

  public static int dp_1_5 = 0x7f0705a8;

  public static int dp_10 = 0x7f070591;

  public static int dp_100 = 0x7f070592;

  public static int dp_11 = 0x7f070593;

  public static int dp_114 = 0x7f070594;

  public static int dp_12 = 0x7f070595;

  public static int dp_124 = 0x7f070596;

  public static int dp_130 = 0x7f070597;

  public static int dp_138 = 0x7f070598;

  public static int dp_14 = 0x7f070599;

  public static int dp_140 = 0x7f07059a;

  public static int dp_146 = 0x7f07059b;

  public static int dp_15 = 0x7f07059c;

  public static int dp_153 = 0x7f07059d;

  public static int dp_158 = 0x7f07059e;

  public static int dp_16 = 0x7f07059f;

  public static int dp_160 = 0x7f0705a0;

  public static int dp_17 = 0x7f0705a1;

  public static int dp_172 = 0x7f0705a2;

  public static int dp_176 = 0x7f0705a3;

  public static int dp_18 = 0x7f0705a4;

  public static int dp_19 = 0x7f0705a5;

  public static int dp_198 = 0x7f0705a6;

  /**
   * dp_2 comes straight after dp_1_5, so the ids 0x7f0705a7, 0x7f0705a8 and 0x7f0705a9 belong to
   * dp_1_3, dp_1_5 and dp_2, even though these fields are placed apart.
   */
  public static int dp_2 = 0x7f0705a9;

  public static int dp_20 = 0x7f0705aa;

  public static int dp_200 = 0x7f0705ab;

  public static int dp_203 = 0x7f0705ac;

  public static int dp_21 = 0x7f0705ad;

  public static int dp_22 = 0x7f0705ae;

  public static int dp_220 = 0x7f0705af;

  public static int dp_23 = 0x7f0705b0;

  public static int dp_24 = 0x7f0705b1;

  public static int dp_240 = 0x7f0705b2;

  public static int dp_244 = 0x7f0705b3;

  /**
   * The same rule applies inside the 24 group: dp_24 is 0x7f0705b1, dp_240 is 0x7f0705b2 and
   * dp_244 is 0x7f0705b3, then dp_24_5 is 0x7f0705b4 and dp_25 is 0x7f0705b5.
   */
  public static int dp_24_5 = 0x7f0705b4;

  public static int dp_25 = 0x7f0705b5;

  public static int dp_26 = 0x7f0705b6;

  public static int dp_260 = 0x7f0705b7;

  public static int dp_28 = 0x7f0705b8;

  public static int dp_280 = 0x7f0705b9;

  public static int dp_3 = 0x7f0705ba;

  public static int dp_30 = 0x7f0705bb;

  public static int dp_32 = 0x7f0705bc;

  public static int dp_320 = 0x7f0705bd;

  public static int dp_328 = 0x7f0705be;

  public static int dp_330 = 0x7f0705bf;

  public static int dp_34 = 0x7f0705c0;

  public static int dp_35 = 0x7f0705c1;

  public static int dp_36 = 0x7f0705c2;

  public static int dp_360 = 0x7f0705c3;

  public static int dp_38 = 0x7f0705c4;

  public static int dp_394 = 0x7f0705c5;

  public static int dp_4 = 0x7f0705c6;

  public static int dp_40 = 0x7f0705c7;

  public static int dp_42 = 0x7f0705c8;

  public static int dp_43 = 0x7f0705c9;

  public static int dp_44 = 0x7f0705ca;

  public static int dp_45 = 0x7f0705cb;

  public static int dp_46 = 0x7f0705cc;

  public static int dp_47 = 0x7f0705cd;

  public static int dp_48 = 0x7f0705ce;

  public static int dp_5 = 0x7f0705cf;

  public static int dp_50 = 0x7f0705d0;

  public static int dp_52 = 0x7f0705d1;

  public static int dp_53 = 0x7f0705d2;

  public static int dp_54 = 0x7f0705d3;

  public static int dp_56 = 0x7f0705d4;

  public static int dp_58 = 0x7f0705d5;

  public static int dp_6 = 0x7f0705d6;

  public static int dp_60 = 0x7f0705d7;

  public static int dp_62 = 0x7f0705d8;

  public static int dp_64 = 0x7f0705d9;

  public static int dp_65 = 0x7f0705da;

  public static int dp_68 = 0x7f0705db;

  public static int dp_7 = 0x7f0705dc;

  public static int dp_70 = 0x7f0705dd;

  public static int dp_74 = 0x7f0705de;

  public static int dp_8 = 0x7f0705df;

  public static int dp_80 = 0x7f0705e0;

  public static int dp_82 = 0x7f0705e1;

  public static int dp_84 = 0x7f0705e2;

  public static int dp_86 = 0x7f0705e3;

  public static int dp_88 = 0x7f0705e4;

  public static int dp_9 = 0x7f0705e5;

  public static int dp_90 = 0x7f0705e6;

  public static int dp_92 = 0x7f0705e7;

  public static int dp_93 = 0x7f0705e8;

  public static int dp_94 = 0x7f0705e9;

  public static int dp_96 = 0x7f0705ea;

  /**
   * By name this is the last dp_ entry, at 0x7f0705eb, because 'm' sorts after every digit.
   */
  public static int dp_minus_2 = 0x7f0705eb;

  public static int icon_loading = 0x7f0705ff;

  public static int item_template_margin = 0x7f070602;

  public static int loading_bg_radius = 0x7f070610;

  public static int loading_height = 0x7f070611;

  public static int main_frame_radius = 0x7f070798;

  public static int main_margin = 0x7f070799;

  public static int modify_max_width = 0x7f0707bf;

  /** Navigation Gesture Taskbar Limit */
  public static int navigation_gesture_taskbar_limit = 0x7f070886;

  /**
   * page_padding_num, page_padding_num_other and page_padding_num_other_small are three separate
   * entries with the consecutive ids 0x7f07089c to 0x7f07089e, and the caller decides which one to
   * read.
   */
  public static int page_padding_num = 0x7f07089c;

  public static int page_padding_num_other = 0x7f07089d;

  public static int page_padding_num_other_small = 0x7f07089e;

  /** preference headerview height */
  public static int preference_headerView_height = 0x7f0708ac;

  /** SnackBar Margin */
  public static int snack_bar_margin = 0x7f0708da;

  /**
   * sp_12 through sp_26 have the consecutive ids 0x7f0708db to 0x7f0708e2 and are read with the
   * same getDimension calls as the other entries.
   */
  public static int sp_12 = 0x7f0708db;

  public static int sp_14 = 0x7f0708dc;

  public static int sp_15 = 0x7f0708dd;

  public static int sp_16 = 0x7f0708de;

  public static int sp_18 = 0x7f0708df;

  public static int sp_22 = 0x7f0708e0;

  public static int sp_24 = 0x7f0708e1;

  public static int sp_26 = 0x7f0708e2;

  public static int stylization_thumbnail_mask_width = 0x7f0708e6;

  public static int template_content_max_width = 0x7f070956;

  private R$dimen() {}
}
