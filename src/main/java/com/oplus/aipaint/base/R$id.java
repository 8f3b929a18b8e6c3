/*
 * Ids for views and other elements named in layouts, used with findViewById to reach a view in an
 * inflated tree. An id stands for a name, not for one view: the same id can appear in several
 * layouts. findViewById returns the first match inside the subtree it searches, or null if there
 * is none. Several names here also exist in other resource classes under different ids.
 */
package com.oplus.aipaint.base;

public final class R$id {
  /**
   * Ids rise with the ASCII order of the names, so activity_panel_toolbar has the lowest one here,
   * 0x7f090057.
   */
  public static int activity_panel_toolbar = 0x7f090057;

  /**
   * app_bar_layout (0x7f090071) and appbar_layout (0x7f090072) are distinct ids. A lookup with one
   * never finds a view tagged with the other.
   */
  public static int app_bar_layout = 0x7f090071;

  public static int appbar_layout = 0x7f090072;

  public static int bg_generate = 0x7f090084;

  public static int bg_generate_note = 0x7f090085;

  public static int bottom_view = 0x7f090093;

  public static int btn_down_png = 0x7f09009c;

  public static int btn_group = 0x7f09009e;

  /**
   * R$string.cancel has the same name with id 0x7f110044. The type byte 0x09 marks this one as a
   * view id, so it does not resolve to that text.
   */
  public static int cancel = 0x7f0900ac;

  public static int checkbox = 0x7f0900c1;

  public static int checkbox_layout = 0x7f0900c2;

  public static int checkbox_title = 0x7f0900c6;

  public static int close = 0x7f0900d2;

  /**
   * compareBg, compareBlurLt and compareBtn use camel case but still sort among the lowercase
   * names, between close (0x7f0900d2) and content (0x7f0900ea). The uppercase letter only matters
   * where names first differ.
   */
  public static int compareBg = 0x7f0900da;

  public static int compareBlurLt = 0x7f0900db;

  public static int compareBtn = 0x7f0900dc;

  public static int content = 0x7f0900ea;

  public static int coordinator = 0x7f0900f3;

  public static int divider = 0x7f090147;

  public static int divider_line = 0x7f090149;

  public static int edit_text = 0x7f09015f;

  public static int effect_bg = 0x7f090162;

  public static int errorLt = 0x7f09016f;

  public static int errorTv = 0x7f090170;

  public static int error_view_group = 0x7f090172;

  public static int expand_toggle = 0x7f090176;

  public static int fixed_left_mask = 0x7f09018a;

  public static int fixed_right_mask = 0x7f09018b;

  public static int full_loading_loadingView3 = 0x7f090196;

  public static int generate_btn = 0x7f090199;

  public static int guideline = 0x7f0901a9;

  public static int iconView = 0x7f0901b7;

  public static int image = 0x7f0901c0;

  public static int image_view = 0x7f0901c2;

  public static int indicator = 0x7f0901c8;

  public static int indicator_ll = 0x7f0901c9;

  public static int indicator_start_space = 0x7f0901ca;

  public static int input_container = 0x7f0901ce;

  public static int iv_logo = 0x7f0901de;

  public static int layout_loading = 0x7f0901f4;

  public static int linear = 0x7f0901ff;

  public static int ll_list_layout = 0x7f090207;

  public static int ll_statement_content_layout_child = 0x7f090209;

  public static int loadingAnim = 0x7f09020a;

  /**
   * R$layout.loading_frame (0x7f0c00ea) has the same name. That id inflates a whole layout file,
   * while this one names a view inside a layout.
   */
  public static int loading_frame = 0x7f09020c;

  public static int lottie_loading = 0x7f090210;

  public static int mainContainer = 0x7f090214;

  public static int never_show = 0x7f090266;

  public static int origin_container = 0x7f09028e;

  public static int origin_iv = 0x7f09028f;

  public static int page_cnt = 0x7f090296;

  public static int page_down = 0x7f090297;

  public static int page_stepper = 0x7f090299;

  public static int page_up = 0x7f09029b;

  public static int panel_bottom_container = 0x7f0902a0;

  public static int panel_bottom_sheet_layout = 0x7f0902a1;

  public static int panel_container = 0x7f0902a2;

  public static int panel_coordinator_layout = 0x7f0902a5;

  public static int panel_drag_bar = 0x7f0902a6;

  public static int percentLayout = 0x7f0902b6;

  public static int percentage = 0x7f0902b7;

  /**
   * The same name also exists as R$layout.preference_header (0x7f0c0130).
   * R$dimen.preference_headerView_height is a third, separate entry.
   */
  public static int preference_header = 0x7f0902ca;

  public static int previewBack = 0x7f0902cf;

  public static int preview_container = 0x7f0902d0;

  public static int preview_toolbar = 0x7f0902d3;

  public static int recycler_view = 0x7f0902e2;

  public static int rl_custom_layout = 0x7f0902ed;

  public static int rl_custom_parent_layout = 0x7f0902ee;

  public static int rv_thumbnails = 0x7f0902fb;

  public static int scanningView = 0x7f090302;

  public static int scrollView = 0x7f090307;

  public static int scroll_custom_layout = 0x7f09030a;

  public static int scroll_text = 0x7f09030b;

  public static int scroll_text_statement_protocol = 0x7f09030c;

  public static int statement_protocol = 0x7f090365;

  public static int stop_generate = 0x7f09036a;

  public static int stop_generate_note = 0x7f09036b;

  public static int tagRV = 0x7f090380;

  public static int tag_container = 0x7f090386;

  public static int title = 0x7f0903b1;

  public static int title_layout = 0x7f0903b5;

  public static int toast_content = 0x7f0903bc;

  public static int toast_icon = 0x7f0903bd;

  public static int toast_root = 0x7f0903be;

  /**
   * toolBar (0x7f0903c0) and toolbar (0x7f0903c1) differ only in case and are separate ids. The
   * uppercase 'B' sorts first.
   */
  public static int toolBar = 0x7f0903c0;

  public static int toolbar = 0x7f0903c1;

  public static int toolbar_guide_line = 0x7f0903c2;

  public static int toolbar_guide_line_bottom = 0x7f0903c3;

  public static int toolbar_rl = 0x7f0903c4;

  public static int top_divider = 0x7f0903c8;

  public static int tv_logo_message = 0x7f0903dd;

  public static int tv_logo_name = 0x7f0903de;

  public static int tv_logo_sub_title = 0x7f0903df;

  public static int txt_statement = 0x7f0903ef;

  public static int viewPager = 0x7f090404;

  public static int viewPager_container = 0x7f090405;

  public static int webView = 0x7f090411;

  private R$id() {}
}
