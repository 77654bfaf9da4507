package app.scheduler

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.scheduling.CoroutineScheduler
import kotlin.coroutines.CoroutineContext

open class SchedulerDispatcher(
    // scheduler config
    corePoolSize: Int = SchedulerDefaults.corePoolSize,
    maxPoolSize: Int = SchedulerDefaults.maxPoolSize,
    idleWorkerKeepAliveNs: Long = SchedulerDefaults.idleWorkerKeepAliveNs,
    schedulerName: String = "CoroutineScheduler")
    : ExecutorCoroutineDispatcher() {

    val scheduler = CoroutineScheduler(
        corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    /**
     * shutdowns the scheduler.
     */
    override fun close() = scheduler.close()

    /**
     * The coroutine context is ignored; every block goes straight to the scheduler.
     */
    final override fun dispatch(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block)

    /**
     * Yielded blocks are dispatched with tailDispatch set, so they queue at the tail instead of
     * taking priority.
     */
    final override fun dispatchYield(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block, tailDispatch = true)
}
