package nz.co.obretor.ondemand.player

/**
 * Passes errors from loading the playback data on to the presenter.
 */
internal class PlaybackDataErrorHandler(private val presenter: BaseUniversalVideoPlayerPresenterTV<*, *>) : Function1<Throwable, Unit> {

    /**
     * Every failure goes to handleHttpError unchanged, HTTP or not.
     */
    override fun invoke(throwable: Throwable) {
        presenter.handleHttpError(throwable)
    }

}
