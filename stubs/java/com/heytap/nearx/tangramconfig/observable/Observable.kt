// Stand-in for the remote-config SDK's observable: one value computed on the subscribeOn
// scheduler and delivered on the observeOn scheduler (in the calling thread when none is set).
package com.heytap.nearx.tangramconfig.observable

class Observable<T>(
    private val source: () -> T,
    private val subscribeScheduler: Scheduler? = null,
    private val observeScheduler: Scheduler? = null
) {

    fun observeOn(scheduler: Scheduler): Observable<T> = Observable(source, subscribeScheduler, scheduler)

    fun subscribeOn(scheduler: Scheduler): Observable<T> = Observable(source, scheduler, observeScheduler)

    fun subscribe(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        val work = Runnable {
            val result = runCatching { source() }
            val deliver = Runnable { result.fold(onNext, onError) }
            observeScheduler?.schedule(deliver) ?: deliver.run()
        }
        subscribeScheduler?.schedule(work) ?: work.run()
    }
}
