/*
 * Copies pairs into the receiver, skips empty values and returns the same map so calls can be
 * chained.
 */
package com.oplus.aipaint.base.datatrack

/**
 * 仅在 filter 为 true 时写入值非空的键值对
 */
fun MutableMap<String, String>.putNonEmptyPairs(
  pairs: Array<out Pair<String, String>>,
  filter: Boolean = true
): MutableMap<String, String> {
  pairs.forEach {
    // With filter false nothing is written, and a repeated key keeps the later value.
    if (filter && it.second.isNotEmpty()) {
      put(it.first, it.second)
    }
  }

  return this
}
