/*
 * Starts and ends a Seedling fluid card for the AI paint business and relays card lifecycle events
 * to a FluidCardController that it creates on demand. startFluidCard sends a START intent under a
 * newly generated service instance id. endFluidCard sends END for that id and clears it, and
 * isRunning reports whether an id is held. Create, destroy, configuration, state and deep-link
 * events are forwarded to the controller, which exists only between onCardCreate and onDestroy, so
 * calls outside that window are dropped. startActivity leads from the card back into the app,
 * either into the remembered task or into a new one.
 */
package com.oplus.aipaint.base.fluid

import android.annotation.SuppressLint
import android.app.StatusBarManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.utils.WindowManagerNativeCompat
import com.oplus.aipaint.chart.ChartRouter
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PackageUtils
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.aipaint.stylization.StylizationRouter
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.zoomwindow.OplusZoomWindowManager
import org.json.JSONObject

/**
 * 单例实现在Seedling卡片中完成卡片状态的连接管理, 向外提供卡片状态变更的回掉接口.
 */
object FluidCardManager {
    private const val TAG = "FluidCardManager"
    /**
     * Created in onCardCreate and cleared in onDestroy; every forwarding call uses ?. so nothing
     * happens while it is null.
     */
    private var cardImpl: FluidCardController? = null
    private var cardStateCallback: CardStateCallback? = null
    private var mDataChangeCallBack: FluidCardProvider.DataChangeCallback? = null
    @Volatile
    private var mTaskId: Int = -1
    /**
     * Empty while no card is held; set by startFluidCard and cleared by endFluidCard or
     * clearServiceInstanceId.
     */
    private var mServiceId = ""

    /** Callers reach the manager as FluidCardManager.instance. */
    @JvmStatic
    val instance: FluidCardManager
        get() = this

    /**
     * Passes a method call from the card host through to the controller; it is ignored when no
     * card has been created.
     */
    fun call(method: String, extras: Bundle?) {
        LogUtils2.logDebug(TAG, "call: method: $method")
        cardImpl?.handleMethod(method, extras)
    }

    @SuppressLint("WrongConstant")
    fun collapseStatusBarPanels() {
        LogUtils2.logDebug(TAG, "collapseStatusBarPanels")
        // Failures from the service lookup or from the wrapper's collapsePanels are caught and
        // logged, not thrown.
        runCatching {
            val mgr = AppContextHolder.applicationContext.getSystemService("statusbar")
            // The is check skips the collapse when the service returned is null or not a
            // StatusBarManager.
            if (mgr is StatusBarManager) {
                val nativeManager = com.oplus.wrapper.app.StatusBarManager(mgr)
                nativeManager.collapsePanels()
            }
        }.exceptionOrNull()?.let {
            LogUtils2.logError(TAG, "collapseStatusBarPanels e = ${it.message}")
        }
    }

    fun endFluidCard() {
        LogUtils2.logDebug(TAG, "endFluidCard mServiceId = $mServiceId")
        // Without a held id there is no card to end, so no END intent is sent.
        if (mServiceId.isEmpty()) return
        val endIntent = SeedlingIntent(
            businessCode = "pantanal.intent.business.app.system.AI_PAINT",
            flag = SeedlingIntentFlagEnum.END
        )
        endIntent.serviceInstanceId = mServiceId
        // The id is cleared before sending, so a second call returns early and isRunning turns
        // false at once.
        mServiceId = ""
        LogUtils2.logDebug(TAG, "endIntent:${endIntent.serviceInstanceId}")
        SeedlingTool.sendSeedling(AppContextHolder.applicationContext, endIntent)
    }

    fun getTaskId(): Int {
        LogUtils2.logDebug(TAG, "getTaskId $mTaskId")
        return mTaskId
    }

    fun isRunning() = mServiceId.isNotEmpty()

    fun onCardCreate(card: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onCardCreate: seedlingCard= $card")
        // An existing controller is reused, so repeated creates before onDestroy share one
        // instance.
        if (cardImpl == null) {
            cardImpl = FluidCardController()
        }
        cardImpl?.onCardCreate2(card, this)
        // The registered state callback is told only after the controller has handled the card.
        cardStateCallback?.onCardCreated()
    }

    /**
     * 当生成图片的状态，结束预览界面UI的状态时，通知卡片更新状态
     */
    fun notifyStateChanged(state: GenerateState, isChart: Boolean, deeplinkUri: String) {
        cardImpl?.updateCardState(state, isChart, deeplinkUri)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        LogUtils2.logDebug(TAG, "onConfigurationChanged")
        cardImpl?.onLanguageChanged(newConfig)
    }

    fun onDestroy(card: SeedlingCard) {
        LogUtils2.logDebug(TAG, "onDestroy:$card")
        cardImpl?.onCardDestroy(card)
        // Dropping the controller makes later updates no-ops until the next onCardCreate builds a
        // new one.
        cardImpl = null
    }

    /**
     * 状态卡片大小变更回调.
     */
    fun onCardSizeChanged(card: SeedlingCard, oldSize: Int, newSize: Int) {
        // Sizes are only logged; nothing else reacts to a size change here.
        LogUtils2.logDebug(TAG, "oldSize:$oldSize newSize:$newSize")
    }

    fun registerCardStateCallback(cardStateChangeCallBack: CardStateCallback) {
        this.cardStateCallback = cardStateChangeCallBack
    }

    fun setTaskId(taskId: Int) {
        mTaskId = taskId
        LogUtils2.logDebug(TAG, "setTaskId $taskId")
    }

    fun startActivity(action: String) {
        LogUtils2.logDebug(
            TAG,
            "startActivity action: $action packageName: ${AppContextHolder.applicationContext.packageName}"
        )
        // The jump runs inside the addPlaceView block, and the block removes the placeholder view
        // once the jump has been issued.
        WindowManagerNativeCompat.addPlaceView {
            // The two PRE_PAGE actions go to the chart or stylization UI; any other string is used
            // as an Intent action within this package.
            when (action) {
                "PRE_PAGE_CHART" -> {
                    ChartRouter.getInstance().getUi()?.startPrePage(AppContextHolder.applicationContext)
                }

                "PRE_PAGE_STYLIZATION" -> {
                    StylizationRouter.getInstance().uiImp?.restartWhenGenerateFailure(AppContextHolder.applicationContext)
                }

                else -> {
                    // A valid stored task id lets the activity start inside that task with
                    // sameTask set; otherwise it starts with FLAG_ACTIVITY_NEW_TASK, which Android
                    // requires when starting from the application context.
                    val canResume = PackageUtils.isTaskIdValid(mTaskId)
                    LogUtils2.logDebug(TAG, "startActivityFromFluid: ${mTaskId}, $canResume ")
                    if (canResume) {
                        val intent = Intent(action).apply {
                            putExtra("isFromFluidCard", true)
                            setPackage(AppContextHolder.applicationContext.packageName)
                            putExtra("sameTask", true)
                        }
                        FlexibleWindowManager.getInstance()
                            .startActivityInTask(intent, mTaskId)
                    } else {
                        val context = AppContextHolder.applicationContext
                        val intent = Intent(action).apply {
                            putExtra("isFromFluidCard", true)
                            setPackage(AppContextHolder.applicationContext.packageName)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(intent)
                    }
                }
            }
            LogUtils2.logDebug(TAG, "startActivity jump end")
            WindowManagerNativeCompat.removePlaceView()
        }
        // Scheduled 400 ms later, hideZoomWindow is called with 12, and any exception it throws is
        // swallowed.
        TaskScheduler.executeDelayed(400) {
            kotlin.runCatching {
                OplusZoomWindowManager.getInstance().hideZoomWindow(12)
            }
        }
    }

    /**
     * 运行卡片进入Seedling卡片显示队列进行卡片的加载.
     */
    fun startFluidCard(state: GenerateState, isChart: Boolean, deepLinkUri: String) {
        LogUtils2.logDebug(TAG, "startFluidCard state = $state, isChart = $isChart")
        // Success and Failed never start a card. Any other state takes a fresh service instance
        // id, overwriting any id held before.
        if (state is GenerateState.Success || state is GenerateState.Failed) {
            return
        }
        this.mServiceId = SeedlingTool.genServiceInstanceId()
        val initData =
            FluidCardController.createCardData(state, isChart, deepLinkUri)
        val options = FluidCardController.createDefaultOptions()
        // The initial card data travels under the key initData in the business data JSON, together
        // with the controller's default options.
        val sendIntent = SeedlingIntent(
            businessCode = "pantanal.intent.business.app.system.AI_PAINT",
            flag = SeedlingIntentFlagEnum.START,
            businessData = JSONObject().apply { put("initData", initData) },
            options = options
        )
        sendIntent.serviceInstanceId = mServiceId
        SeedlingTool.sendSeedling(AppContextHolder.applicationContext, sendIntent)
    }

    fun registerDataChangedCallback(dataChangedCallBack: FluidCardProvider.DataChangeCallback?) {
        // Registering the same callback again only logs; a different callback, or null, replaces
        // the current one.
        if (this.mDataChangeCallBack == dataChangedCallBack) {
            LogUtils2.logInfo(
                TAG,
                "registerSubtitleCardCallBack mDataChangeCallBack =$mDataChangeCallBack"
            )
            return
        }
        this.mDataChangeCallBack = dataChangedCallBack
    }

    fun clearServiceInstanceId() {
        mServiceId = ""
    }

    /**
     * Only logs; the data-change callback is left in place.
     */
    fun unregisterSubtitleCardCallback() {
        LogUtils2.logDebug(TAG, "unRegisterSubtitleCardCallBack")
    }

    fun unregisterCardStateCallback(cardStateChangeCallBack: CardStateCallback) {
        // Clears only when the given callback is the current one, so an unregister of an older
        // callback cannot remove a newer registration.
        if (cardStateCallback == cardStateChangeCallBack) {
            this.cardStateCallback = null
        }
    }

    fun updateData(
        card: SeedlingCard,
        businessData: JSONObject?,
        cardOptions: SeedlingCardOptions?
    ) {
        LogUtils2.logDebug(
            TAG,
            "updateData $card mDataChangeCallBack $mDataChangeCallBack"
        )
        // Card data updates go to the registered data-change callback, not the controller; with
        // none registered they are dropped.
        mDataChangeCallBack?.onDataChanged(card, businessData, cardOptions)
    }

    fun updateDeepLink(deepLinkUri: String) {
        LogUtils2.logDebug(
            TAG,
            "updateDeepLink deeplinkUri:$deepLinkUri ,${cardImpl == null }"
        )
        cardImpl?.updateDeepLink(deepLinkUri)
    }

    /**
     * Implemented by callers of registerCardStateCallback; onCardCreated fires after each
     * onCardCreate.
     */
    interface CardStateCallback {
        fun onCardCreated()
    }
}
