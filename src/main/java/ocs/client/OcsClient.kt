/*
 * Wraps OplusApi for the calling app. The constructor builds ClientSettings from the app's package
 * name, clientVersion and an empty list, then passes the shared API and authSwitchOn to the base
 * class.
 */
package ocs.client

import android.content.Context
import com.oplus.ocs.base.common.api.Api
import com.oplus.ocs.base.common.api.OplusApi
import com.oplus.ocs.base.internal.ClientSettings

class OcsClient(context: Context, authSwitchOn: Boolean, private val clientVersion: Int) :
    OplusApi<Api.ApiOptions.NoOptions, OcsClient>(
        context, API, null,
        ClientSettings(
            context.packageName,
            clientVersion,
            ArrayList()
        ), authSwitchOn
    ) {

    fun addToCache() {
        addThis2Cache()
    }

    fun releaseClient() {
        releaseClientKey()
    }

    /**
     * The companion holds one API, shared by every OcsClient instance in the process.
     */
    companion object{
        private val API: Api<Api.ApiOptions.NoOptions> =
            Api("OcsClient.API", ClientBuilder(), Api.ClientKey())
    }
}
