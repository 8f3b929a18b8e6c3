/*
 * Drives one seedling fluid-cloud card through its lifetime. onCardCreate2 stores the card and
 * manager and builds default options and JSON data when none exist. The update methods patch that
 * shared cardData in place through FluidCardDataBuilder and push it with updateCard. onCardDestroy
 * clears everything and posts a delayed task that may finish all panels and kill the process. The
 * fields state, isChart, deeplinkUri and language hold the last pushed values, so a repeated value
 * can be skipped. onCardCreate2 must run before any update can reach the manager, because
 * updateCard sends nothing until both the card and the manager are set.
 */
package com.oplus.aipaint.base.fluid

import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.base.utils.PanelActivityManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.TaskScheduler
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 流体云卡片控制器
 * 封装流体云卡片的状态管理、数据构建和生命周期处理。
 */
class FluidCardController {

    /**
     * Set only by onCardCreate2; while it is null, updateCard sends nothing.
     */
    private var cardManager: FluidCardManager? = null
    /**
     * Non-null between onCardCreate2 and onCardDestroy; handleMethod returns early while it is
     * null.
     */
    private var seedlingCard: SeedlingCard? = null
    /**
     * Built only when null, so a second create without a destroy keeps the old contents. Every
     * update edits this object in place.
     */
    private var cardData: JSONObject? = null
    /**
     * Starts with milestone true from createDefaultOptions; each incremental update sets milestone
     * to false before pushing.
     */
    private var cardOptions: SeedlingCardOptions? = null

    /**
     * Compared with equality in updateCardState to drop duplicate pushes.
     */
    private var state: GenerateState = GenerateState.Generating(0)
    private var isChart: Boolean = false
    private var deeplinkUri: String = ""
    private var language: String = ""
    private var serviceInstanceId: String = ""

    /**
     * Set true by onCardDestroy and false by onCardCreate2. If a card is created again within the
     * 500 ms delay, onDestroy2 sees false and does nothing.
     */
    private val realDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * A single instance, so removeFromMain can cancel exactly the task that postToMain queued.
     */
    private val destroyTask: Runnable = Runnable { onDestroy2() }

    /**
     * 卡片回调处理
     */
    fun handleMethod(method: String, extras: Bundle?) {
        LogUtils2.logInfo(TAG, "method: $method")
        if (seedlingCard == null) {
            LogUtils2.logError(TAG, "mSeedlingCard not isInitialized")
            return
        }
        if (method == "onCardClick") {
            val fluidCardManager = FluidCardManager.instance
            fluidCardManager.collapseStatusBarPanels()
            // Null extras or a missing key both end in the warning branch, and no activity is
            // started.
            val action = extras?.getString("action")
            LogUtils2.logDebug(TAG, "onCardClick, action = $action")
            if (action.isNullOrEmpty()) {
                LogUtils2.logWarn(TAG, "action is null or empty")
            } else {
                fluidCardManager.startActivity(action)
            }
        } else if (method == "onCancelClick") {
            FluidCardManager.instance.endFluidCard()
        }
    }

    /**
     * 流体卡片创建（初始化卡片数据和状态）
     */
    fun onCardCreate2(card: SeedlingCard, manager: FluidCardManager?) {
        LogUtils2.logDebug(TAG, "onCardCreate():$card")
        // Restores the values last recorded by createCardData, not fixed constants.
        state = sInitState
        isChart = FluidCardFactory.defaultIsChart
        deeplinkUri = FluidCardFactory.defaultDeeplinkUri
        language = Locale.getDefault().language
        cardManager = manager
        realDestroyed.set(false)
        // Cancels a pending delayed destroy left by an earlier onCardDestroy.
        TaskScheduler.removeFromMain(destroyTask)
        seedlingCard = card
        serviceInstanceId = card.getServiceInstanceId()
        if (cardOptions == null) {
            cardOptions = FluidCardFactory.createDefaultOptions()
        }
        if (cardData == null) {
            cardData = FluidCardFactory.createCardData(state, isChart, deeplinkUri)
        }
    }

    /**
     * 根据 state、isChart、deeplinkUri 更新卡片内容
     */
    fun updateCardState(newState: GenerateState, isChart: Boolean, deeplinkUri: String) {
        // All three unchanged means nothing is pushed. For example, the same state sent twice with
        // the same uri and chart flag is ignored.
        if (state == newState && this.deeplinkUri == deeplinkUri && this.isChart == isChart) {
            LogUtils2.logWarn(TAG, "重复发送成功或者失败的值")
            return
        }
        val chartChanged = this.isChart != isChart
        this.isChart = isChart
        // Compares runtime class names. Generating(10) to Generating(40) counts as the same type,
        // so only the state info is rewritten. Switching to another subclass also rebuilds the
        // primary, secondary and action info.
        val sameStateType: Boolean = state.javaClass.name.equals(newState.javaClass.name)
        state = newState
        cardOptions?.setMilestone(false)
        cardData?.let {
            FluidCardDataBuilder.putStateInfo(it, state)
            if (!sameStateType || chartChanged) {
                FluidCardDataBuilder.putPrimaryInfo(it, newState, isChart)
                FluidCardDataBuilder.putSecondaryInfo(it, newState, isChart)
                FluidCardDataBuilder.putActionInfo(it, newState, isChart, deeplinkUri)
            }
            // this.deeplinkUri still holds the old uri here. Action info is rebuilt again with the
            // new uri even if the branch above already rebuilt it.
            if (this.deeplinkUri != deeplinkUri) {
                this.deeplinkUri = deeplinkUri
                FluidCardDataBuilder.putDeeplink(it, deeplinkUri)
                FluidCardDataBuilder.putActionInfo(it, newState, isChart, deeplinkUri)
            }
        }
        updateCard()
    }

    /**
     * 语言变化处理
     */
    fun onLanguageChanged(newConfig: Configuration) {
        LogUtils2.logDebug(TAG, "onLanguageConfigurationChange")
        // Compares only the language code, such as "en" against "zh", so a change of region alone
        // triggers no refresh.
        val newLanguage = Locale.getDefault().language
        val sameLanguage = newLanguage == language
        language = newLanguage
        if (!sameLanguage) {
            cardData?.let { FluidCardDataBuilder.refreshLocalizedText(it, state, isChart) }
            cardOptions?.setMilestone(false)
            updateCard()
        }
    }

    /**
     * 流体卡片销毁处理
     */
    fun onCardDestroy(card: SeedlingCard) {
        // Set before posting so that onDestroy2 acts unless onCardCreate2 resets the flag first.
        realDestroyed.set(true)
        LogUtils2.logInfo(TAG, "onDestroy real")
        // Removing first means repeated destroys leave a single pending task.
        TaskScheduler.removeFromMain(destroyTask)
        TaskScheduler.postToMain(500L, destroyTask)
        state = GenerateState.Generating(0)
        cardOptions = null
        cardData = null
        seedlingCard = null
    }

    /**
     * 更新 DeepLink URI
     */
    fun updateDeepLink(newDeeplinkUri: String) {
        if (this.deeplinkUri == newDeeplinkUri) {
            LogUtils2.logWarn(TAG, "updateDeepLink:same deeplinkUri, ignore")
            return
        }
        LogUtils2.logDebug(TAG, "updateDeepLink")
        this.deeplinkUri = newDeeplinkUri
        cardData?.let {
            FluidCardDataBuilder.putDeeplink(it, deeplinkUri)
            FluidCardDataBuilder.putActionInfo(it, state, isChart, deeplinkUri)
        }
        updateCard()
    }

    private fun updateCard() {
        LogUtils2.logDebug(TAG, "updateData " + " mCardOptions:" + cardOptions)
        // Copied to locals so the null checks and the call use the same references.
        val card = seedlingCard
        val manager = cardManager
        if (card != null && manager != null) {
            manager.updateData(card, cardData, cardOptions)
        }
    }

    /**
     * 内部真正销毁方法，延迟后检查是否需要杀进程
     */
    private fun onDestroy2() {
        LogUtils2.logInfo(TAG, "onDestroy() mRealDestroy:" + realDestroyed.get())
        // Acts only if no create has happened since the destroy.
        if (realDestroyed.get()) {
            FluidCardManager.instance.clearServiceInstanceId()
            // In verbose mode the process stays alive. Otherwise panels are finished before the
            // process is killed.
            if (!AppContextHolder.instance.isVerboseMode) {
                LogUtils2.logWarn(TAG, "kill process")
                PanelActivityManager.instance.finishAllPanels()
                Process.killProcess(Process.myPid())
            }
        }
    }

    /**
     * 构建默认卡片选项与数据，并记录卡片创建时使用的初始值
     */
    companion object FluidCardFactory {
        private const val TAG = "FluidCard"

        // 初始化默认状态和类型
        private lateinit var sInitState: GenerateState

        private var defaultIsChart = true

        private var defaultDeeplinkUri = ""

        /**
         * Returns a new options object on each call, with milestone on.
         */
        fun createDefaultOptions(): SeedlingCardOptions {
            val options = SeedlingCardOptions()
            options.setMilestone(true)
            options.setGrade(4)
            options.setPageId("pages/index")
            options.setRemindType(0)
            return options
        }

        /**
         * Also records its arguments as the defaults that the next onCardCreate2 will restore.
         */
        fun createCardData(state: GenerateState, isChart: Boolean, deeplinkUri: String): JSONObject {
            sInitState = state
            defaultIsChart = isChart
            defaultDeeplinkUri = deeplinkUri
            val data = JSONObject()
            FluidCardDataBuilder.putPrimaryInfo(data, state, isChart)
            FluidCardDataBuilder.putSecondaryInfo(data, state, isChart)
            FluidCardDataBuilder.putActionInfo(data, state, isChart, deeplinkUri)
            FluidCardDataBuilder.putDeeplink(data, deeplinkUri)
            FluidCardDataBuilder.putStateInfo(data, state)
            return data
        }
    }
}
