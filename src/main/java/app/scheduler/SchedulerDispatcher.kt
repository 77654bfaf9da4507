/*
 * Wraps a CoroutineScheduler as a coroutine dispatcher. The constructor builds one scheduler from
 * the pool settings, and dispatch and dispatchYield hand the runnable to it without using the
 * context. close shuts that same scheduler down.
 */
package app.scheduler

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.scheduling.CORE_POOL_SIZE
import kotlinx.coroutines.scheduling.CoroutineScheduler
import kotlinx.coroutines.scheduling.IDLE_WORKER_KEEP_ALIVE_NS
import kotlinx.coroutines.scheduling.MAX_POOL_SIZE
import kotlin.coroutines.CoroutineContext

open class SchedulerDispatcher(
    // scheduler config
    corePoolSize: Int = CORE_POOL_SIZE,
    maxPoolSize: Int = MAX_POOL_SIZE,
    idleWorkerKeepAliveNs: Long = IDLE_WORKER_KEEP_ALIVE_NS,
    schedulerName: String = "CoroutineScheduler")
    : ExecutorCoroutineDispatcher() {

    val scheduler = CoroutineScheduler(
        corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    /**
     * shutdowns the scheduler.
     */
    override fun close() = scheduler.close()

    final override fun dispatch(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block)

    /**
     * Differs from dispatch only by passing tailDispatch = true to the scheduler.
     */
    final override fun dispatchYield(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block, tailDispatch = true)
}
