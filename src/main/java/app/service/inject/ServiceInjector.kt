/*
 * Builds a service by reflection: for class a.b.Foo it instantiates a.b.FooInjectImpl, logging any
 * failure and returning null.
 */
package app.service.inject

import android.util.Log

import kotlin.jvm.JvmStatic

object ServiceInjector {

    @JvmStatic
    fun <T> createService(className: Class<*>): T? {
        try {
            return Class.forName(className.name + "InjectImpl").newInstance() as? T
        } catch (t: Throwable) {
            Log.d("ServiceInject", "create error: $t")
            return null
        }
    }
}
