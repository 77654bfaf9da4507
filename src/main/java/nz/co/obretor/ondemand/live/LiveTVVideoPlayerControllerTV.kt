/*
 * Wires a leanback channel grid and a programme list to presenter states: a channel-list state
 * fills channels and selects the initial position, a channel-detail state fills the guide and its
 * colour, and a channel-URL state tracks analytics and plays the stream. A new grid selection
 * reaches presenter.selectChannel through the child-selected listener, and key presses only move
 * that selection. After errors, presenter subjects feed back re-selections or replay positions.
 * The last stream's URL, DASH flag and DRM values are kept so playStream can recreate it at a
 * position; the player follows activity pause and resume and is released with the view.
 */
package nz.co.obretor.ondemand.live

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.ui.video.BrightcoveVideoPlayer
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R

/**
 * Live TV: plays one channel full screen, with the channel list (up/down switches channel) and the
 * channel's programme guide beside it. It runs as the Live TV tab or, for a channel opened from
 * elsewhere, on its own ("BUNDLE_STANDALONE").
 */
class LiveTVVideoPlayerControllerTV(args: Bundle) :
    NavigableTVController<LiveTVVideoPlayerPresenterTV, LiveTVVideoPlayerPresenterTV.ViewState>(args) {

    /**
     * Both are null before onViewCreated and after onDestroyView; playStream returns early without
     * a view, and player calls become no-ops.
     */
    var videoView: BrightcoveExoPlayerVideoView? = null
    var player: BrightcoveVideoPlayer? = null
    private var channelGrid: BaseGridView? = null
    private var programmeList: RecyclerView? = null
    private var scheduleContainer: View? = null
    private var upChevron: View? = null
    private var downChevron: View? = null
    private val channelAdapter = ChannelAdapter()
    private val programmeAdapter = ProgrammeAdapter()
    /**
     * The values of the latest playStream call; while lastStreamUrl is null, replay positions from
     * the presenter are ignored.
     */
    private var lastStreamUrl: String? = null
    private var lastDrmLicenceUrl: String? = null
    private var lastDrmToken: String? = null
    private var lastIsDash = true

    /**
     * Read once, when the controller is built; false when absent.
     */
    private val isStandalone: Boolean = args.getBoolean("BUNDLE_STANDALONE", false)

    override fun getLayoutResId(): Int = R.layout.controller_live_channel_new

    override fun createPresenter(args: Bundle): LiveTVVideoPlayerPresenterTV =
        LiveTVVideoPlayerPresenterTV(args.getString("BUNDLE_INITIAL_CHANNEL"), FirebaseCrashlytics.getInstance())

    override fun render(viewState: LiveTVVideoPlayerPresenterTV.ViewState) {
        when (viewState) {
            is LiveTVVideoPlayerPresenterTV.ViewState.CHANNEL_LIST_LOADED -> {
                // The list is replaced whole; the selection is set after the notify, so the grid
                // already knows the new count.
                channelAdapter.channels = viewState.channels
                channelAdapter.notifyDataSetChanged()
                channelGrid?.selectedPosition = viewState.initialPosition
                // The chevrons are both shown or both hidden.
                upChevron?.visibility = if (viewState.showChevrons) View.VISIBLE else View.GONE
                downChevron?.visibility = if (viewState.showChevrons) View.VISIBLE else View.GONE
                channelGrid?.requestFocus()
            }

            is LiveTVVideoPlayerPresenterTV.ViewState.CHANNEL_DETAIL_LOADED -> {
                programmeAdapter.programmes = viewState.programmes
                programmeAdapter.notifyDataSetChanged()
                // A colour string that parseColor cannot read, for whatever reason, gives a black
                // background.
                val color = try {
                    Color.parseColor(viewState.brandColor)
                } catch (e: Exception) {
                    Color.BLACK
                }
                scheduleContainer?.setBackgroundColor(color)
            }

            is LiveTVVideoPlayerPresenterTV.ViewState.CHANNEL_URL_LOADED -> {
                // Analytics are sent on every URL load, before playback starts.
                trackChannel(viewState.analyticsBundles, viewState.analyticsBundlesV2)
                // Position 0 means play from the live point with no seek.
                playStream(viewState.streamUrl, viewState.isDashStream, viewState.drmLicenseUrl, viewState.drmToken, 0)
            }

            is LiveTVVideoPlayerPresenterTV.ViewState.Idle -> setLoaderVisible(0L, false)
        }
    }

    /**
     * Plays a channel stream; a DRM stream carries its Widevine licence URL and token.
     */
    private fun playStream(streamUrl: String, isDash: Boolean, drmLicenceUrl: String?, drmToken: String?, position: Int) {
        val view = videoView ?: return
        lastStreamUrl = streamUrl
        lastIsDash = isDash
        lastDrmLicenceUrl = drmLicenceUrl
        lastDrmToken = drmToken
        // The flag picks DASH delivery, else HLS.
        val video = Video.createVideo(streamUrl, if (isDash) DeliveryType.DASH else DeliveryType.HLS)
        // A blank licence URL means a plain stream; with a URL but no token, an empty token is
        // sent.
        if (!drmLicenceUrl.isNullOrBlank()) {
            video.properties[Video.Fields.WIDEVINE_LICENSE_REQUEST_URL] = drmLicenceUrl
            video.properties[Video.Fields.WIDEVINE_AUTH_TOKEN] = drmToken ?: ""
        }
        // Stopping and clearing first leaves only the new video in the view.
        view.stopPlayback()
        view.clear()
        view.add(video)
        // Only positive positions seek; replay positions below 0 arrive here as 0.
        if (position > 0) {
            player?.seekTo(position)
        }
        // The loader stays up until the "didPlay" event hides it.
        setLoaderVisible(0L, true)
        player?.start()
    }

    private fun trackChannel(bundles: List<AnalyticsBundle>?, bundlesV2: List<AnalyticsBundle>?) {
        // Without an activity nothing is tracked; the v2 bundles are sent with the extra true
        // flag.
        val activity = activity ?: return
        bundles?.let { Segment.shared.track(activity, it) }
        bundlesV2?.let { Segment.shared.track(activity, it, true) }
    }

    /**
     * Plays the last played channel again, e.g. when the app comes back to the foreground.
     */
    fun resetToLastChannel() {
        val last = OnDemandApp.shared.preference.lastPlayedChannel
        // Example: 5 channels held 20 times give 100 entries, and the search runs over indexes 50
        // to 99. An unknown id falls back to the current selection, and with no grid nothing
        // happens.
        val channels = channelAdapter.channels
        // The list holds 20 copies of the channels; the middle copy is used.
        val index = (channels.size / 2 until channels.size).firstOrNull { channels[it].id == last }
            ?: channelGrid?.selectedPosition ?: return
        channelGrid?.selectedPosition = index
        // Called directly as well, so the channel is played again even when the index was already
        // selected.
        presenter.selectChannel(index, true)
    }

    /**
     * A standalone Live TV player handles back itself: it closes.
     */
    fun shouldHandleBack(): Boolean = isStandalone

    /**
     * Standalone, back removes this controller; otherwise the base controller decides.
     */
    override fun handleBack(): Boolean {
        if (shouldHandleBack()) {
            router.popController(this)
            return true
        }
        return super.handleBack()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key-up events and all unmatched keys return false, so other handlers still see them.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val grid = channelGrid ?: return false
        val count = channelAdapter.itemCount
        // With no channels, every key passes through.
        if (count == 0) return false
        // Channel up/down switch channel, and so do up and down while live TV has focus (while the
        // menu has it, they move in the menu).
        val step = when (event.keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP -> -1
            KeyEvent.KEYCODE_CHANNEL_DOWN -> 1
            KeyEvent.KEYCODE_DPAD_UP -> if (view?.hasFocus() == true) -1 else return false
            KeyEvent.KEYCODE_DPAD_DOWN -> if (view?.hasFocus() == true) 1 else return false
            // On its own the player lies over the side menu and home: left and right stay in the channel list.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return isStandalone
            else -> return false
        }
        // No wraparound: with 100 entries, down at 99 stays at 99, and up at 0 stays at 0; the
        // grid's selection listener then plays the new channel.
        val next = (grid.selectedPosition + step).coerceIn(0, count - 1)
        grid.selectedPosition = next
        return true
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        scheduleContainer = view.findViewById(R.id.live_schedule_container)
        upChevron = view.findViewById(R.id.live_up_chevron)
        downChevron = view.findViewById(R.id.live_down_chevron)
        programmeList = view.findViewById<RecyclerView>(R.id.live_channel_programme_view).also {
            it.adapter = programmeAdapter
            // RecyclerView makes itself focusable whatever the layout says; focus stays on the channel list.
            it.isFocusable = false
        }
        // The listener ignores a negative position (nothing selected) and re-selection of the
        // presenter's current index.
        channelGrid = view.findViewById<BaseGridView>(R.id.live_channel_vertical_grid_view).also { grid ->
            grid.adapter = channelAdapter
            grid.setOnChildSelectedListener(OnChildSelectedListener { _, _, position, _ ->
                // Selecting a channel loads its guide and plays it.
                if (position >= 0 && position != presenter.selectedIndex) {
                    presenter.selectChannel(position, true)
                }
            })
        }
        // The guide is shown unless the bundle explicitly turns it off.
        if (!args.getBoolean("BUNDLE_SHOW_EPG", true)) {
            scheduleContainer?.visibility = View.GONE
        }

        val playerView: BrightcoveExoPlayerVideoView = view.findViewById(R.id.live_video_view)
        videoView = playerView
        // The player view never takes focus, and passing a null controller leaves it without
        // on-screen playback controls.
        playerView.isFocusable = false
        playerView.setMediaController(null as MediaController?)
        // The live callback reports no duration, a disabled DVR, empty analytics and no-op
        // tracking hooks; channel analytics come only from trackChannel.
        player = BrightcoveVideoPlayer(playerView, object : BrightcoveVideoPlayer.Callback {
            override val analytics: List<AnalyticsBundle> get() = emptyList()
            override val analyticsV2: List<AnalyticsBundle> get() = emptyList()
            override val duration: Int get() = 0
            override fun isDvrDisabled(): Boolean = true
            override fun isFullscreen(): Boolean = true
            override fun onPlayerStateChanged() {}
            override fun trackPause() {}
            override fun trackUnpause() {}
            override fun trackVideoEvent(event: AnalyticsEvent) {}
        }).also {
            it.setStreamType(BrightcoveVideoPlayer.StreamType.LIVE_CHANNEL)
            it.setConfigForLiveStreaming()
        }
        // Errors go to LiveTVPlayerEventListener; "didPlay" hides the loader that playStream
        // shows.
        playerView.eventEmitter.on("error", LiveTVPlayerEventListener(this))
        playerView.eventEmitter.on("didPlay") { setLoaderVisible(0L, false) }
        // No saved state is passed to the player's create step.
        player?.onActivityCreate(null, activity)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // After a playback error the presenter re-selects a channel, or asks for the stream to be
        // recreated at a position (behind the live window, decoder failure).
        disposables.add(presenter.selectedIndexSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { index ->
            // Selected first, so the grid's selection listener does not select it a second time.
            presenter.selectChannel(index, true)
            channelGrid?.selectedPosition = index
        })
        // Recreates the last stream at the given position; negative positions become 0, and
        // nothing happens before a first stream was played.
        disposables.add(presenter.positionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { position ->
            lastStreamUrl?.let { playStream(it, lastIsDash, lastDrmLicenceUrl, lastDrmToken, maxOf(position, 0)) }
        })
    }

    override fun onActivityPaused(activity: Activity) {
        // Playback pauses before the player's own pause step and before the base controller
        // handles the pause.
        player?.pause()
        player?.onActivityPause()
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // On resume the player resumes after the base controller and starts playing again.
        player?.onActivityResume()
        player?.start()
    }

    override fun onDestroyView(view: View) {
        // Cancelled first, so a pending recovery cannot re-select or replay while the player is
        // being released.
        presenter.recoveryJob?.cancel()
        super.onDestroyView(view)
        // Once released, player and videoView are nulled, so playStream and later player calls do
        // nothing.
        player?.onActivityDestroy(activity)
        player = null
        videoView?.stopPlayback()
        videoView?.clear()
        videoView?.removeListeners()
        videoView = null
        // The adapters are detached from views that are about to go away.
        channelGrid?.adapter = null
        programmeList?.adapter = null
    }

    /**
     * The channel list: one logo per channel.
     */
    private class ChannelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replaced whole by render; onBindViewHolder indexes it directly.
         */
        var channels: List<ChannelInfo> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_channel_item, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val channel = channels[position]
            holder.itemView.findViewById<ImageView>(R.id.channel_item_logo).load(channel.logoUrl)
            // Each logo row carries the channel id as its content description.
            holder.itemView.contentDescription = channel.id
        }

        override fun getItemCount(): Int = channels.size
    }

    /**
     * The programme guide of the selected channel.
     */
    private class ProgrammeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var programmes: List<Programme> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_beltitem_epgvideo, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val programme = programmes[position]
            // Server time is read on every bind; the progress bar is shown only for the programme
            // playing now, but its progress is set for every row.
            val now = OnDemandApp.shared.getServerTime()
            holder.itemView.findViewById<TextView>(R.id.programme_time).text = programme.timeText()
            holder.itemView.findViewById<TextView>(R.id.programme_title).text = programme.title
            holder.itemView.findViewById<TextView>(R.id.programme_synopsis).text = programme.synopsis
            holder.itemView.findViewById<ProgressBar>(R.id.programme_progress).apply {
                visibility = if (programme.isPlayingNow(now)) View.VISIBLE else View.GONE
                progress = programme.playedProgress(now)
            }
        }

        override fun getItemCount(): Int = programmes.size
    }
}
