/*
 * Id of a menu resource, inflated into a Menu with MenuInflater.inflate.
 */
package com.oplus.aipaint.base;

public final class R$menu {
  public static int common_toolbar_menu = 0x7f0e0000;

  private R$menu() {}
}
