package app.callbacks

import androidx.constraintlayout.helper.widget.Carousel
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.brightcove.player.controller.zooming.ZoomController
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.BackgroundEventListener
import com.brightcove.player.playback.MediaPlayerPlayback
import com.brightcove.player.view.BaseVideoView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.comm.Request
import com.segment.analytics.Analytics
import coroutine.state.WorkerJob
import app.pivot.PivotFocusHelper
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.ui.dialog.SingleSelectionDialogAdapter
import nz.co.obretor.ondemand.common.ui.dialog.SingleSelectionViewHolder
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.ui.video.`BrightcoveVideoPlayer$toggleClosedCaptions$1`
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltModuleAdapter
import nz.co.obretor.ondemand.profile.ChooseProfileIconController
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.profile.EnterYearOfBirthController
import nz.co.obretor.ondemand.profile.SwitchProfileController
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView

/**
 * Runs one of several deferred actions on [target], chosen by [kind].
 */
class DeferredAction(val target: Any, val kind: Int) : Runnable {
    /**
     * target must have the type its kind casts to, or run throws ClassCastException. Any kind not
     * listed, including anything above 27, falls to the EnterYearOfBirthController branch.
     */
    override fun run() {
        when (kind) {
            0 -> (target as OnDemandApp).getAdvertisingInfo()
            1 -> Carousel.a(target as Carousel)
            2 -> (target as InvalidationTracker).`onAutoCloseCallback$room_runtime_release`()
            3 -> CoroutineWorker.a(target as CoroutineWorker)
            4 -> (target as CategoriesController).runPendingUpdate()
            5 -> (target as Router).performPendingControllerChanges()
            6 -> ZoomController.e(target as ZoomController)
            7 -> ExoPlayerVideoDisplayComponent.a(target as BaseVideoView)
            8 -> BackgroundEventListener.a(target as BackgroundEventListener)
            9 -> MediaPlayerPlayback.b(target as MediaPlayerPlayback)
            10 -> WorkInitializer.b(target as WorkInitializer)
            11 -> DefaultAnalyticsCollector.j0(target as DefaultAnalyticsCollector)
            12 -> CarouselLayoutManager.a(target as CarouselLayoutManager)
            13 -> (target as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            14 -> FirebaseInstallations.d(target as FirebaseInstallations)
            15 -> Timer.a(target as Timer)
            16 -> Request.a(target as Request)
            17 -> Analytics.b(target as Analytics)
            18 -> SingleSelectionDialogAdapter.onHolderPosted(target as SingleSelectionViewHolder)
            19 -> (target as TvRecyclerView).requestLayout()
            // Kind 20 lays out the helper's view, not the helper itself.
            20 -> (target as PivotFocusHelper).view.requestLayout()
            21 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            // Here target is a WorkerJob, not the ConstraintTrackingWorker that kind 21 expects.
            22 -> ConstraintTrackingWorker.a(target as WorkerJob)
            23 -> `BrightcoveVideoPlayer$toggleClosedCaptions$1`.dismissCaptionsDialog(target as BrightcoveVideoPlayer)
            24 -> (target as ContentBeltModuleAdapter).notifyDataSetChanged()
            // Kind 25 expects target to be the voice command text, and the event is tracked twice,
            // once per bundle version.
            25 -> {
                val command = target as String
                // properties?.put skips the command when the bundle has no properties map, but the
                // event is still tracked.
                Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.VOICE_COMMAND).apply { properties?.put("command", command) }.let { Segment.shared.track(OnDemandApp.shared, it) }
                // Unlike the V1 call, this track call passes an extra true argument.
                Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.VOICE_COMMAND).apply { properties?.put("command", command) }.let { Segment.shared.track(OnDemandApp.shared, it, true) }
            }
            26 -> (target as ChooseProfileIconController.IconViewHolder).itemView.requestFocus()
            // Replaces the router's whole stack with a SwitchProfileController, fading on both
            // push and pop.
            27 -> (target as EditProfileController).router.setRoot(
                RouterTransaction.with(SwitchProfileController.newInstance(false)).pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler())
            )
            else -> (target as EnterYearOfBirthController).confirmButton.requestFocus()
        }
    }
}
