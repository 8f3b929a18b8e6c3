// Stand-in for the OS wrapper of android.os.UserHandle: the user id of this process, derived
// from its uid as the OS does (uid / 100000).
package com.oplus.wrapper.os

import android.os.Process

object UserHandle {
    @JvmStatic
    fun myUserId(): Int = Process.myUid() / 100000
}
