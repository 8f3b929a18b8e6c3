// Stand-in for the device's account (sign-in) service, which lives outside this app. Nobody is
// signed in until a login is performed through it; login() then signs in a local account (this
// host has no account UI) and reports success. The state is kept in memory.
package account

import android.app.Activity
import java.util.UUID

object AccountService {
    @Volatile
    private var accountId: String? = null

    @JvmStatic
    fun isLogin(): Boolean = accountId != null

    @JvmStatic
    fun login(activity: Activity, onResult: (success: Boolean, errorCode: Int) -> Unit) {
        accountId = accountId ?: UUID.randomUUID().toString()
        onResult(true, 0)
    }
}
