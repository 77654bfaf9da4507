package nz.co.obretor.ondemand.player

import android.os.Bundle
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.exception.GeoLockException
import nz.co.obretor.ondemand.common.exception.GraphQLAccessDeniedException
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.exception.TVNZServerError
import nz.co.obretor.ondemand.common.exception.TVNZUnknownException
import nz.co.obretor.ondemand.common.exception.TooManyRequestsError
import nz.co.obretor.ondemand.common.ui.video.VideoState
import nz.co.obretor.ondemand.tv.R
import retrofit2.HttpException
import kotlin.math.min

/**
 * Base Player Presenter
 */
abstract class BasePlayerPresenter<ViewState, Self : BasePlayerPresenter<ViewState, Self>> : BaseTVPresenter<ViewState, Self>() {

    /**
     * May be null, and is posted as-is in IdFlagEvent on detach.
     */
    abstract fun getVideoId(): String?

    private var videoState: VideoState? = null
    /**
     * Deadline for refreshing module data; only used when the app is pushed to the background.
     */
    private var refreshDeadline: Long? = null

    /**
     * Handles HTTP and TVNZ errors.
     * @param throwable original exception.
     * @return true if the exception has been handled.
     */
    override fun handleHttpError(throwable: Throwable): Boolean {
        // Accepts an HttpException thrown directly or wrapped as the cause. Only 404 and 429 are
        // handled here; other codes fall through to the checks below.
        if (throwable is HttpException || throwable.cause is HttpException) {
            val exception = if (throwable is HttpException) throwable else if (throwable.cause is HttpException) throwable.cause as HttpException else null
            if (exception != null) {
                if (exception.code() == 404) {
                    showNotFoundError(false)
                    return true
                } else if (exception.code() == 429) {
                    showTooManyRequestsError()
                    return true
                }
            }
        }

        (throwable as? TVNZException)?.let {
            when (it) {
                is GraphQLAccessDeniedException -> {
                    // With no view, return@let yields Unit, so the elvis branch is skipped and
                    // true is still returned without a dialog.
                    val attachedView = view ?: return@let
                    attachedView.showDialog(
                        "",
                        OnDemandApp.shared.getString(R.string.error_access_denied_description),
                        OnDemandApp.shared.getString(R.string.error_close),
                        OnDemandApp.shared.getString(R.string.error_retry),
                        "DIALOG_GQL_DENIED",
                        true
                    )
                }
                is TVNZNotFoundException -> {
                    showNotFoundError(false)
                }
                is TVNZServerError -> {
                    showGenericError()
                }
                is GeoLockException -> {
                    showGeolockError()
                }
                is TooManyRequestsError -> {
                    showTooManyRequestsError()
                }
                is TVNZUnknownException -> {
                    val attachedView = view ?: return@let
                    attachedView.showDialog(
                        OnDemandApp.shared.getString(R.string.generic_error_title),
                        OnDemandApp.shared.getString(R.string.generic_error_description),
                        OnDemandApp.shared.getString(R.string.error_close),
                        OnDemandApp.shared.getString(R.string.error_retry),
                        "DIALOG_GQL_UNKNOWN",
                        true
                    )
                }
                else -> return super.handleHttpError(throwable)
            }
        } ?: return super.handleHttpError(throwable)

        return true
    }

    fun getVideoState(): VideoState {
        // Created lazily as fullscreen and cached, so every caller shares one instance.
        return videoState ?: VideoState().apply {
            isFullscreen = true
            videoState = this
        }
    }

    /**
     * Check if the deadline for refreshing data after the activity goes into background is passed.
     * Also reset the deadline.
     * @return true if the activity has been in background beyond refresh deadline.
     */
    fun isDeadlinePassed(): Boolean {
        val currentTime = OnDemandApp.shared.getServerTime().time
        // With no deadline recorded, the deadline equals now, so the result is false.
        val deadline = refreshDeadline ?: currentTime
        // Clear time interval once we reached the deadline.
        refreshDeadline = null
        return currentTime > deadline
    }

    /**
     * Update deadline for refreshing after the activity goes into background.
     */
    fun updateDeadline() {
        val currentTime = OnDemandApp.shared.getServerTime().time
        val duration = getVideoState().duration
        val currentPosition = getVideoState().currentPosition

        // Uses the remaining time only while playback is strictly inside the video. Example:
        // duration 3,600,000 and position 3,000,000 leave 600,000, which is below 1,800,000, so
        // the deadline is now + 600,000. Unknown duration, unstarted or finished playback use the
        // full interval.
        val refreshInterval = if (duration > 0 && currentPosition > 0 && currentPosition < duration) {
            // Set refresh interval to either the remaining playback time or to the interval we refresh the data by default.
            min(AFTER_PLAYER_BACKGROUND_REFRESH_INTERVAL, duration - currentPosition)
        } else {
            AFTER_PLAYER_BACKGROUND_REFRESH_INTERVAL
        }
        refreshDeadline = currentTime + refreshInterval
    }

    /** Restores the saved video state */
    final override fun onRestoreState(state: Bundle) {
        super.onRestoreState(state)
        try {
            // A missing key keeps the current state. A failed read is swallowed and also keeps it.
            videoState = state.getParcelable("bundle_videoState") ?: videoState
        } catch (ignored: Exception) {
            /* Ignored */
        }

    }

    /** Saves the video state */
    final override fun onSaveState(state: Bundle) {
        try {
            // If the put fails, the bundle simply carries no video state; restore then keeps what
            // it has.
            state.putParcelable("bundle_videoState", videoState)
        } catch (ignored: Exception) {
            /* Ignored */
        }

        super.onSaveState(state)
    }

    /**
     * Shows a not found error contextually.
     */
    protected fun showNotFoundError(canRetry: Boolean) {
        val attachedView = view

        if (attachedView != null) {
            val title = OnDemandApp.shared.getString(R.string.error_not_found_title)
            val description = OnDemandApp.shared.getText(R.string.error_not_found_description_video)
            val closeString = OnDemandApp.shared.getString(R.string.error_close)
            // An empty label is passed when retry is not allowed. Every caller here passes false.
            val retryString = if (canRetry) OnDemandApp.shared.getString(R.string.error_retry) else ""

            attachedView.showDialog(
                title,
                description,
                closeString,
                retryString,
                "DIALOG_GQL_NOT_FOUND",
                true
            )
        }
    }

    companion object {
        /**
         * Refresh interval when going into background.
         */
        private const val AFTER_PLAYER_BACKGROUND_REFRESH_INTERVAL = 30 * 60 * 1000
    }
}
