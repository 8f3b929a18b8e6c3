/*
 * Ids of quantity strings, resolved with Resources.getQuantityString(id, quantity, formatArgs).
 * The quantity picks the grammatical form for the current locale, and it only appears in the text
 * if it is also passed among the format arguments.
 */
package com.oplus.aipaint.base;

public final class R$plurals {
  /**
   * R$string.current_month_image_use_end_v1 is a plain string, but this entry goes through
   * getQuantityString.
   */
  public static int current_month_image_use_end = 0x7f0f0001;

  public static int dialog_ai_watermark_show_delay_v1 = 0x7f0f0002;

  public static int drawing_progress_time_tips = 0x7f0f0003;

  public static int max_input_count = 0x7f0f0004;

  public static int personal_list_count = 0x7f0f0006;

  public static int ppt_style_number = 0x7f0f0007;

  public static int preview_title_desc = 0x7f0f0008;

  public static int regenerate_cache_max_count_tips = 0x7f0f000a;

  public static int set_name = 0x7f0f000b;

  public static int stylization_generate_max_count = 0x7f0f000c;

  public static int stylization_generate_max_count_v1 = 0x7f0f000d;

  private R$plurals() {}
}
