// Stand-in for the remote-config SDK's schedulers; io() runs work on one background thread, in the
// order it is scheduled, so a later config load never lands before an earlier one.
package com.heytap.nearx.tangramconfig.observable

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class Scheduler private constructor(private val executor: Executor) {

    fun schedule(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val IO = Scheduler(Executors.newSingleThreadExecutor { r ->
            Thread(r, "tangram-io").apply { isDaemon = true }
        })

        @JvmStatic
        fun io(): Scheduler = IO
    }
}
