/*
 * Holds one process-wide router that lazily resolves the stylization UI and service
 * implementations through ServiceInjector and exposes them under several accessor names. Each is
 * resolved on first access and then reused, and a null result is cached just like a real one.
 */
package com.oplus.aipaint.stylization

import app.service.inject.GenericPair
import app.service.inject.ServiceInjector

class StylizationRouter private constructor() : GenericPair<IStylizationUI, IStylizationService>() {
    companion object {
        /**
         * Built from Holder's object initialisation, so instance and getInstance always return the
         * same router.
         */
        @JvmField
        val instance: StylizationRouter = Holder.getInstance()
        fun getInstance(): StylizationRouter = instance
    }

    private object Holder {
        private val instance = StylizationRouter()
        fun getInstance(): StylizationRouter = instance
    }

    val serviceImp: IStylizationService? get() {
        return service
    }

    val uiImp: IStylizationUI? get() {
        return ui
    }

    /** The call forms the entry, home and fluid-card callers use. */
    @JvmName("serviceOrNull")
    fun getService(): IStylizationService? = service
    /**
     * getUi and getUI are identical aliases over ui.
     */
    fun getUi(): IStylizationUI? = ui
    fun getUI(): IStylizationUI? = ui

    /**
     * The default lazy delegate is synchronized, so concurrent first reads resolve the
     * implementation only once.
     */
    internal val ui: IStylizationUI? by lazy {
        ServiceInjector.createService(IStylizationUI::class.java)
    }

    private val service: IStylizationService? by lazy {
        ServiceInjector.createService(IStylizationService::class.java)
    }
}
