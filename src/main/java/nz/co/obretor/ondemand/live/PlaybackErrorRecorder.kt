/*
 * When called with any Boolean, wraps the stored message and error in a new exception and records
 * it to the presenter's Crashlytics.
 */
package nz.co.obretor.ondemand.live

class PlaybackErrorRecorder(
    private val presenter: LiveTVVideoPlayerPresenterTV,
    val message: String,
    val error: Exception
) : (Boolean)->Unit {

    override fun invoke(result: Boolean) {
        presenter.crashlytics.recordException(
            Exception(
                message, error
            )
        )
    }

}
