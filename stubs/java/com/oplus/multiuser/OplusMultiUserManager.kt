// Stand-in for the OS multi-user manager: whether a user id is one of the device's extra "system"
// users (a second system space). This host has none unless the Java system property
// oplus.multi_system_user_ids lists the id (comma-separated), as a test may set.
package com.oplus.multiuser

class OplusMultiUserManager private constructor() {

    fun isMultiSystemUserId(userId: Int): Boolean =
        System.getProperty("oplus.multi_system_user_ids").orEmpty()
            .split(',').map { it.trim() }.contains(userId.toString())

    companion object {
        private val instance = OplusMultiUserManager()

        @JvmStatic
        fun getInstance(): OplusMultiUserManager = instance
    }
}
