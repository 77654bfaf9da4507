/*
 * Keeps channel cells in an atomic array, cell i holding its element at slots[2i] and its state at
 * slots[2i+1]. cancelCell reads the element, then loops on the state. A waiting state is swapped
 * for a cancelled marker, an already cancelled cell is cleared, an interrupted one is read again,
 * and a finished or broken one is left alone.
 */
package channel

import coroutine.state.CoroutineExceptions
import coroutine.state.Waiter
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.internal.callUndeliveredElementCatchingException
import segments.Segment
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * A segment of channel cells; each cell keeps an element and a state.
 */
internal class ChannelSegment<E>(
    id: Long,
    prev: ChannelSegment<E>?,
    @JvmField val channel: BufferedChannel<E>?,
    pointers: Int
) : Segment<ChannelSegment<E>>(id, prev, pointers) {
    @JvmField
    val slots = AtomicReferenceArray<Any?>(SEGMENT_SIZE * 2) // 2 registers per slot: state + element

    override val maxSlots: Int get() = SEGMENT_SIZE

    fun setElement(index: Int, value: Any?) {
        slots[index * 2] = value
    }

    fun getState(index: Int): Any? = slots[index * 2 + 1]

    fun setState(index: Int, state: Any?) {
        slots[index * 2 + 1] = state
    }

    /**
     * Returns true once the swap succeeds; a failed compareAndSet is retried only while the slot
     * still holds from, and any other value ends the loop with false.
     */
    fun casState(index: Int, from: Any?, to: Any?): Boolean {
        var result = true
        val stateIndex = index * 2 + 1
        // Retries the CAS while the state still holds [from].
        while (!slots.compareAndSet(stateIndex, from, to)) {
            if (slots[stateIndex] !== from) {
                result = false
                break
            }
        }
        return result
    }

    /**
     * With the flag set, cell 5 of segment id 2 is passed to the channel's L as 2 * SEGMENT_SIZE +
     * 5; onSlotCleaned runs in both cases.
     */
    fun onCancelledRequest(index: Int, receiver: Boolean) {
        if (receiver) {
            val globalIndex = id * SEGMENT_SIZE + index
            channel!!.L(globalIndex)
        }
        onSlotCleaned()
    }

    @Suppress("UNCHECKED_CAST")
    override fun cancelCell(context: kotlin.coroutines.d, index: Int) {
        // Indices from SEGMENT_SIZE upward address the same cells.
        val receiver = (index >= SEGMENT_SIZE)
        // Index SEGMENT_SIZE + 3 maps to cell 3 with the flag set; index 3 maps to the same cell 3
        // with the flag clear.
        val i = if (index >= SEGMENT_SIZE) index - SEGMENT_SIZE else index
        // Read the element before the cell state changes.
        val element = slots[i * 2]
        while (true) {
            val state = getState(i)
            when {
                state is Waiter || state is ChannelWaiter -> {
                    val updState = if (receiver) CANCELLED_RCV else CANCELLED_SND
                    if (casState(i, state, updState)) {
                        setElement(i, null)
                        // The flag is negated here, so channel.L is reached only for indices below
                        // SEGMENT_SIZE.
                        onCancelledRequest(i, !receiver)
                        if (receiver) {
                            // For indices from SEGMENT_SIZE up, the element saved before clearing
                            // is passed to the channel's b_4 callback; an exception it throws goes
                            // to handleCoroutineException instead of escaping.
                            val onUndeliveredElement = channel!!.b_4
                            if (onUndeliveredElement != null) {
                                val exception = onUndeliveredElement.callUndeliveredElementCatchingException(element as E, null)
                                if (exception != null) {
                                    CoroutineExceptions.handleCoroutineException(exception, context)
                                }
                            }
                        }
                        return
                    }
                }
                else -> when (state) {
                    // The cell is already cancelled, so only the element is cleared and
                    // onCancelledRequest is not called again.
                    CANCELLED_RCV, CANCELLED_SND -> {
                        setElement(i, null)
                        if (receiver) {
                            val onUndeliveredElement = channel!!.b_4
                            if (onUndeliveredElement != null) {
                                val exception = onUndeliveredElement.callUndeliveredElementCatchingException(element as E, null)
                                if (exception != null) {
                                    CoroutineExceptions.handleCoroutineException(exception, context)
                                }
                            }
                        }
                        return
                    }
                    INTERRUPTED_SND, INTERRUPTED_RCV -> continue
                    RESUMED_RCV, DONE_RCV -> return
                    BROKEN -> return
                    else -> error("unexpected state: $state")
                }
            }
        }
    }
}
