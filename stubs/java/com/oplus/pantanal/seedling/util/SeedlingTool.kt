// Stand-in for the card host SDK's entry point (com.oplus.pantanal.seedling) together with a plain
// in-process card host: a START request shows a card and tells the app's SeedlingCardWidgetProvider
// (found in the app's own manifest) that it was created, data the provider pushes replaces what the
// card shows, and an END request removes the card and tells the provider it was destroyed. Host
// calls arrive on the main thread, as binder calls from the host would arrive asynchronously.
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject
import java.util.UUID

object SeedlingTool {

    /** A card the host is showing: its latest content and options. */
    class HostedCard(val card: SeedlingCard, val businessCode: String) {
        @Volatile
        var data: JSONObject? = null
        @Volatile
        var options: SeedlingCardOptions? = null
    }

    private val cards = LinkedHashMap<String, HostedCard>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun genServiceInstanceId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent) {
        val appContext = context.applicationContext
        val id = intent.serviceInstanceId
        mainHandler.post {
            val provider = findProvider(appContext)
            when (intent.flag) {
                SeedlingIntentFlagEnum.START -> {
                    val hosted = HostedCard(SeedlingCard(id), intent.businessCode)
                    hosted.data = intent.businessData?.optJSONObject("initData")
                    hosted.options = intent.options
                    synchronized(cards) { cards[id] = hosted }
                    provider?.onCardCreate(appContext, hosted.card)
                    provider?.onShow(appContext, hosted.card)
                }

                SeedlingIntentFlagEnum.END -> {
                    val hosted = synchronized(cards) { cards.remove(id) } ?: return@post
                    provider?.onHide(appContext, hosted.card)
                    provider?.onDestroy(appContext, hosted.card)
                }
            }
        }
    }

    /** The cards the host shows, oldest first. */
    @JvmStatic
    fun hostedCards(): List<HostedCard> = synchronized(cards) { cards.values.toList() }

    /** Host side of SeedlingCardWidgetProvider.updateAllCardData. */
    @JvmStatic
    fun updateCardData(serviceInstanceId: String, data: JSONObject?, options: SeedlingCardOptions?) {
        val hosted = synchronized(cards) { cards[serviceInstanceId] } ?: return
        hosted.data = data?.let { JSONObject(it.toString()) }
        hosted.options = options
    }

    private fun findProvider(context: Context): SeedlingCardWidgetProvider? {
        val info = runCatching {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        }.getOrNull() ?: return null
        for (provider in info.providers ?: emptyArray()) {
            val cls = runCatching { Class.forName(provider.name) }.getOrNull() ?: continue
            if (!SeedlingCardWidgetProvider::class.java.isAssignableFrom(cls)) continue
            val authority = provider.authority?.split(';')?.firstOrNull() ?: continue
            val client = context.contentResolver.acquireContentProviderClient(authority) ?: continue
            // The provider lives in this process, so the instance stays valid after the client is closed.
            val local = client.localContentProvider as? SeedlingCardWidgetProvider
            client.close()
            return local
        }
        return null
    }
}
