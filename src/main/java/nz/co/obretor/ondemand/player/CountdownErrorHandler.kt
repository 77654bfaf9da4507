package nz.co.obretor.ondemand.player

/**
 * Swallows every countdown error, so a failed timer leaves playback untouched.
 */
internal object CountdownErrorHandler : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        // Do nothing when the countdown finishes with an exception.
    }
}
