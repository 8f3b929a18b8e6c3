/*
 * Adapts the Seedling card host's callbacks to FluidCardManager, which holds the card logic.
 * Creation, configuration, size and destroy events are forwarded to the manager, while hide, show,
 * subscribe and update events are only logged. When the manager reports new data through the
 * registered DataChangeCallback, the update is posted to one background HandlerThread. It then
 * reaches updateAllCardData in the order received. Host calls are handed to the manager
 * asynchronously through TaskScheduler, unless the device is in super power-saving mode.
 */
package com.oplus.aipaint.base.fluid

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.SpecialModeHelper
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

/**
 * 类名：FluidCardProvider
 * 描述：Seedling card provider.
 */
class FluidCardProvider : SeedlingCardWidgetProvider() {

    private val mAsyncHandlerThread: HandlerThread by lazy {
        // Created and started lazily, so no thread exists until the first data change is posted.
        HandlerThread("AIPaint_HandlerThread", 10).apply { start() }
    }

    private val mWorkHandler: Handler by lazy {
        Handler(mAsyncHandlerThread.looper)
    }

    private var mDataChangeCallBack: DataChangeCallback? = null

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logDebug(TAG, "call: method: $method")
        if (SpecialModeHelper.isSupperPowerSaveMode()) {
            LogUtils2.logWarn(TAG, "call: ignore with isPowerSaveMode")
            // In super power-saving mode the call is not forwarded at all; the host still gets the
            // superclass result.
            return super.call(method, arg, extras)
        }
        // The manager handles the call later and off this thread, so its outcome cannot change the
        // Bundle returned here.
        TaskScheduler.executeDelayed {
            FluidCardManager.call(method, extras)
        }
        return super.call(method, arg, extras)
    }

    override fun onCardCreate(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onCardCreate: seedlingCard= $seedlingCard")
        // One callback object is kept per provider instance, so each later card creation passes
        // the same instance to the manager.
        if (mDataChangeCallBack == null) {
            mDataChangeCallBack = object : DataChangeCallback {
                override fun onDataChanged(
                    card: SeedlingCard,
                    businessData: JSONObject?,
                    cardOptions: SeedlingCardOptions?
                ) {
                    // Posting to the single work looper keeps updates off the caller's thread and
                    // applies them one at a time in arrival order.
                    mWorkHandler.post {
                        LogUtils2.logDebug(TAG, "onCardCreate onDataChanged: serviceInstanceId=${card.serviceInstanceId}")
                        updateAllCardData(card, card.serviceInstanceId, businessData, cardOptions)
                    }
                }
            }
        }
        FluidCardManager.registerDataChangedCallback(mDataChangeCallBack)
        FluidCardManager.onCardCreate(seedlingCard)
    }

    override fun onCardObserve(context: Context, clientName: String, cards: List<SeedlingCard>) {
        LogUtils2.logDebug(TAG, "onCardObserve")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils2.logDebug(TAG, "onConfigurationChanged newConfig:")
        FluidCardManager.onConfigurationChanged(newConfig)
    }

    override fun onDestroy(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onDestroy:$seedlingCard")
        val cardManager = FluidCardManager
        cardManager.onDestroy(seedlingCard)
        // This runs on every card's destroy, not only the last one, after the manager has handled
        // that card.
        cardManager.unregisterSubtitleCardCallback()
    }

    override fun onHide(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onHide $seedlingCard")
    }

    override fun onShow(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logInfo(TAG, "onShow: ${seedlingCard.serviceInstanceId}")
    }

    override fun onSizeChanged(context: Context, card: SeedlingCard, oldSize: Int, newSize: Int) {
        super.onSizeChanged(context, card, oldSize, newSize)
        LogUtils2.logDebug(TAG, "oldSize:$oldSize newSize:$newSize")
        FluidCardManager.onCardSizeChanged(card, oldSize, newSize)
    }

    override fun onSubscribed(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onSubscribed")
    }

    override fun onUnSubscribed(context: Context, seedlingCard: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onUnSubscribed")
    }

    override fun onUpdateData(context: Context, seedlingCard: SeedlingCard, data: Bundle) {
        LogUtils2.logDebug(TAG, "onUpdateData: $seedlingCard")
    }

    /**
     * 注册回调接口
     */
    interface DataChangeCallback {
        /**
         * Both the business data and the card options may be null; they are passed to
         * updateAllCardData unchanged.
         */
        fun onDataChanged(card: SeedlingCard, businessData: JSONObject?, cardOptions: SeedlingCardOptions?)
    }

    companion object {
        private const val TAG = "MYFluidCardProvider"
    }
}
