/*
 * Ids of two array resources, read with Resources.getStringArray or obtainTypedArray.
 */
package com.oplus.aipaint.base;

public final class R$array {
  public static int recently_collection = 0x7f03000a;

  public static int recently_collection_value = 0x7f03000b;

  private R$array() {}
}
