// Stand-in for the remote-config (Tangram) SDK's controller. It downloads nothing: create() gives
// a proxy of the app's config service whose Observable methods read the rows of the config code
// from LocalConfigSource and fill List<Entity> through the entities' @FieldIndex fields.
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.google.gson.JsonElement
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.anotation.FieldIndex
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.observable.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import logging.AppLogger

class TangramConfigCtrl private constructor(
    val context: Context,
    val env: Env,
    val productId: String,
    val buildInfo: ApkBuildInfo?,
    val logger: AppLogger,
) {
    @Volatile
    private var regionCode: String? = null

    private val hardcodeSources = mutableListOf<IHardcodeSources>()

    fun regionCode(): String? = regionCode

    fun updateRegionCode(code: String) {
        regionCode = code
    }

    /** Whether the SDK may use the network; this stand-in never goes online. */
    fun isNetworkAvailable(): Boolean = false

    fun debuggable(): Boolean = false

    fun appendHardcodeSource(source: IHardcodeSources) {
        hardcodeSources.add(source)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>, configCode: String, type: Int): T {
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "$configCode proxy"
                }
                method.returnType == Observable::class.java -> {
                    val entityType = listElementType(method.genericReturnType)
                    Observable({ readEntities(configCode, entityType) })
                }
                else -> null
            }
        } as T
    }

    private fun listElementType(observableType: Type): Class<*> {
        val listType = (observableType as ParameterizedType).actualTypeArguments[0]
        var element = (listType as ParameterizedType).actualTypeArguments[0]
        if (element is java.lang.reflect.WildcardType) element = element.upperBounds[0]
        return element as Class<*>
    }

    private fun readEntities(configCode: String, entityType: Class<*>): List<Any> {
        val rows = LocalConfigSource.rows(configCode)
        logger.debug("TangramConfigCtrl", "config $configCode rows ${rows.size()}")
        return rows.map { row ->
            val columns = row.asJsonArray
            val entity = entityType.getDeclaredConstructor().newInstance()
            for (field in entityType.declaredFields) {
                val index = field.getAnnotation(FieldIndex::class.java)?.index ?: continue
                if (index < 1 || index > columns.size()) continue
                field.isAccessible = true
                field.set(entity, convert(columns[index - 1], field.type))
            }
            entity
        }
    }

    private fun convert(value: JsonElement, type: Class<*>): Any? = when (type) {
        String::class.java -> value.asString
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.asInt
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.asLong
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.asBoolean
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.asDouble
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.asFloat
        else -> null
    }

    class Builder {
        private var env = Env.RELEASE
        private var productId = ""
        private var buildInfo: ApkBuildInfo? = null
        private var areaHost: AreaHost? = null
        private var logLevel: LogLevel? = null

        fun apiEnv(env: Env) = apply { this.env = env }

        fun productId(productId: String) = apply { this.productId = productId }

        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }

        fun areaHost(areaHost: AreaHost) = apply { this.areaHost = areaHost }

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun build(context: Context): TangramConfigCtrl {
            val ctrl = TangramConfigCtrl(
                context.applicationContext ?: context, env, productId, buildInfo,
                AppLogger(logLevel == LogLevel.LEVEL_DEBUG)
            )
            areaHost?.onAttach(ctrl)
            return ctrl
        }
    }
}
