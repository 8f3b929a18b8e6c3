/*
 * Ids of string resources. A caller resolves one with Context.getString or getText, or passes it
 * straight to TextView.setText(int), and gets the text for the current locale at run time. Every
 * field is a static, non-final int, so references read the value at run time rather than copying
 * it, and no field can label a switch case. The private constructor stops anyone creating an
 * instance.
 */
package com.oplus.aipaint.base;

public final class R$string {
  /**
   * Ids in this class rise with the ASCII order of the names, so action_setting at 0x7f11001c is
   * the lowest here and withdraw_title at 0x7f11029a the highest.
   */
  public static int action_setting = 0x7f11001c;

  public static int ai_cloud_download_desc = 0x7f11001d;

  /**
   * A _v2 suffix makes a separate entry: ai_cloud_download_desc is 0x7f11001d and this one is
   * 0x7f11001e. Changing the wording a caller shows means changing the constant it passes.
   */
  public static int ai_cloud_download_desc_v2 = 0x7f11001e;

  public static int ai_cloud_download_title = 0x7f11001f;

  public static int ai_cloud_download_title_v2 = 0x7f110020;

  public static int ai_cloud_download_try_again = 0x7f110021;

  public static int ai_cloud_downloading_tips = 0x7f110022;

  public static int ai_cloud_downloading_tips_v2 = 0x7f110023;

  public static int ai_hint = 0x7f110024;

  public static int ai_paint_content = 0x7f110025;

  public static int ai_paint_need_network_content = 0x7f110026;

  public static int ai_paint_need_network_title = 0x7f110027;

  /**
   * app_name, app_name_album and app_name_document are three separate entries. The shorter name
   * sorts first, giving 0x7f110029, 0x7f11002a and 0x7f11002b.
   */
  public static int app_name = 0x7f110029;

  public static int app_name_album = 0x7f11002a;

  public static int app_name_document = 0x7f11002b;

  /**
   * This is a string entry with type byte 0x11, so it is read with getString and gives no color
   * value. R$string.color and color_blocks are strings in the same way.
   */
  public static int background_color = 0x7f11002d;

  public static int btn_allow = 0x7f110035;

  public static int button_copy = 0x7f110036;

  public static int button_export_file = 0x7f110037;

  public static int button_generate = 0x7f110038;

  public static int button_save_file = 0x7f110039;

  /**
   * R$id.cancel has the same name with id 0x7f0900ac. Only this 0x7f11 id resolves to text.
   */
  public static int cancel = 0x7f110044;

  public static int chart_being_generated = 0x7f110048;

  public static int chart_color = 0x7f110049;

  /** Content exceeds limit */
  public static int chart_content_truncation_prompt = 0x7f11004a;

  public static int chart_data = 0x7f11004b;

  public static int chart_edit_arrow_closeIcon = 0x7f11004c;

  public static int chart_edit_arrow_openIcon = 0x7f11004d;

  public static int chart_edit_edit_more_icon = 0x7f11004e;

  public static int chart_edit_node_placeholder = 0x7f11004f;

  public static int chart_edit_title_placeholder = 0x7f110050;

  public static int chart_generate_fail_other = 0x7f110051;

  /**
   * chart_loading_extract_title (0x7f110052) comes before chart_loading_extracting_detail
   * (0x7f110053) because '_' (0x5F) sorts before 'i' (0x69). The recognize and render groups
   * follow the same pattern.
   */
  public static int chart_loading_extract_title = 0x7f110052;

  public static int chart_loading_extracting_detail = 0x7f110053;

  public static int chart_loading_extracting_title = 0x7f110054;

  public static int chart_loading_recognize_title = 0x7f110055;

  public static int chart_loading_recognizing_detail = 0x7f110056;

  public static int chart_loading_recognizing_title = 0x7f110057;

  public static int chart_loading_render_title = 0x7f110058;

  public static int chart_loading_rendering_detail = 0x7f110059;

  public static int chart_loading_rendering_title = 0x7f11005a;

  public static int chart_logic = 0x7f11005b;

  public static int chart_new_child_node_add = 0x7f11005c;

  public static int chart_new_node_add = 0x7f11005d;

  public static int chart_node_add = 0x7f11005e;

  public static int chart_node_delete = 0x7f11005f;

  public static int chart_node_down = 0x7f110060;

  public static int chart_node_up = 0x7f110061;

  public static int chart_save_dialog_content = 0x7f110062;

  public static int chart_save_dialog_title = 0x7f110063;

  /**
   * The seven chart_type_ entries are the consecutive ids 0x7f110064 to 0x7f11006a, in the order
   * bar, house, line, pie, ppt_point, ppt_step, table.
   */
  public static int chart_type_bar = 0x7f110064;

  public static int chart_type_house = 0x7f110065;

  public static int chart_type_line = 0x7f110066;

  public static int chart_type_pie = 0x7f110067;

  public static int chart_type_ppt_point = 0x7f110068;

  public static int chart_type_ppt_step = 0x7f110069;

  public static int chart_type_table = 0x7f11006a;

  public static int chart_updating = 0x7f11006b;

  public static int chart_wireframe = 0x7f11006c;

  public static int check = 0x7f11006d;

  /**
   * R$id also has a close entry, at 0x7f0900d2. The two ids cannot stand in for each other.
   */
  public static int close = 0x7f110070;

  public static int collect_msg_description = 0x7f110071;

  public static int collect_msg_not_including_today = 0x7f110072;

  public static int color = 0x7f110073;

  public static int color_blocks = 0x7f110074;

  public static int content_empty_cannot_generate = 0x7f11007f;

  public static int copy_success = 0x7f110081;

  public static int coui_support_value = 0x7f1100af;

  /**
   * This is a plain string, while R$plurals.current_month_image_use_end (0x7f0f0001) is a quantity
   * string. The first is read with getString and the second with getQuantityString.
   */
  public static int current_month_image_use_end_v1 = 0x7f1100b4;

  public static int dark_color = 0x7f1100b5;

  public static int data_load_error_click_refresh = 0x7f1100b6;

  /**
   * The four ddialog_view_ install tips for excel, mind, pdf and ppt are consecutive, at
   * 0x7f1100b7 to 0x7f1100ba.
   */
  public static int ddialog_view_excel_install_tips = 0x7f1100b7;

  public static int ddialog_view_mind_install_tips = 0x7f1100b8;

  public static int ddialog_view_pdf_install_tips = 0x7f1100b9;

  public static int ddialog_view_ppt_install_tips = 0x7f1100ba;

  public static int dialog_ai_watermark_cancel = 0x7f1100bc;

  public static int dialog_ai_watermark_content = 0x7f1100bd;

  public static int dialog_ai_watermark_content_v1 = 0x7f1100be;

  public static int dialog_ai_watermark_show = 0x7f1100bf;

  /**
   * dialog_ai_watermark_title, title1 and title2 take 0x7f1100c0, 0x7f1100c1 and 0x7f1100c2,
   * because a name that is a prefix of another sorts first.
   */
  public static int dialog_ai_watermark_title = 0x7f1100c0;

  public static int dialog_ai_watermark_title1 = 0x7f1100c1;

  public static int dialog_ai_watermark_title2 = 0x7f1100c2;

  public static int dialog_cancel_botton = 0x7f1100c4;

  public static int dialog_export_generating = 0x7f1100c6;

  public static int dialog_go_to_login = 0x7f1100c7;

  public static int dialog_install_botton = 0x7f1100c8;

  public static int dialog_login_content = 0x7f1100c9;

  public static int dialog_login_title = 0x7f1100ca;

  public static int drag_tips = 0x7f1100d5;

  public static int drawing_failed = 0x7f1100d6;

  public static int drawing_task_failed = 0x7f1100d7;

  /**
   * This is held as a string resource, so its value is read with getString like any other text
   * entry.
   */
  public static int entrance_error_anim_file_name = 0x7f1100d8;

  public static int error_chart_type_not_support = 0x7f1100da;

  public static int error_file_type_not_support = 0x7f1100db;

  /**
   * The error_ entries run from 0x7f1100da to 0x7f1100ea in name order. error_pic_too_large and
   * error_pic_too_many come before error_pic_type because 'o' sorts before 'y'.
   */
  public static int error_image_generate_fail = 0x7f1100dd;

  public static int error_image_recognition = 0x7f1100de;

  public static int error_language_not_support = 0x7f1100df;

  public static int error_no_network = 0x7f1100e0;

  public static int error_no_network_generate = 0x7f1100e1;

  public static int error_pic_get_fail = 0x7f1100e2;

  public static int error_pic_less_info = 0x7f1100e3;

  public static int error_pic_more_info = 0x7f1100e4;

  public static int error_pic_safety = 0x7f1100e5;

  public static int error_pic_too_large = 0x7f1100e6;

  public static int error_pic_too_many = 0x7f1100e7;

  public static int error_pic_type = 0x7f1100e8;

  /**
   * error_picture_too_small (0x7f1100e9) comes after every error_pic_ entry because, after
   * "error_pic", '_' (0x5F) sorts below 't' (0x74).
   */
  public static int error_picture_too_small = 0x7f1100e9;

  public static int error_retry_too_many_times = 0x7f1100ea;

  public static int export = 0x7f1100ec;

  /**
   * Export labels come in parallel families, export_button_, export_icon_ and share_icon_, each
   * with its own ids. export_button_ covers excel, img, pdf, png, ppt and xmind at 0x7f1100ed to
   * 0x7f1100f2.
   */
  public static int export_button_excel = 0x7f1100ed;

  public static int export_button_img = 0x7f1100ee;

  public static int export_button_pdf = 0x7f1100ef;

  public static int export_button_png = 0x7f1100f0;

  public static int export_button_ppt = 0x7f1100f1;

  public static int export_button_xmind = 0x7f1100f2;

  public static int export_file_tips = 0x7f1100f3;

  public static int export_file_tips_v2 = 0x7f1100f4;

  /**
   * These strings share names with R$drawable.export_icon_excel, pdf, png and ppt, but the other
   * formats differ: img and xmind here, jpg and mind there.
   */
  public static int export_icon_excel = 0x7f1100f5;

  public static int export_icon_img = 0x7f1100f6;

  public static int export_icon_pdf = 0x7f1100f7;

  public static int export_icon_png = 0x7f1100f8;

  public static int export_icon_ppt = 0x7f1100f9;

  public static int export_icon_xmind = 0x7f1100fa;

  public static int filename_chart = 0x7f110101;

  /**
   * The base name, _v1 and _v2 are three independent entries, 0x7f110102 to 0x7f110104. The
   * function_ai_paint_style set repeats the pattern at 0x7f110105 to 0x7f110107.
   */
  public static int function_ai_paint_chart = 0x7f110102;

  public static int function_ai_paint_chart_v1 = 0x7f110103;

  public static int function_ai_paint_chart_v2 = 0x7f110104;

  public static int function_ai_paint_style = 0x7f110105;

  public static int function_ai_paint_style_v1 = 0x7f110106;

  public static int function_ai_paint_style_v2 = 0x7f110107;

  public static int function_unavailable = 0x7f110108;

  public static int generate_again = 0x7f110109;

  public static int generate_background = 0x7f11010a;

  public static int generating_fail_return = 0x7f11010b;

  public static int generating_more_imaginative_results = 0x7f11010c;

  public static int go_setting = 0x7f110110;

  public static int home_chart_func = 0x7f110112;

  public static int home_chart_func_desc = 0x7f110113;

  public static int home_style_func_desc = 0x7f110114;

  public static int home_style_func_v1 = 0x7f110115;

  public static int home_style_func_v2 = 0x7f110116;

  public static int image_being_generated = 0x7f110118;

  public static int image_copy_sucess = 0x7f110119;

  public static int image_not_support_char = 0x7f11011a;

  public static int image_ratio_error = 0x7f11011b;

  /** Too few words */
  public static int image_too_few_words = 0x7f11011c;

  /**
   * This is a separate entry from the documented image_too_few_words. image_too_many_words and its
   * _v2 are split the same way, at 0x7f11011e and 0x7f11011f.
   */
  public static int image_too_few_words_v2 = 0x7f11011d;

  /** Description exceeding maximum input limit */
  public static int image_too_many_words = 0x7f11011e;

  public static int image_too_many_words_v2 = 0x7f11011f;

  public static int image_water_mark_tips = 0x7f110120;

  public static int input_number_prompt = 0x7f110123;

  public static int insert = 0x7f110124;

  public static int kit_next_page = 0x7f110129;

  public static int kit_previous_page = 0x7f11012a;

  public static int language_recognition_error_domestic = 0x7f11012b;

  public static int language_recognition_error_export = 0x7f11012c;

  public static int later_check = 0x7f11012d;

  public static int light_color = 0x7f11012e;

  public static int line = 0x7f11012f;

  public static int max_input_tips = 0x7f11015c;

  /**
   * mode_auto, mode_dark and mode_light are the consecutive ids 0x7f110162 to 0x7f110164.
   */
  public static int mode_auto = 0x7f110162;

  public static int mode_dark = 0x7f110163;

  public static int mode_light = 0x7f110164;

  public static int modify_data = 0x7f110165;

  public static int multi_task_running_tips = 0x7f1101a6;

  public static int network_error_title = 0x7f1101a7;

  public static int next_continue = 0x7f1101aa;

  public static int next_step = 0x7f1101ab;

  public static int note_smart_chart_feature_desc = 0x7f1101af;

  /** notification */
  public static int notify_channel_name = 0x7f1101b0;

  public static int notify_channel_name_desc = 0x7f1101b1;

  public static int oneplus_ai = 0x7f1101b2;

  public static int oppo_ai = 0x7f1101b3;

  public static int origin_image_compare = 0x7f1101b4;

  /**
   * page_already_end, page_already_first, page_next and page_previous are 0x7f1101b5 to
   * 0x7f1101b8. kit_next_page and kit_previous_page, at 0x7f110129 and 0x7f11012a, are distinct
   * entries.
   */
  public static int page_already_end = 0x7f1101b5;

  public static int page_already_first = 0x7f1101b6;

  public static int page_next = 0x7f1101b7;

  public static int page_previous = 0x7f1101b8;

  public static int paint_retry_btn = 0x7f1101b9;

  /**
   * The personal_list_ entries fill 0x7f1101bf to 0x7f1101dc in name order. Each
   * personal_list_scene_ or personal_list_target_ name comes right after its bare form because it
   * shares that prefix and is longer.
   */
  public static int personal_list_app = 0x7f1101bf;

  public static int personal_list_brand = 0x7f1101c0;

  public static int personal_list_contact = 0x7f1101c1;

  public static int personal_list_content = 0x7f1101c2;

  public static int personal_list_device = 0x7f1101c3;

  public static int personal_list_duid = 0x7f1101c4;

  public static int personal_list_feedback = 0x7f1101c5;

  public static int personal_list_img = 0x7f1101c6;

  public static int personal_list_info = 0x7f1101c7;

  public static int personal_list_logcat = 0x7f1101c8;

  public static int personal_list_media = 0x7f1101c9;

  public static int personal_list_model = 0x7f1101ca;

  public static int personal_list_note = 0x7f1101cb;

  public static int personal_list_os = 0x7f1101cc;

  public static int personal_list_phone_email = 0x7f1101cd;

  public static int personal_list_scene = 0x7f1101ce;

  public static int personal_list_scene_duid = 0x7f1101cf;

  /**
   * The _v1 and _v2 forms here are separate entries, 0x7f1101d0 and 0x7f1101d1.
   */
  public static int personal_list_scene_img_v1 = 0x7f1101d0;

  public static int personal_list_scene_img_v2 = 0x7f1101d1;

  public static int personal_list_screen = 0x7f1101d2;

  public static int personal_list_target = 0x7f1101d3;

  public static int personal_list_target_brand = 0x7f1101d4;

  public static int personal_list_target_duid = 0x7f1101d5;

  public static int personal_list_target_feedback = 0x7f1101d6;

  public static int personal_list_target_img = 0x7f1101d7;

  public static int personal_list_target_note = 0x7f1101d8;

  public static int personal_list_target_phone = 0x7f1101d9;

  public static int personal_list_target_screen = 0x7f1101da;

  public static int personal_list_target_txt = 0x7f1101db;

  public static int personal_list_txt = 0x7f1101dc;

  public static int personal_privacy_policy = 0x7f1101dd;

  public static int plugin_download_fail = 0x7f1101e0;

  public static int plugin_download_fail_v2 = 0x7f1101e1;

  public static int plugin_download_success = 0x7f1101e2;

  /**
   * popup_item_export_ and popup_item_share_ both cover excel, mind, pdf, png and ppt, so each
   * share entry sits five ids after its export twin. For example, export_excel is 0x7f1101e4 and
   * share_excel is 0x7f1101e9.
   */
  public static int popup_item_export_excel = 0x7f1101e4;

  public static int popup_item_export_mind = 0x7f1101e5;

  public static int popup_item_export_pdf = 0x7f1101e6;

  public static int popup_item_export_png = 0x7f1101e7;

  public static int popup_item_export_ppt = 0x7f1101e8;

  public static int popup_item_share_excel = 0x7f1101e9;

  public static int popup_item_share_mind = 0x7f1101ea;

  public static int popup_item_share_pdf = 0x7f1101eb;

  public static int popup_item_share_png = 0x7f1101ec;

  public static int popup_item_share_ppt = 0x7f1101ed;

  /** Preview图title */
  public static int preview_title = 0x7f1101f0;

  /**
   * This is separate from the documented preview_title at 0x7f1101f0. R$plurals.preview_title_desc
   * is a quantity string with its own id, 0x7f0f0008.
   */
  public static int preview_title_v2 = 0x7f1101f1;

  public static int privacy_btn_iknow = 0x7f1101f2;

  public static int privacy_policy_update_notice_content = 0x7f1101f3;

  public static int privacy_policy_update_notice_title = 0x7f1101f4;

  public static int privacy_statement_btn_accept_text = 0x7f1101f5;

  public static int privacy_statement_btn_exit_text = 0x7f1101f6;

  public static int privacy_user_agreement = 0x7f1101f7;

  /**
   * recently_month, recently_three_month, recently_week and recently_year take 0x7f1101f8 to
   * 0x7f1101fb in plain name order.
   */
  public static int recently_month = 0x7f1101f8;

  public static int recently_three_month = 0x7f1101f9;

  public static int recently_week = 0x7f1101fa;

  public static int recently_year = 0x7f1101fb;

  public static int save = 0x7f1101fe;

  public static int save_and_update = 0x7f1101ff;

  public static int save_fail_tip = 0x7f110200;

  public static int save_success_content = 0x7f110201;

  public static int save_to_album = 0x7f110202;

  /**
   * The search_hit_ entries occupy 0x7f110203 to 0x7f110206. The _ai_ names sort first because 'a'
   * comes before both 'l' and 'w'.
   */
  public static int search_hit_ai_logo = 0x7f110203;

  public static int search_hit_ai_watermark = 0x7f110204;

  public static int search_hit_logo = 0x7f110205;

  public static int search_hit_watermark = 0x7f110206;

  public static int search_keywords = 0x7f110207;

  public static int second_activity_behavior = 0x7f11020c;

  public static int sell_mode_loading_new1_tips = 0x7f11020d;

  public static int sell_mode_loading_tips = 0x7f11020e;

  /**
   * sell_tips_1 to sell_tips_3 have the consecutive ids 0x7f11020f to 0x7f110211.
   */
  public static int sell_tips_1 = 0x7f11020f;

  public static int sell_tips_2 = 0x7f110210;

  public static int sell_tips_3 = 0x7f110211;

  public static int server_exception = 0x7f110212;

  public static int setting_index_ai = 0x7f110213;

  public static int settings_about = 0x7f110214;

  public static int settings_ai_paint_tips = 0x7f110215;

  public static int settings_ai_switch_desc = 0x7f110216;

  /**
   * The watermark switch text comes as switch_desc_v1, switch_desc_v2 and switch_v1 at 0x7f110217
   * to 0x7f110219. After "switch_", 'd' sorts before 'v'.
   */
  public static int settings_ai_watermark_switch_desc_v1 = 0x7f110217;

  public static int settings_ai_watermark_switch_desc_v2 = 0x7f110218;

  public static int settings_ai_watermark_switch_v1 = 0x7f110219;

  public static int settings_collect_person_info_list = 0x7f11021a;

  public static int settings_function_open_desc = 0x7f11021b;

  public static int settings_function_open_title = 0x7f11021c;

  public static int settings_function_paint_desc = 0x7f11021d;

  /**
   * The _v1 and _v2 titles are 0x7f11021e and 0x7f11021f, while settings_function_paint_desc at
   * 0x7f11021d has no version suffix.
   */
  public static int settings_function_paint_title_v1 = 0x7f11021e;

  public static int settings_function_paint_title_v2 = 0x7f11021f;

  public static int settings_helper_and_feedback = 0x7f110220;

  public static int settings_open_sources_license = 0x7f110221;

  public static int settings_privacy_policy = 0x7f110222;

  public static int settings_privacy_policy_item = 0x7f110223;

  public static int settings_third_party_share_info_list = 0x7f110224;

  public static int settings_user_agreement_item = 0x7f110225;

  public static int settings_user_experience_desc_v1 = 0x7f110226;

  public static int settings_user_experience_v1 = 0x7f110227;

  public static int settings_version = 0x7f110228;

  public static int share = 0x7f110229;

  /**
   * share_icon_ matches export_icon_ format by format (excel, img, pdf, png, ppt, xmind), with ids
   * 0x7f11022a to 0x7f11022f against 0x7f1100f5 to 0x7f1100fa.
   */
  public static int share_icon_excel = 0x7f11022a;

  public static int share_icon_img = 0x7f11022b;

  public static int share_icon_pdf = 0x7f11022c;

  public static int share_icon_png = 0x7f11022d;

  public static int share_icon_ppt = 0x7f11022e;

  public static int share_icon_xmind = 0x7f11022f;

  public static int start_loading = 0x7f110232;

  public static int stop_generate_task = 0x7f110234;

  public static int style = 0x7f110235;

  public static int style_default = 0x7f110236;

  public static int style_hand_drawn = 0x7f110237;

  public static int style_title = 0x7f110238;

  public static int stylization_choose_template_empty_hint = 0x7f110239;

  public static int stylization_choose_template_hint = 0x7f11023a;

  public static int stylization_choose_template_hint_v1 = 0x7f11023b;

  public static int stylization_choose_template_title = 0x7f11023c;

  public static int stylization_generate_alert_confirm = 0x7f11023d;

  public static int stylization_generate_alert_content = 0x7f11023e;

  public static int stylization_generate_alert_title = 0x7f11023f;

  public static int stylization_generate_replace_count = 0x7f110240;

  public static int stylization_generate_toast_content = 0x7f110241;

  /**
   * The stylization_loading_ entries run from 0x7f110242 to 0x7f110248. As with the chart loading
   * strings, optimize_detail sorts ahead of optimize_title, which sorts ahead of optimizing_title.
   */
  public static int stylization_loading_optimize_detail = 0x7f110242;

  public static int stylization_loading_optimize_title = 0x7f110243;

  public static int stylization_loading_optimizing_title = 0x7f110244;

  public static int stylization_loading_paint_detail = 0x7f110245;

  public static int stylization_loading_paint_title = 0x7f110246;

  public static int stylization_loading_painting_title = 0x7f110247;

  public static int stylization_loading_recognize_detail = 0x7f110248;

  /**
   * stylization_prompt_hint (0x7f110249) and stylization_prompt_hint_v2 (0x7f11024a) are distinct
   * entries. stylization_tip_quit_title_v1 and _v2 are split the same way.
   */
  public static int stylization_prompt_hint = 0x7f110249;

  public static int stylization_prompt_hint_v2 = 0x7f11024a;

  public static int stylization_prompt_not_support = 0x7f11024b;

  public static int stylization_prompt_retain_all_details = 0x7f11024c;

  public static int stylization_template = 0x7f11024d;

  public static int stylization_template_not_support = 0x7f11024e;

  public static int stylization_tip_quit_title_v1 = 0x7f11024f;

  public static int stylization_tip_quit_title_v2 = 0x7f110250;

  public static int support_range = 0x7f110257;

  public static int support_range_place = 0x7f110258;

  public static int sys_ai_setting_enter_content = 0x7f11025c;

  public static int sys_ai_setting_enter_title = 0x7f11025d;

  public static int tag_edit_hint = 0x7f11025e;

  /**
   * task_fail and task_fail_desc are 0x7f11025f and 0x7f110260. task_language_not_support,
   * task_loading and task_success follow in name order.
   */
  public static int task_fail = 0x7f11025f;

  public static int task_fail_desc = 0x7f110260;

  public static int task_language_not_support = 0x7f110261;

  public static int task_loading = 0x7f110262;

  public static int task_success = 0x7f110263;

  public static int text_description_not_recognized = 0x7f110266;

  public static int text_not_agree_exit = 0x7f110267;

  public static int theme = 0x7f110268;

  public static int tip_ai_generating_time_seconds = 0x7f110269;

  public static int tip_never_show = 0x7f11026a;

  public static int tip_quit_chart_content = 0x7f11026b;

  public static int tip_quit_chart_title = 0x7f11026c;

  /** Toast文案 */
  public static int toast_ai_paint_running = 0x7f11026d;

  /**
   * The toast_ entries from 0x7f11026d to 0x7f11027b are independent ids. Toast.makeText(context,
   * resId, duration) accepts one directly and resolves the text itself.
   */
  public static int toast_all_album_disabled = 0x7f11026e;

  public static int toast_export_fail = 0x7f11026f;

  public static int toast_export_success = 0x7f110270;

  public static int toast_export_view = 0x7f110271;

  public static int toast_function_close_settings = 0x7f110272;

  /** 功能关闭提示Toast */
  public static int toast_function_close_tips = 0x7f110273;

  public static int toast_function_disable_tips = 0x7f110274;

  public static int toast_insert_fail = 0x7f110275;

  public static int toast_insert_fail_copy = 0x7f110276;

  public static int toast_network_error = 0x7f110277;

  public static int toast_not_work_in_current_mode = 0x7f110278;

  public static int toast_not_work_power_saving = 0x7f110279;

  public static int toast_page_not_support = 0x7f11027a;

  public static int toast_share_fail = 0x7f11027b;

  public static int tool_bar_expand = 0x7f11027c;

  public static int try_again_button = 0x7f110282;

  /**
   * type, type_group and type_stack are 0x7f110285 to 0x7f110287.
   */
  public static int type = 0x7f110285;

  public static int type_group = 0x7f110286;

  public static int type_stack = 0x7f110287;

  /**
   * Each update notice is a content and title pair, with content first by name: user_agreement_ at
   * 0x7f110288 and 0x7f110289, user_and_privacy_agreement_ at 0x7f11028a and 0x7f11028b, and
   * privacy_policy_ at 0x7f1101f3 and 0x7f1101f4.
   */
  public static int user_agreement_update_notice_content = 0x7f110288;

  public static int user_agreement_update_notice_title = 0x7f110289;

  public static int user_and_privacy_agreement_update_notice_content = 0x7f11028a;

  public static int user_and_privacy_agreement_update_notice_title = 0x7f11028b;

  /**
   * The welcome_ entries span 0x7f11028f to 0x7f110295. welcome_statement,
   * welcome_statement_export and welcome_statement_path take 0x7f110292 to 0x7f110294, with the
   * bare name first.
   */
  public static int welcome_agree_and_use = 0x7f11028f;

  public static int welcome_exit = 0x7f110290;

  public static int welcome_see_detail = 0x7f110291;

  public static int welcome_statement = 0x7f110292;

  public static int welcome_statement_export = 0x7f110293;

  public static int welcome_statement_path = 0x7f110294;

  public static int welcome_use = 0x7f110295;

  public static int withdraw_button_exit = 0x7f110296;

  public static int withdraw_button_no = 0x7f110297;

  /**
   * withdraw_text (0x7f110298) and withdraw_text_1 (0x7f110299) are separate entries, and a caller
   * names the one it wants.
   */
  public static int withdraw_text = 0x7f110298;

  public static int withdraw_text_1 = 0x7f110299;

  public static int withdraw_title = 0x7f11029a;

  private R$string() {}
}
