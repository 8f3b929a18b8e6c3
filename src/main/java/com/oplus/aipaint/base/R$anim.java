/*
 * Integer ids of this module's animation resources, the form that AnimationUtils.loadAnimation and
 * Activity.overridePendingTransition take.
 */
package com.oplus.aipaint.base;

public final class R$anim {
  public static int home_enter_anim = 0x7f01005c;

  public static int home_exit_anim = 0x7f01005d;

  public static int slide_in_from_left = 0x7f01006e;

  public static int slide_in_from_right = 0x7f01006f;

  public static int slide_out_to_left = 0x7f010070;

  public static int slide_out_to_right = 0x7f010071;

  private R$anim() {}
}
