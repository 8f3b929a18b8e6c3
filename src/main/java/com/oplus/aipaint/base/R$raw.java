/*
 * Id of one raw resource, opened as a byte stream with Resources.openRawResource.
 */
package com.oplus.aipaint.base;

public final class R$raw {
  public static int ic_loading = 0x7f100006;

  private R$raw() {}
}
