/*
 * Adapts a Kotlin function to a LiveData Observer that passes each value to it. Equality and hash
 * code follow the wrapped function, so two wrappers around the same function are treated as the
 * same observer in equality-based lookups.
 */
package com.oplus.aipaint.chart

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override val functionDelegate: Function<*>
        get() = function

    override fun equals(other: Any?): Boolean {
        val isObserver = other is Observer<*>
        val isFunctionAdapter = other is FunctionAdapter
        // Any Observer that is also a FunctionAdapter with an equal delegate counts as equal, not
        // only FunctionObserver instances.
        return isObserver && isFunctionAdapter && functionDelegate == (other as FunctionAdapter).functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
