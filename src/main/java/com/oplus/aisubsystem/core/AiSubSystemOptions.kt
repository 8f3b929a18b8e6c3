/*
 * Holds the settings that AiSubSystemEnv.init reads: a required context plus an optional handler,
 * executor and coroutine scope. Builder collects these values and build checks that a context was
 * set. The companion's two build functions create a fresh Builder for each call, so no state is
 * shared between calls. Because only context is a constructor parameter, the data-class equals,
 * hashCode, toString and copy use context alone and ignore the other three properties.
 */
package com.oplus.aisubsystem.core

import android.content.Context
import android.os.Handler

import java.util.concurrent.Executor

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope

data class AiSubSystemOptions(
    var context: Context
) {

    /**
     * These three properties stay null unless a builder or caller assigns them.
     */
    var handler: Handler? = null

    var executor: Executor? = null

    var coroutineScope: CoroutineScope? = null

    class Builder {

        private var context: Context? = null

        private var handler: Handler? = null

        private var executor: Executor? = null

        private var coroutineScope: CoroutineScope? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setHandler(handler: Handler): Builder {
            this.handler = handler
            return this
        }

        fun setExecutor(executor: Executor): Builder {
            this.executor = executor
            return this
        }

        fun setCoroutineScope(coroutineScope: CoroutineScope): Builder {
            this.coroutineScope = coroutineScope
            return this
        }

        /**
         * For example, Builder().setHandler(h).build() throws because setContext was never called.
         */
        fun build(): AiSubSystemOptions {
            if (context == null) {
                throw NullPointerException("build AiSubSystemOptions failed, context is null")
            }
            // The builder's handler, executor and scope are copied onto the new instance,
            // including any nulls.
            return AiSubSystemOptions(context!!).also {
                it.handler = handler
                it.executor = executor
                it.coroutineScope = coroutineScope
            }
        }

    }

    companion object {

        @JvmStatic
        fun build(context: Context): AiSubSystemOptions {
            val builder = Builder()
            return builder.setContext(context).build()
        }

        @JvmStatic
        fun build(block: Builder.() -> Unit): AiSubSystemOptions {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }
}
