/*
 * Renders one sports video as a TV hero card and keeps the live progress bar moving.
 * onCreateViewHolder fills in the text, the image, a badge, the watch button label and the focus
 * and click listeners. onBindViewHolder and onViewAttachedToWindow re-resolve the view fields and,
 * for a live video, restart the progress refresh. That refresh is a loop: it waits on a background
 * scope, then posts updateProgressBar back to the main thread. progressJob holds the pending wait
 * and is cancelled on each restart, on detach and on recycle. The view fields are shared state
 * that bindViews reassigns from whichever holder is being handled, so it must run before any
 * method that touches them.
 */
package nz.co.obretor.ondemand.sports

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ViewItem
import images.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.tv.R
import slots.SlotPresenter
import sportsvideo.SportsHeroClickListener
import sportsvideo.SportsHeroFocusListener
import sportsvideo.SportsVideoHelper
import textviews.TextViewHelper
import kotlin.math.max

/**
 * The adapter keeps one sports video and caches view references plus one progress job.
 */
class SportsHeroItemAdapter(
    context: Context,
    val module: Module,
    val slotPresenter: SlotPresenter,
    val sportsVideo: SportsVideo
) : ViewItem(context, R.layout.view_tv_sports_hero) {
    private var backgroundImage: AppCompatImageView? = null
    private var topBadge: AppCompatTextView? = null
    private var title: AppCompatTextView? = null
    private var subtitle: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var description: AppCompatTextView? = null
    private var metadata: AppCompatTextView? = null
    private var watchButton: AppCompatButton? = null
    private var watchLiveButton: AppCompatButton? = null

    /**
     * The pending progress-refresh wait; it is cancelled before each relaunch, when the view
     * detaches and when the view is recycled.
     */
    private var progressJob: Job? = null

    /**
     * Runs the refresh wait off the main thread; every view update is posted back to
     * Dispatchers.Main.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    override fun getAdapterId(): Int = 19

    /**
     * The given name is used as both constructor arguments of Badge. The label and display text
     * come from that Badge, while the colour is chosen from the raw name.
     */
    private fun showBadge(name: String) {
        val badge = Badge(name, name)

        // A blank label hides the badge and clears its text, so no stale text from a previous bind
        // remains.
        if (badge.label.isNullOrBlank()) {
            topBadge?.visibility = View.GONE
            topBadge?.text = ""
        } else {
            topBadge?.text = badge.displayLabel

            // Only "unavailable_online" is compared ignoring case, and every other name must match
            // exactly. The names passed by this adapter for other kinds of video, "REPLAY",
            // "HIGHLIGHTS" and "EXTRA", fall through to the dark bordered background, while "LIVE"
            // maps to red.
            val background = when {
                badge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
                "unavailable_online".equals(badge.name, ignoreCase = true) -> R.drawable.badge_background_grey
                badge.name == "LIVE" || badge.name == "NEXT" || badge.name == "EXPIRING_EPISODE" ->
                    R.drawable.badge_background_red
                badge.name == "COMING_SOON" || badge.name == "LIVE_COMING_UP" || badge.name == "UPCOMING" ->
                    R.drawable.badge_background_teal
                else -> R.drawable.badge_background_dark_with_border
            }

            topBadge?.setBackgroundResource(background)
            topBadge?.visibility = View.VISIBLE
        }
    }

    /**
     * Rebinding points the cached fields at this holder's views before the live state is
     * refreshed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindViews(holder)

        val isLive = sportsVideo.isLive()
        if (isLive) {
            showLive()
        } else {
            progressJob?.cancel()
        }

        // The progress bar is shown only for live video, and the watch-live button is always
        // hidden here.
        progressBar?.visibility = if (isLive) View.VISIBLE else View.GONE
        watchLiveButton?.visibility = View.GONE
    }

    /**
     * Cancels first so that switching to live never leaves two refresh loops running.
     */
    private fun showLive() {
        progressJob?.cancel()
        showBadge("LIVE")
        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_now)
        updateProgressBar()
    }

    /**
     * Sets the bar at once. It schedules another run only while the helper's progress is below
     * 100; null progress shows 0 and never schedules a refresh.
     */
    private fun updateProgressBar() {
        progressJob?.cancel()
        val progress = SportsVideoHelper.getProgress(sportsVideo)
        if (progress != null && progress < 100) {
            progressJob = scope.launch {
                val current = OnDemandApp.shared.getServerTime()

                // Without a coverage start time the loop ends and the bar stays at its last value.
                val startTime = sportsVideo.media?.coverageStartTime ?: return@launch

                // Coverage that has not started yet gets no further refresh from this loop.
                if (startTime.after(current)) {
                    return@launch
                }

                // the minimum time to wait is 30s
                val timeToWait =
                    sportsVideo.media!!.coverageEndTime?.let {
                        // Waits about one percent of the coverage length, but at least 30 s. A 3 h
                        // window is 10,800,000 ms / 100 = 108,000 ms, so 108 s. A 30 min window
                        // gives 18,000 ms, so 30 s is used.
                        max(
                            30000L,
                            (it.time - sportsVideo.media!!.coverageStartTime!!.time) / 100
                        )
                    }
                        ?: 30000L

                delay(timeToWait)
                // The re-entry runs on Main because updateProgressBar writes to views and replaces
                // progressJob.
                if (isActive) GlobalScope.launch(Dispatchers.Main) {
                    updateProgressBar()
                }
            }
        }

        progressBar?.progress = progress ?: 0
    }

    /**
     * The holder's views are filled once here from the single video this item holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        bindViews(holder)

        val video = sportsVideo

        title?.let {
            it.text = SportsVideoHelper.getTitle(video)
            TextViewHelper.refresh(it)
        }

        subtitle?.let {
            it.text = SportsVideoHelper.getSubtitle(video)
            TextViewHelper.refresh(it)
        }

        description?.let {
            it.text = video.description
            TextViewHelper.refresh(it)
        }

        val isLiveVideo = video.isLive()
        val isUpcoming = SportsVideoHelper.isUpcoming(video)
        // Replay needs an exact type match ignoring case, whereas highlight and extra match any
        // type containing the word.
        val isReplay = video.videoType?.equals("replay", true) ?: false
        val isHighlight = video.videoType?.contains("highlight", true) ?: false
        val isExtra = video.videoType?.contains("extra", true) ?: false

        // Prefers a "cover" image, falls back to "tile", and otherwise passes null to the loader.
        backgroundImage?.let {
            ImageLoader.load(
                it,
                video.images?.firstOrNull { it.type == "cover" }?.src
                    ?: video.images?.firstOrNull { it.type == "tile" }?.src
            )
        }

        // Order sets precedence: live beats upcoming, then replay, highlight and extra. A live
        // replay is therefore shown as LIVE.
        if (isLiveVideo) {
            showLive()
        } else if (isUpcoming) {
            showBadge("UPCOMING")
            watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_more_info)
        } else if (isReplay) {
            showBadge("REPLAY")
            watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_replay)
        } else if (isHighlight) {
            showBadge("HIGHLIGHTS")
            watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_highlights)
        } else if (isExtra) {
            showBadge("EXTRA")
            watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_now)
        } else {
            topBadge?.visibility = View.GONE
            watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_now)
        }

        // Metadata is hidden when the helper returns null.
        val meta = SportsVideoHelper.getMetadata(video)
        metadata?.text = meta
        metadata?.visibility = if (meta != null) View.VISIBLE else View.GONE

        progressBar?.visibility = if (isLiveVideo) View.VISIBLE else View.GONE
        watchLiveButton?.visibility = View.GONE

        // The card and each button get their own listener, told apart by the second argument.
        holder.itemView.setOnFocusChangeListener(SportsHeroFocusListener(this, 0))
        watchButton?.let {
            it.onFocusChangeListener = SportsHeroFocusListener(this, 1)
            it.setOnClickListener(SportsHeroClickListener(this, 0))
        }
        watchLiveButton?.let {
            it.onFocusChangeListener = SportsHeroFocusListener(this, 2)
            it.setOnClickListener(SportsHeroClickListener(this, 1))
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Restarts the refresh loop stopped when the view was detached.
        if (sportsVideo.isLive()) {
            bindViews(holder)
            updateProgressBar()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops the refresh loop while the view is off screen.
        progressJob?.cancel()
    }

    /**
     * Recycling also stops the loop, so a reused holder is not updated for this video.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        progressJob?.cancel()
    }

    /**
     * Resolves each view by id on the given holder. Ids missing from the layout leave the field
     * null, and the safe calls elsewhere then skip that view.
     */
    private fun bindViews(holder: RecyclerView.ViewHolder) {
        backgroundImage = holder.itemView.findViewById(R.id.sports_hero_background)
        topBadge = holder.itemView.findViewById(R.id.sports_hero_top_badge)
        title = holder.itemView.findViewById(R.id.sports_hero_title)
        subtitle = holder.itemView.findViewById(R.id.sports_hero_subtitle)
        progressBar = holder.itemView.findViewById(R.id.sports_hero_progress_bar)
        description = holder.itemView.findViewById(R.id.sports_hero_description)
        metadata = holder.itemView.findViewById(R.id.sports_hero_metadata)
        val ratingImage: AppCompatTextView? = holder.itemView.findViewById(R.id.sports_hero_rating)
        watchButton = holder.itemView.findViewById(R.id.sports_hero_watch)
        watchLiveButton = holder.itemView.findViewById(R.id.sports_hero_watch_live)
    }
}
