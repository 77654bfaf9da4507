/*
 * Extends the platform ScrollView to report RecyclerView-style scroll states (idle, dragging,
 * settling), vertical scroll deltas and fling velocity to registered VerticalScrollListeners. The
 * touching and flinging flags set by touch dispatch and fling decide the state. Idle comes either
 * from a check posted after the finger lifts or from ScrollSettleHandler. That handler waits until
 * two checks in a row see the same scrollY.
 */
package com.welveza.core4.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

class ScrollView : android.widget.ScrollView {
    companion object {
        /**
         * Delay after a scroll change before the first check for whether scrolling has stopped.
         */
        private val SCROLL_SETTLE_WAIT_MILLIS = 50
    }
    
    private val scrollSettleHandler = ScrollSettleHandler()
    private val verticalScrollListeners = ArrayList<VerticalScrollListener>()
    /**
     * Last scrollY seen by onScrollChanged, used for deltas; separate from the handler's field of
     * the same name.
     */
    private var lastScrollY = 0
    private var touching = false
    private var flinging = false
    
    private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE
        set(value) {
            if (value != field) {
                // Values other than the three RecyclerView scroll states throw; listeners are told
                // only when the state really changes.
                if (value == RecyclerView.SCROLL_STATE_IDLE || value == RecyclerView.SCROLL_STATE_DRAGGING || value == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Going idle ends both the touch and the fling.
                    if (value == RecyclerView.SCROLL_STATE_IDLE) {
                        flinging = false
                        touching = false
                    }
                    
                    field = value
                    onScrollStateChanged(value)
                }
                else {
                    throw IllegalArgumentException("Scroll state not valid")
                }
            }
        }
    
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    
    private fun onScrollStateChanged(scrollState: Int) {
        // Walks the list backwards, so a listener that removes itself in its callback does not
        // cause the others to be skipped.
        for (i in verticalScrollListeners.indices.reversed()) {
            verticalScrollListeners[i].onScrollStateChanged(scrollState)
        }
    }
    
    fun addVerticalScrollListener(verticalScrollListener: VerticalScrollListener) {
        verticalScrollListeners.add(verticalScrollListener)
    }
    
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                touching = false
                
                // The check is posted so it runs after super.dispatchTouchEvent; a fling started
                // by this lift has set flinging by then, which keeps the state settling.
                post {
                    if (!flinging && !touching) {
                        scrollState = RecyclerView.SCROLL_STATE_IDLE
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                touching = true
                flinging = false
            }
        }
        
        return super.dispatchTouchEvent(ev)
    }
    
    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        
        // Set after super.fling, then the state becomes settling before listeners get the
        // velocity.
        flinging = true
        scrollState = RecyclerView.SCROLL_STATE_SETTLING
        
        for (i in verticalScrollListeners.indices.reversed()) {
            verticalScrollListeners[i].onFling(velocityY)
        }
    }
    
    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        if (lastScrollY != scrollY) {
            // Positive when content scrolls down: from 100 to 130 the listeners get 30.
            val diff = scrollY - lastScrollY
            lastScrollY = scrollY
            
            // Scroll changes without a touch, such as a fling or a programmatic scroll, leave the
            // state as it is.
            if (touching) {
                scrollState = RecyclerView.SCROLL_STATE_DRAGGING
            }
            
            for (i in verticalScrollListeners.indices.reversed()) {
                verticalScrollListeners[i].onScrollYChanged(diff)
            }
            
            // Each scroll change pushes the idle check back by SCROLL_SETTLE_WAIT_MILLIS.
            scrollSettleHandler.onScroll(scrollY)
        }
    }
    
    fun removeVerticalScrollListener(verticalScrollListener: VerticalScrollListener) {
        verticalScrollListeners.remove(verticalScrollListener)
    }
    
    inner class ScrollSettleHandler : Handler() {
        private var lastScrollY = 0
        
        override fun handleMessage(msg: Message) {
            // While a finger is down no idle check runs and nothing is rescheduled; the lift's
            // posted check or a later scroll takes over.
            if (!touching) {
                val scrollY = scrollY
                
                // The same scrollY as the last check means scrolling has stopped; otherwise it
                // checks again every 5 ms.
                if (lastScrollY == scrollY) {
                    scrollState = RecyclerView.SCROLL_STATE_IDLE
                }
                else {
                    lastScrollY = scrollY
                    
                    removeMessages(0)
                    sendEmptyMessageDelayed(0, 5L)
                }
            }
        }
        
        internal fun onScroll(scrollY : Int) {
            // Only a new position restarts the wait; removeMessages keeps at most one pending
            // check.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY
                removeMessages(0)
                sendEmptyMessageDelayed(0, SCROLL_SETTLE_WAIT_MILLIS.toLong())
            }
        }
        
    }
}
