/*
 * Models ad updates from the cast session as a closed set of events. Each event exposes a duration
 * and a position.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

sealed class InteractiveAdEvent {
    abstract val duration: Long
    abstract val position: Long

    /**
     * None, AdEnd, AdExpand and AdCollapse carry no timing, so both values are zero.
     */
    object None : InteractiveAdEvent() {
        override val duration = 0L
        override val position = 0L
    }

    /**
     * AdStart's position stays 0 from outside, since its setter is private. hasBeenClosed is
     * mutable and defaults to false.
     */
    data class AdStart(override val duration: Long, var hasBeenClosed: Boolean = false) : InteractiveAdEvent() {
        override var position: Long = 0L
            private set
    }
    object AdEnd : InteractiveAdEvent() {
        override val duration = 0L
        override val position = 0L
    }
    object AdExpand : InteractiveAdEvent() {
        override val duration = 0L
        override val position = 0L
    }
    object AdCollapse : InteractiveAdEvent() {
        override val duration = 0L
        override val position = 0L
    }
    /**
     * Pause and resume take both timing values from their constructors.
     */
    data class AdPause(override val duration: Long, override val position: Long) : InteractiveAdEvent()
    data class AdResume(override val duration: Long, override val position: Long) : InteractiveAdEvent()
}
