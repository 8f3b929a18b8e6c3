/*
 * Id of one integer resource, read with Resources.getInteger for the current configuration.
 */
package com.oplus.aipaint.base;

public final class R$integer {
  public static int screen_layout_type = 0x7f0a006b;

  private R$integer() {}
}
