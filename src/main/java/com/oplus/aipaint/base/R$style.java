/*
 * Ids of styles and themes. A theme id goes to Activity.setTheme or to a dialog's constructor, and
 * views inflated before setTheme is called keep their earlier look.
 */
package com.oplus.aipaint.base;

public final class R$style {
  public static int AppBaseTheme = 0x7f12002f;

  public static int AppBaseTheme_Dark = 0x7f120030;

  public static int AppNoTitleTheme = 0x7f120031;

  /**
   * This field is listed before AppNoTitleTheme_Preference, yet it holds the next id up,
   * 0x7f120033. AppTranslucent_Dark and AppTranslucentHome show the same thing, so field order
   * here is not id order.
   */
  public static int AppNoTitleThemeWithTranslucent = 0x7f120033;

  public static int AppNoTitleTheme_Preference = 0x7f120032;

  public static int AppTranslucent = 0x7f120034;

  public static int AppTranslucentHome = 0x7f120036;

  public static int AppTranslucent_Dark = 0x7f120035;

  public static int ChartOptionTitleStyle = 0x7f1201fd;

  public static int ChipAppearanceStyle = 0x7f1201fe;

  public static int DarkButtonStyle = 0x7f120200;

  public static int Dialog_FullScreen = 0x7f120207;

  public static int Home_Animation_COUI_Activity = 0x7f12021c;

  public static int LightButtonStyle = 0x7f12021d;

  public static int ModifyButton = 0x7f120233;

  public static int PreferenceFragment_Material_FullScreen = 0x7f120289;

  public static int PreferenceThemeOverlay_COUITheme_FullScreen = 0x7f120295;

  public static int StyleButton = 0x7f1202ef;

  public static int ThemeDialogAlert = 0x7f12041a;

  public static int Theme_AIPaint = 0x7f120385;

  public static int Theme_AIPaint_Dark = 0x7f120386;

  public static int Theme_COUI_Black = 0x7f12039f;

  private R$style() {}
}
