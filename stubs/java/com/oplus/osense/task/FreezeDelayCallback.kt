// Stand-in for the vendor freeze-delay callback base class; the service calls these hooks and
// the app overrides them.
package com.oplus.osense.task

open class FreezeDelayCallback {
    open fun pendingFreeze(reqId: Int, timeOut: Long) {}
    open fun delayInfo(reqId: Int, delayTime: Long, result: Int) {}
    open fun cancelInfo(reqId: Int, result: Int) {}
}
