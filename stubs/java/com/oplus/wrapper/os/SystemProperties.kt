// Stand-in for the OS wrapper of the system properties (ro.*, persist.*). The values come from
// the Java system properties of this process, so a run or a test sets them with
// System.setProperty(key, value); an unset key reads as the given default.
package com.oplus.wrapper.os

object SystemProperties {
    @JvmStatic
    fun get(key: String): String = get(key, "")

    @JvmStatic
    fun get(key: String, def: String): String = System.getProperty(key, def)
}
