/*
 * Holds integer identifiers for two menu resources, assigned at class initialization.
 */
package com.oplus.aipaint.chart;

public final class R$menu {
  public static int menu_data_edit_page;
  
  public static int menu_edit_page;
  
  static {
    menu_data_edit_page = 2131623937;
    menu_edit_page = 2131623938;
  }
  
  private R$menu() {}
}
