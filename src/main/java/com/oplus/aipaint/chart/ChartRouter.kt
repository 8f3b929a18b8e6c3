/*
 * Router with a single instance for the chart module that looks up the chart UI and chart service
 * implementations through ServiceInjector and hands them out. Each lookup runs on first access,
 * and its result, null included, is cached for later calls. The single instance is built in a
 * holder object and exposed as a property and, to Java callers, as getRouter.
 */
package com.oplus.aipaint.chart

import app.service.inject.GenericPair
import app.service.inject.ServiceInjector

/**
 * AI Chart 模块
 */
class ChartRouter: GenericPair<IChartUI, IChartService>() {

    /**
     * Kotlin lazy defaults to synchronized initialization, so concurrent first calls create the UI
     * only once.
     */
    private val uiLazy = lazy {
        ServiceInjector.createService(IChartUI::class.java) as IChartUI?
    }

    private val serviceLazy = lazy {
        ServiceInjector.createService(IChartService::class.java) as IChartService?
    }

    private fun requireService(): IChartService? {
        return serviceLazy.value
    }

    private fun requireUi(): IChartUI? {
        return uiLazy.value
    }

    fun getService(): IChartService? {
        return requireService()
    }

    fun getUi(): IChartUI? {
        return requireUi()
    }

    /**
     * The holder is initialized on first use, which creates the single router.
     */
    private object InstanceHolder {
        private val instance = ChartRouter()
        fun getInstance(): ChartRouter {
            return instance
        }
    }

    companion object {
        val instance: ChartRouter = InstanceHolder.getInstance()

        @JvmName("getRouter")
        fun getInstance(): ChartRouter = instance
    }
}
