/*
 * Builds a channel-backed flow whose producer body is the given block, run in a new ProducerScope
 * each time the flow is collected. When operators that change context, capacity or overflow fuse
 * with it, create builds another BlockFlow with the same block and the new settings.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.flow

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A [ChannelFlow] that runs [block] in the producer scope of each collection.
 */
open class BlockFlow<T>(
    val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    override suspend fun collectTo(scope: ProducerScope<T>) = block(scope)

    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = BlockFlow(block, context, capacity, onBufferOverflow)

    /**
     * Declared final, so subclasses keep this label, which shows the block before the base
     * description.
     */
    final override fun toString(): String = "block[$block] -> ${super.toString()}"
}
