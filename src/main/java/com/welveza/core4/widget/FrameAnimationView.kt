package com.welveza.core4.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.welveza.core4.R
import com.welveza.core4.util.lazyFast
import java.util.LinkedList
import java.util.Locale
import kotlin.math.min

/**
 * A [View] that plays a frame-by-frame animation made of drawable resources.
 *
 * Frames are decoded ahead of time on a shared render thread and drawn on the main thread
 * when told to draw by [invalidate].
 * Frames can be supplied from XML (a frame array or a resource name pattern) or with [addAnimationFrame].
 */
class FrameAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {


    /**
     * A listener interface to listen to [FrameAnimationView] animation events.
     */
    interface AnimationListener {
        /**
         * Called when the last [FrameAnimationView.AnimationFrame] of a not-repeating animation has been drawn.
         */
        fun onAnimationEnded(view: FrameAnimationView)
    }


    /**
     * Encapsulates the information about the frames.
     */
    data class AnimationFrame(
            @DrawableRes val drawable: Int,
            val startOffsetMills: Long,
            val endOffsetMills: Long) {
        /**
         * Renders a mutable bitmap for this specific frame.
         *
         * [context] is used to get the resources.
         * [preferredConfig] is the preferred [Bitmap.Config] for decoding, default: [Bitmap.Config.RGB_565]
         */
        fun render(context: Context, preferredConfig: Bitmap.Config = Bitmap.Config.RGB_565): Bitmap {
            val opt = BitmapFactory.Options().apply {
                inMutable = true
                inPreferredConfig = preferredConfig
            }
            return BitmapFactory.decodeResource(context.resources, drawable, opt)
        }
    }

    /**
     * A helper data class for rendering the [AnimationFrame]s.
     */
    data class Frame(
            val origin: AnimationFrame,
            val startTimeMills: Long) {
        /**
         * Written on the render thread and read on the main thread.
         */
        @Volatile
        var result: Bitmap? = null
        val endTimeMills: Long
            get() = startTimeMills + (origin.endOffsetMills - origin.startOffsetMills)
    }


    // Frames and listeners
    private val animationFrames = mutableListOf<AnimationFrame>()
    private val animationListeners = mutableSetOf<AnimationListener>()


    /**
     * A flag for indicating whether the last [AnimationFrame] has been drawn, for event triggering.
     */
    private var animationEnded = false

    /**
     * The uptime at which the animation began.
     */
    private var animationStartTime = 0L

    /**
     * Whether the animation has been started and not stopped since.
     */
    @Volatile
    var started: Boolean = false
        private set


    /**
     * Whether the animation repeats or not.
     * Default: `false`
     */
    var repeat: Boolean = false
        set(value) {
            // Skips the redraw when the value is unchanged.
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    companion object {

        private const val DEBUG = false
        private fun log(msgFunc: () -> String) {
            // DEBUG is a constant false, and the message lambda is never built.
            if (DEBUG) {
                Log.i(FrameAnimationView::class.java.simpleName, msgFunc())
            }
        }

        private const val NUM_MIN_FRAMES_IN_RENDER_QUEUE = 4

        /**
         * A single [HandlerThread] that handles all the render requests of all the [FrameAnimationView]s.
         *
         * Frames are therefore not necessarily rendered in time, so the [drawingQueue] may run out of frames
         * while the render thread is still rendering.
         */
        private val renderThread by lazyFast {
            // Started on first use and shared by every view; it is never quit here.
            HandlerThread("AnimationRenderThread").also { it.start() }
        }
    }


    /**
     * Renders the requested frames in advance on the [renderThread]
     * and sends them back to the requester.
     */
    class RenderHandler(private val appContext: Context) : Handler(renderThread.looper) {
        override fun handleMessage(msg: Message) {
            val frame = msg.obj as Frame
            // Each Frame is rendered once. The bitmap is written here on the render thread and
            // read on the main thread.
            assert(frame.result == null)
            frame.result = frame.origin.render(appContext)
            // A copy is sent because the incoming message is recycled once handleMessage returns.
            // The copy carries the same Frame, which now holds the bitmap.
            msg.replyTo.send(Message.obtain(msg))
        }
    }



    /**
     * The application context keeps the render thread from holding this view's context.
     */
    private val renderHandler = RenderHandler(context.applicationContext)

    private val drawingQueue = LinkedList<Frame>()
    private val renderQueue = LinkedHashMap<Long, Frame>()

    /**
     * Receives the rendered frames from the [RenderHandler] and queues them for drawing,
     * as long as they are still awaited in the [renderQueue].
     */
    private val drawingHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Replies arriving after stop() are ignored.
            if (!started) {
                return true
            }
            val frame = msg.obj as Frame
            // Only replies still awaited in renderQueue are queued. Replies left over from before
            // resetQueues cleared the map are recycled and ignored.
            if (renderQueue[frame.origin.startOffsetMills] === frame) {
                renderQueue.remove(frame.origin.startOffsetMills)
                drawingQueue.addLast(frame)
                invalidate()
            } else {
                recycle(frame)
            }
            return true
        }
    })
    /**
     * Passed as replyTo so rendered frames come back on the main thread.
     */
    private val drawingMessenger = Messenger(drawingHandler)


    val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FrameAnimationView, defStyleAttr, 0)

        // A frameDuration of 0 or below means no frames are taken from XML.
        a.getInt(R.styleable.FrameAnimationView_frameDuration, 0).toLong().let { frameDuration ->
            if (frameDuration > 0L) {
                // Check if we have frames.
                val arrayId = a.getResourceId(R.styleable.FrameAnimationView_frameArray, 0)
                val resourcePattern = a.getString(R.styleable.FrameAnimationView_frameResourcePattern)
                val frameCount = a.getInt(R.styleable.FrameAnimationView_frameResourceCount, 0)

                if (arrayId != 0) {
                    resources.obtainTypedArray(arrayId)!!.run {
                        val max = this.length()
                        for (i in 0 until max) {
                            // Throws IllegalArgumentException for an empty array entry.
                            require(this.hasValue(i)) { "Value not defined in array." }
                            addAnimationFrame(this.getResourceId(i, 0), frameDuration)
                        }
                        recycle()
                    }
                } else if (resourcePattern != null && frameCount != 0) {
                    val pkgName = context.packageName
                    (0 until frameCount).forEach { i ->
                        resources.getIdentifier(String.format(Locale.ENGLISH, resourcePattern, i), "drawable", pkgName).let {
                            addAnimationFrame(it, frameDuration)
                        }
                    }
                }
            }
        }
        a.recycle()
    }


    //region Listener Management

    /**
     * Adds an [AnimationListener] to this [FrameAnimationView].
     */
    @MainThread
    fun addAnimationListener(listener: AnimationListener) {
        checkMainThread()
        animationListeners.add(listener)
    }

    /**
     * Removes an [AnimationListener] from this [FrameAnimationView].
     */
    @MainThread
    fun removeAnimationListener(listener: AnimationListener) {
        checkMainThread()
        animationListeners.remove(listener)
    }

    //endregion


    //region Animation Frame Management

    /**
     * Adds an [AnimationFrame] to the list of frames of the [FrameAnimationView].
     * `durationMills` is amount of [SystemClock.uptimeMillis] that will elapse while the frame is displayed.
     * Does nothing while the animation is started.
     *
     * * __Note: This method should be called from the main thread.__
     */
    @MainThread
    fun addAnimationFrame(@DrawableRes drawable: Int, durationMills: Long) {
        checkMainThread()
        if (started) {
            return
        }

        // Offsets are cumulative: durations 100 and 50 give 0–100 and 100–150.
        val lastOffset = animationFrames.lastOrNull()?.endOffsetMills ?: 0L
        animationFrames.add(AnimationFrame(
                drawable = drawable,
                startOffsetMills = lastOffset,
                endOffsetMills = lastOffset + durationMills))
    }

    /**
     * Clears the [animationFrames] of the [FrameAnimationView].
     * Does nothing while the animation is started.
     *
     * * __Note: This method should be called from the main thread.__
     */
    @MainThread
    fun clearAnimationFrames() {
        checkMainThread()
        if (started) {
            return
        }

        animationFrames.clear()
    }

    private fun checkMainThread() {
        // Throws IllegalStateException off the main thread.
        check(Thread.currentThread() === Looper.getMainLooper().thread) {
            "Main thread use only"
        }
    }

    //endregion

    /**
     * Locates the index of the supplied [frame]'s origin in [animationFrames].
     *
     * The search uses [List.binarySearch], comparing by [AnimationFrame.startOffsetMills].
     */
    private fun indexOfAnimationFrames(frame: Frame): Int {
        // Works because frames are appended with each start offset equal to the previous end, so
        // start offsets are ascending. Frames with zero duration share an offset, and only one of
        // them is found.
        return animationFrames.binarySearch { (it.startOffsetMills - frame.origin.startOffsetMills).toInt() }
    }

    /**
     * Whether the animation has been started and has not ended yet.
     */
    val isRunning: Boolean
        get() = started && !animationEnded


    /**
     * Stops the animation when detached from window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }


    private fun recycle(frame: Frame) {
        val bitmap = frame.result
        // Cleared before recycling so no later draw picks up a recycled bitmap.
        frame.result = null
        bitmap?.recycle()
    }

    private fun resetQueues() {
        drawingQueue.forEach { recycle(it) }
        drawingQueue.clear()
        // Drops pending requests and replies. A request already being rendered may still reply,
        // and is then ignored because renderQueue is cleared.
        drawingHandler.removeCallbacksAndMessages(null)
        renderHandler.removeCallbacksAndMessages(null)
        renderQueue.forEach { recycle(it.value) }
        renderQueue.clear()
    }



    /**
     * Unless both dimensions are exact, measures the view after the size of the first frame's bitmap.
     */
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val xMode = MeasureSpec.getMode(widthMeasureSpec)
        val yMode = MeasureSpec.getMode(heightMeasureSpec)
        if (xMode == MeasureSpec.EXACTLY && yMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Will not draw if animation frames are empty.
        if (animationFrames.isEmpty()) {
            setMeasuredDimension(0, 0)
            return
        }

        // With nothing queued, the first frame is decoded on the calling thread. It is used only
        // for its size and is not queued.
        val firstBitmap = if (drawingQueue.isEmpty()) {
            Frame(
                    origin = animationFrames.first(),
                    startTimeMills = SystemClock.uptimeMillis()).also {
                it.result = it.origin.render(context)
            }
        } else {
            drawingQueue.first()
        }.result!!

        val xSize = MeasureSpec.getSize(widthMeasureSpec)
        val ySize = MeasureSpec.getSize(heightMeasureSpec)
        val bitmapWidth = firstBitmap.width
        val bitmapHeight = firstBitmap.height

        setMeasuredDimension(
                when (xMode) {
                    MeasureSpec.UNSPECIFIED -> bitmapWidth
                    MeasureSpec.AT_MOST -> min(bitmapWidth, xSize)
                    // Reached only when the other dimension is not exact.
                    MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)
                    else -> bitmapWidth
                },
                when (yMode) {
                    MeasureSpec.UNSPECIFIED -> bitmapHeight
                    MeasureSpec.AT_MOST -> min(bitmapHeight, ySize)
                    MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)
                    else -> bitmapHeight
                })
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Will not draw if animation frames are empty.
        if (animationFrames.isEmpty() || !started) {
            return
        }

        val uptimeMills = SystemClock.uptimeMillis()

        // Find the closest frame that has lesser start time.
        // This also recycles the frames that has passed.
        var currentFrame: Frame? = null
        var nextFrame: Frame? = null
        val iterator = drawingQueue.iterator()
        while (iterator.hasNext()) {
            val curr = iterator.next()
            // A frame is dropped only once it has ended and is not the last one queued, so at
            // least one frame always stays available to draw.
            if (!(curr.endTimeMills < uptimeMills && drawingQueue.size > 1)) {
                if (curr.startTimeMills <= uptimeMills && uptimeMills < curr.endTimeMills) {
                    currentFrame = curr
                    // The frame after the current one is kept so the next redraw can be timed to
                    // its start.
                    if (iterator.hasNext()) nextFrame = iterator.next()
                    break
                }
                continue
            }
            recycle(curr)
            iterator.remove()
        }

        if (currentFrame == null) {
            // If there is no queue that can be drawn at the frame...
            if (drawingQueue.isEmpty()) {
                // Sync the time.
                currentFrame = Frame(animationFrames.first(), uptimeMills)
                currentFrame.result = currentFrame.origin.render(context)
                drawingQueue.addLast(currentFrame)
            } else {
                // Set it to the first element so that it will wait as long as possible.
                currentFrame = drawingQueue.first()
                nextFrame = drawingQueue.getOrNull(1)
            }
        }

        currentFrame.result!!.let {
            // Centred in the view. For a 200px-wide view and a 100px bitmap, left = 50.
            canvas.drawBitmap(it, (width - it.width) / 2f, (height - it.height) / 2f, bitmapPaint)

            // Don't request render when we already ended animation.
            if (animationEnded) {
                return
            }

            // If that was the last frame to draw, trigger the event...
            if (indexOfAnimationFrames(currentFrame) == animationFrames.size - 1 && !repeat) {
                animationEnded = true
                // The listener set is copied so a listener may remove itself during the callback.
                animationListeners.toList().forEach { it.onAnimationEnded(this) }
                return
            }

            // Check if the rendering is delayed.
            if (drawingQueue.size < NUM_MIN_FRAMES_IN_RENDER_QUEUE) {
                drawingQueue.last().let {
                    var renderedFrameIndex = indexOfAnimationFrames(it)
                    var endTime = it.endTimeMills
                    // Without repeat this never reaches past the last frame. With 10 frames and
                    // index 7 queued last, min(4, 10 - 7 - 1) = 2 requests are made. With repeat
                    // it is always 4, wrapping around.
                    repeat(if (!repeat) min(NUM_MIN_FRAMES_IN_RENDER_QUEUE, animationFrames.size - renderedFrameIndex - 1) else NUM_MIN_FRAMES_IN_RENDER_QUEUE) {
                        // For repeat and no repeat cases, its straightforward that the next frame needs to be rendered
                        // after the current end elapsed time.
                        val frame = animationFrames[(renderedFrameIndex + 1) % animationFrames.size].also { renderedFrameIndex++ }

                        // Add when there just isn't a render request for that yet.
                        if (!renderQueue.containsKey(frame.startOffsetMills)) {
                            Message.obtain(renderHandler).also {
                                // Each requested frame starts where the previous one ends,
                                // chaining from the last queued frame's end time.
                                it.obj = Frame(frame, endTime)
                                it.replyTo = drawingMessenger
                                it.sendToTarget()
                            }.let {
                                renderQueue[frame.startOffsetMills] = it.obj as Frame
                            }
                        }
                        // Advanced even when no request was sent, so later frames keep their slot
                        // in time.
                        endTime += frame.endOffsetMills - frame.startOffsetMills
                    }
                }
            }

            // Always guarantee invalidate when the next frame is available.
            nextFrame?.let {
                invalidate()
                // invalidate() keeps onDraw running on each display frame while a next frame
                // exists. The delayed call covers the next frame's start time.
                postInvalidateDelayed(it.startTimeMills - uptimeMills)
            }
        }
    }



    /**
     * Starts the animation from the first frame.
     * The animation's display offset is calculated based on the current uptime.
     */
    @MainThread
    fun start() {
        checkMainThread()
        // Recycles and discards frames from an earlier run before the new timeline starts.
        resetQueues()
        started = true
        animationEnded = false
        animationStartTime = SystemClock.uptimeMillis()
        invalidate()
    }

    /**
     * Stops the animation and recycles the queued frames.
     */
    @MainThread
    fun stop() {
        checkMainThread()
        if (!started) {
            return
        }

        // Cleared before resetQueues so any reply still in flight is ignored by drawingHandler.
        started = false
        resetQueues()
    }
}
