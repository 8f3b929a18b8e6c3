// Stand-in for the vendor theme-overlay helper (a_2.i() gives the helper, b(context) applies the
// vendor colour overlays to the context's theme). This host has no vendor overlays, so the
// theme stays as the context set it.
package com.garberex.appcompat.theme

import android.content.Context

class a_2 private constructor() {
    fun b(context: Context) {
    }

    companion object {
        private val INSTANCE = a_2()

        @JvmStatic
        fun i(): a_2 = INSTANCE
    }
}
