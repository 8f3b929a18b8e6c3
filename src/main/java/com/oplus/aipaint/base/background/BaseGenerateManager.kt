/*
 * Tracks the generation state of one AIPaintScene, mirrors it to the fluid card run by
 * FluidCardManager, and starts and stops BackgroundGenerateService for background work. Subclasses
 * report progress through updateGenerateState and control the service with startService and
 * stopService. The activity reports foreground and background changes through
 * onActivityStateChanged, which also starts the card and registers the callback that pushes state
 * once the card exists. These paths share generateState and inBackground, and reset returns the
 * state to Generating(0) and ends the card.
 */
package com.oplus.aipaint.base.background

import android.content.Context
import android.content.Intent
import androidx.annotation.CallSuper
import com.oplus.aipaint.base.datatrack.ImageInfoTrackParams
import com.oplus.aipaint.base.fluid.FluidCardManager
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.toTrackParams
import com.oplus.aipaint.base.utils.NoteUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.logDebug
import com.oplus.aipaint.common.utils.logDebugLazy
import com.oplus.aipaint.common.utils.logError
import com.oplus.aipaint.common.utils.logInfo

/**
 * 作图状态管理类
 */
abstract class BaseGenerateManager(private val scene: AIPaintScene) {

    companion object {
        private const val TAG = "BaseGenerateManager"
    }

    private var currentImageInfo: ImageInfo? = null

    val imageInfo: ImageInfo?
        get() = currentImageInfo

    var imageInfoTrackParams: ImageInfoTrackParams? = null
        private set

    protected val context: Context = AppContextHolder.applicationContext

    /**
     * Falls back to 0 when no image info is set, the same value endFluidCard and clearRunningState
     * use to clear the card's task id.
     */
    private val taskId: Int
        get() {
            return imageInfo?.localStartTaskId ?: 0
        }

    /**
     * Starts as Generating(0) and returns there on reset; only updateGenerateState,
     * onActivityStateChanged and reset change it.
     */
    protected var generateState: GenerateState = GenerateState.Generating(0)
        private set
    abstract val deepLinkPath: String
    abstract fun isServiceRunning(): Boolean
    abstract fun canRunInBackground(): Boolean

    /**
     * 是否已启动后台服务
     */
    private var serviceStarted = false

    /**
     * 主页面是否在后台
     */
    private var inBackground = false

    /**
     * Set by runInBackground, cleared by clearRunningState and read through isRunningBackground.
     */
    private var runningInBackground = false

    /**
     * Null means not yet computed; isSupportInsert fills it once and reset clears it.
     */
    private var showInsertButton: Boolean? = null

    /**
     * Clears the card's task id even when no card is running, then ends the card only if one is
     * running.
     */
    fun endFluidCard() {
        val fluidCardManager = FluidCardManager.instance

        fluidCardManager.setTaskId(0)

        logDebug(TAG, "endFluidCard")

        if (fluidCardManager.isRunning()) {
            fluidCardManager.endFluidCard()
        }
    }

    protected fun isChartScene() = scene.sceneName == AIPaintScene.CHART.sceneName

    fun isRunningBackground(): Boolean {
        return runningInBackground
    }

    /**
     * True for Failed, or for Normal(false), the collapsed form of a failure. Generating, Success
     * and Normal(true) give false.
     */
    fun isWaitingToGenerate(): Boolean {
        return generateState is GenerateState.Failed ||
                generateState is GenerateState.Normal && !(generateState as GenerateState.Normal).isSuccess
    }

    /**
     * The first call's answer is cached, so later calls return it whatever their arguments until
     * reset sets the cache back to null.
     */
    fun isSupportInsert(sceneName: String?, subSceneName: Int): Boolean {
        logDebug(TAG, "isSupportInsert: showInsertButton = $showInsertButton, sceneName = $sceneName")
        if (showInsertButton == null) {
            showInsertButton = NoteUtils.supportInsert(sceneName, subSceneName)
        }
        return showInsertButton == true
    }

    /**
     * 注册监听作图场景,
     * 注册时会更新主页面Fluid Card
     */
    fun onActivityStateChanged(
        isBackground: Boolean,
        isClickToBg: Boolean,
        isLoading: Boolean
    ) {
        logDebugLazy(TAG) {
            "onActivityStateChanged isBackground:$isBackground " +
                    "state:$generateState isClickToBg:$isClickToBg isLoading:$isLoading"
        }
        logDebug(TAG, "onActivityStateChanged deepLinkPath:$deepLinkPath")

        val fluidCardManager = FluidCardManager.instance
        logDebug(TAG, "onActivityStateChanged isInitFluidCard:${fluidCardManager.isRunning()}")

        // Recorded for updateGenerateState, which leaves Success and a non-retryable Failed
        // uncollapsed while the page is hidden.
        inBackground = isBackground
        // A pending Success or a Failed that cannot run in the background collapses here. For
        // example, a Success stored while hidden becomes Normal(true), and a Failed becomes
        // Normal(false) when canRunInBackground() is false. Generating passes through unchanged.
        if (generateState is GenerateState.Success
            || (generateState is GenerateState.Failed && !canRunInBackground())
        ) {
            // 失败且不重新生成，不显示任务正在生成中
            val isSuccess = generateState is GenerateState.Success
            generateState = GenerateState.Normal(isSuccess)
        }

        // The callback is registered before the card starts so onCardCreated can push the latest
        // state; a card that is already running is only notified.
        if (!fluidCardManager.isRunning()) {
            fluidCardManager.registerCardStateCallback(fluidCardCallback)
            fluidCardManager.startFluidCard(
                generateState,
                isChartScene(),
                deepLinkPath,
            )
        } else if (fluidCardManager.isRunning()) {
            fluidCardManager.notifyStateChanged(generateState, isChartScene(), deepLinkPath)
        }
    }

    open fun setImageInfo(imageInfo: ImageInfo) {
        // Info with neither URI is ignored, and the previous image info and track params stay in
        // place.
        if (imageInfo.localCorpUri == null && imageInfo.localOriginUri == null) {
            logDebug(TAG, "setImageInfo empty data")
            return
        }
        currentImageInfo = imageInfo
        imageInfoTrackParams = imageInfo.toTrackParams()
    }

    /**
     * Publishes the current task id to the card before starting the service. Any Throwable from
     * the start is logged rather than thrown to the subclass.
     */
    protected fun startService() {
        logDebug(TAG, "startService")
        serviceStarted = true
        val taskId = taskId
        logDebug(TAG, "startService taskId:$taskId")
        FluidCardManager.instance.setTaskId(taskId)

        val currentIntent = Intent(context, BackgroundGenerateService::class.java)
        try {
            context.startForegroundService(currentIntent)
        } catch (t: Throwable) {
            logError(TAG, "startService:$t")
        }
    }

    /**
     * Unregisters the card callback, resets the state and the insert cache, then clears the task
     * id and ends any running card. Overrides must call super to keep this behaviour.
     */
    @CallSuper
    open fun reset() {
        val fluidCardManager = FluidCardManager.instance
        fluidCardManager.unregisterCardStateCallback(fluidCardCallback)
        generateState = GenerateState.Generating(0)
        showInsertButton = null
        endFluidCard()
    }


    /**
     * Undoes runInBackground by clearing the card's task id and the running-in-background flag.
     */
    fun clearRunningState() {
        val fluidCardManager = FluidCardManager.instance
        fluidCardManager.setTaskId(0)
        setRunningBackground(false)
    }

    // 停止service
    protected fun stopService() {
        // Stops the service only when this manager started it and the subclass reports it running.
        // The flag is cleared before stopService, so a repeated call does nothing.
        val isServiceRunning = isServiceRunning()
        logDebug(
            TAG,
            "stopService isServiceRunning:$serviceStarted,$isServiceRunning"
        )
        if (isServiceRunning && serviceStarted) {
            serviceStarted = false

            val currentIntent = Intent(context, BackgroundGenerateService::class.java)

            try {
                context.stopService(currentIntent)
            } catch (t: Throwable) {
                logError(TAG, "stopService:$t")
            }
        }
    }

    fun runInBackground(taskId: Int) {
        FluidCardManager.instance.setTaskId(taskId)
        logInfo(TAG, "runningBackground $taskId")
        setRunningBackground(true)
    }


    protected fun setRunningBackground(flag: Boolean) {
        runningInBackground = flag
    }

    /**
     * 保存作图状态,如生成中，成功，失败
     */
    protected fun updateGenerateState(state: GenerateState) {
        logDebug(TAG, "updateGenerateStage state: $state generateState:$generateState")

        // The state collapses to Normal only if the result is Success, or the result is
        // Failed and cannot run in the background. It also requires the current state to be Normal
        // already or the activity to be in the foreground. For example, Success arriving in the
        // background while Generating is stored as Success. The next onActivityStateChanged then
        // collapses it.
        if ((state is GenerateState.Success
                    || (state is GenerateState.Failed && !canRunInBackground()))
            && (generateState is GenerateState.Normal || !inBackground)
        ) {
            logDebug(TAG, "updateGenerateState deepLinkPath:1,$inBackground")
            generateState = GenerateState.Normal(state is GenerateState.Success)
        } else {
            logDebug(TAG, "updateGenerateState deepLinkPath 2")
            generateState = state
        }
        logDebug(TAG, "updateGenerateState deepLinkPath:${deepLinkPath},$generateState")

        val fluidCardManager = FluidCardManager.instance
        logDebug(TAG, "updateGenerateState isInitFluidCard:${fluidCardManager.isRunning()}")
        if (!fluidCardManager.isRunning()) {
            logDebug(TAG, "fluid card has not init")
            return
        }
        fluidCardManager.notifyStateChanged(generateState, isChartScene(), deepLinkPath)
    }

    /**
     * When the card reports that it was created, pushes generateState as it is at that moment, so
     * the new card shows the latest state.
     */
    private val fluidCardCallback = object : FluidCardManager.CardStateCallback {
        override fun onCardCreated() {
            FluidCardManager.instance.notifyStateChanged(
                generateState,
                isChartScene(),
                deepLinkPath,
            )
        }
    }


}
