/*
 * Holds integer identifiers for the ids of this module, each assigned in the static block at class
 * initialization. The values ascend in the same order as the alphabetically sorted field names, so
 * an assignment placed under the wrong name stands out.
 */
package com.oplus.aipaint.chart;

/**
 * The fields are public and not final, so they are read at run time and are not constant
 * expressions; they cannot be switch case labels, so dispatch on them with if/else.
 */
public final class R$id {
  public static int action_cancel;
  
  public static int action_nothing;
  
  public static int action_redo;
  
  public static int action_undo;
  
  public static int ai_hint;
  
  public static int background_view;
  
  public static int button_dark;
  
  public static int button_group;
  
  public static int button_light;
  
  public static int button_modify;
  
  public static int button_retry;
  
  public static int button_style;
  
  /**
   * R$layout also has chart_bottom, valued 2131492901, while this one is 2131296443; findViewById
   * needs this field and inflating the layout needs the R$layout one.
   */
  public static int chart_bottom;
  
  public static int chart_container;
  
  public static int chart_container_layer;
  
  public static int chart_loading;
  
  public static int chart_modify_btn;
  
  public static int color_option;
  
  public static int compare_btn;
  
  public static int container_spacing;
  
  public static int content_category;
  
  public static int content_layout;
  
  public static int copy;
  
  public static int data_edit_root_view;
  
  public static int direction_spacing;
  
  public static int dividing_line;
  
  public static int export;
  
  public static int fl_color_option;
  
  public static int group_direction;
  
  public static int group_type;
  
  public static int icon_category;
  
  public static int layout_style;
  
  public static int layout_theme;
  
  /**
   * Shares its name with R$drawable.left_shadow (2131231691) but holds 2131296762, so it
   * identifies a view, not an image.
   */
  public static int left_shadow;
  
  public static int ll_bottom_action_bar;
  
  public static int modify;
  
  public static int modify_layout;
  
  public static int page_cnt;
  
  /**
   * page_down and page_up have namesakes in R$drawable with other values; passing this field where
   * a drawable is expected loads the wrong resource or none.
   */
  public static int page_down;
  
  public static int page_stepper;
  
  public static int page_stepper_group;
  
  public static int page_up;
  
  /**
   * R$layout.panel_bottom is 2131493160, this one 2131296927; the same name points to two
   * different resources depending on the class used.
   */
  public static int panel_bottom;
  
  public static int preview_container_view;
  
  public static int preview_image_view;
  
  public static int root;
  
  public static int root_constraint_layout;
  
  public static int rv_color_option;
  
  public static int rv_option;
  
  /**
   * save and saveBtn are two distinct ids, 2131297020 and 2131297021; a lookup with one never
   * finds a view tagged with the other.
   */
  public static int save;
  
  public static int saveBtn;
  
  public static int segment_button_direction;
  
  public static int segment_button_style;
  
  public static int segment_button_theme;
  
  public static int segment_button_type;
  
  public static int share;
  
  public static int start_generate;
  
  /**
   * An id named style, unrelated to the R$style class, whose SegmentButton holds a style resource.
   */
  public static int style;
  
  public static int style_layout;
  
  public static int stylizationMainContainer;
  
  public static int template_group;
  
  public static int title_color;
  
  public static int title_direction;
  
  public static int title_style;
  
  public static int title_theme;
  
  public static int title_type;
  
  public static int type_spacing;
  
  public static int view_placeholder;
  
  public static int web_view_container;
  
  public static int web_view_placeholder;
  
  static {
    // Every field stays zero until this block runs; class initialization finishes before any
    // outside read, so callers always get the assigned values.
    action_cancel = 2131296327;
    action_nothing = 2131296337;
    action_redo = 2131296338;
    action_undo = 2131296340;
    ai_hint = 2131296347;
    background_view = 2131296382;
    button_dark = 2131296416;
    button_group = 2131296418;
    button_light = 2131296422;
    button_modify = 2131296423;
    button_retry = 2131296424;
    button_style = 2131296425;
    chart_bottom = 2131296443;
    chart_container = 2131296444;
    chart_container_layer = 2131296445;
    chart_loading = 2131296446;
    chart_modify_btn = 2131296447;
    color_option = 2131296472;
    compare_btn = 2131296478;
    container_spacing = 2131296488;
    content_category = 2131296494;
    content_layout = 2131296496;
    copy = 2131296500;
    data_edit_root_view = 2131296551;
    direction_spacing = 2131296575;
    dividing_line = 2131296586;
    export = 2131296632;
    fl_color_option = 2131296652;
    group_direction = 2131296673;
    group_type = 2131296675;
    icon_category = 2131296696;
    layout_style = 2131296758;
    layout_theme = 2131296759;
    left_shadow = 2131296762;
    ll_bottom_action_bar = 2131296774;
    modify = 2131296826;
    modify_layout = 2131296827;
    page_cnt = 2131296918;
    page_down = 2131296919;
    page_stepper = 2131296921;
    page_stepper_group = 2131296922;
    page_up = 2131296923;
    panel_bottom = 2131296927;
    preview_container_view = 2131296977;
    preview_image_view = 2131296978;
    root = 2131297009;
    root_constraint_layout = 2131297011;
    rv_color_option = 2131297017;
    rv_option = 2131297018;
    save = 2131297020;
    saveBtn = 2131297021;
    segment_button_direction = 2131297054;
    segment_button_style = 2131297055;
    segment_button_theme = 2131297056;
    segment_button_type = 2131297057;
    share = 2131297069;
    start_generate = 2131297122;
    style = 2131297133;
    style_layout = 2131297134;
    stylizationMainContainer = 2131297135;
    template_group = 2131297173;
    title_color = 2131297203;
    title_direction = 2131297204;
    title_style = 2131297207;
    title_theme = 2131297209;
    title_type = 2131297210;
    type_spacing = 2131297269;
    view_placeholder = 2131297287;
    web_view_container = 2131297298;
    web_view_placeholder = 2131297299;
  }
  
  /**
   * Private, so the class is never instantiated and is only read statically.
   */
  private R$id() {}
}
