/*
 * Process-wide singleton that looks up the statement UI and service through ServiceInjector, each
 * created lazily on first read and then reused.
 */
package com.oplus.aipaint.statement

import app.service.inject.GenericPair
import app.service.inject.ServiceInjector

class StatementRouter : GenericPair<IStatementUI, IStatementService>() {

    private val uiLazy = lazy {
        ServiceInjector.createService<IStatementUI>(IStatementUI::class.java)
    }

    private val serviceLazy = lazy {
        ServiceInjector.createService<IStatementService>(IStatementService::class.java)
    }

    val ui: IStatementUI?
        get() = uiLazy.value

    /**
     * The JVM initialises the holder on first use of instance, so the router is created only once.
     */
    private object SingletonHolder {
        val router: StatementRouter = StatementRouter()
    }

    companion object {
        @JvmStatic
        val instance: StatementRouter
            get() = SingletonHolder.router
    }
}
