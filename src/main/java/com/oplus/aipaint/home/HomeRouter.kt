/*
 * Process-wide router that resolves the home UI and service implementations through
 * ServiceInjector, each on first access through a synchronized lazy. It exposes the UI under two
 * nullable accessors.
 */
package com.oplus.aipaint.home

import app.service.inject.GenericPair
import app.service.inject.ServiceInjector

class HomeRouter : GenericPair<IHomeUI, IHomeService>() {

    /**
     * 延迟加载注入对象
     */
    private val ui: IHomeUI? by lazy {
        ServiceInjector.createService(IHomeUI::class.java)
    }

    private val service: IHomeService? by lazy {
        ServiceInjector.createService(IHomeService::class.java)
    }

    fun getUI(): IHomeUI? = ui

    @JvmName("getUiImpl")
    fun getUi(): IHomeUI? = ui

    companion object {
        /**
         * 单例模式（线程安全）
         */
        val instance: HomeRouter = SingletonHolder.holder

        /**
         * Renamed for Java because the instance property already generates a getInstance getter on
         * the JVM, which would clash with this function.
         */
        @JvmName("getRouter")
        fun getInstance(): HomeRouter = instance
    }

    // 静态内部类持有单例，类加载时完成实例化
    private object SingletonHolder {
        val holder = HomeRouter()
    }
}
