/*
 * Checks the account helper's login flow on a Robolectric activity. Before any login, checkLogin
 * returns something other than true and hands false to its callback. Once login reports success,
 * checkLogin returns true for the same activity, so the logged-in state carries over between
 * calls.
 */
package com.oplus.aipaint.base.account

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountHelperTest {
    @Test
    fun reportsNotLoggedInUntilALoginSucceeds() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        var answer: Boolean? = null
        // Comparing with == true lets this hold whether checkLogin returns false or null.
        assertFalse(AccountHelper.checkLogin(activity) { answer = it } == true)
        assertEquals(false, answer)

        val results = mutableListOf<String>()
        AccountHelper.login(activity, object : LoginResultCallback {
            override fun onSuccess() { results += "success" }
            override fun onFailure(errorCode: Int) { results += "failure $errorCode" }
        })

        assertEquals(listOf("success"), results)
        assertTrue(AccountHelper.checkLogin(activity) == true)
    }
}
