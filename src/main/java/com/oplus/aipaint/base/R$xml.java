/*
 * Id of an XML resource, read with Resources.getXml as an XmlResourceParser.
 */
package com.oplus.aipaint.base;

public final class R$xml {
  public static int paint_file_paths = 0x7f140000;

  private R$xml() {}
}
