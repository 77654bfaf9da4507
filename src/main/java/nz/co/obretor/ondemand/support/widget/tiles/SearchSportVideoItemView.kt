/*
 * Binds a content link to a TV search tile showing an image, title, subtitle, badge and progress
 * bar, with extra handling for sports videos. bindContentLink realizes the link, loads the tile
 * image, then hands off to setShowDetails, setSportVideoDetails or setGenericMediaItem; the sports
 * path picks a live, upcoming or on-demand presentation. Live and upcoming videos start coroutine
 * timers that wait on a background scope and then switch to the main scope to rerun
 * updateProgressBar or setSportVideoDetails. progressJob and upcomingJob hold these timers so a
 * rebind or cancelJobs can stop them. setInitialFocusState applies the focused or unfocused look
 * at once, while animateFocus animates similar changes.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.welveza.core4.extensions.isNotNullOrBlank
import e2.b0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.SimpleAnimatorListener
import nz.co.obretor.ondemand.tv.R
import shows.formatShowDetails
import shows.formatShowSubtitle
import sports.SportsVideoUtil
import time.parseDurationSeconds
import util.DisplayUtil
import util.StringUtil
import util.inflate
import java.util.Date

/**
 * When dimImageOnBind is true, each new bind fades the tile image to 0.2 alpha over 400 ms;
 * otherwise the alpha is reset to 1.
 */
class SearchSportVideoItemView (
        context: Context,
        private val dimImageOnBind: Boolean = false
) : BeltItemView(context, null) {

    /**
     * bindContentLink compares the new link with this one using ==, so an equal link only
     * refreshes progress and timers instead of rebinding the whole tile.
     */
    override var beltItem: ContentLink? = null
    /**
     * Timers wait on this background scope and touch views only through uiScope; only the
     * individual jobs are cancelled, never the scopes.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Polling job for a live video's progress; updateProgressBar cancels it before starting the
     * next one, so at most one runs at a time.
     */
    private var progressJob: Job? = null
    /**
     * Single delayed refresh that moves an upcoming video to its live state;
     * scheduleUpdateForUpcoming replaces it on each call.
     */
    private var upcomingJob: Job? = null
    private var focusAnimatorSet: AnimatorSet? = null
    /**
     * Becomes true only after a successful image load; showBadge reveals the badge only when this
     * is true, and otherwise leaves that to the image-load callback.
     */
    private var imageLoaded = false
    /**
     * Last watched progress from SportsVideoUtil.getProgress; null counts as 0 and hides the
     * progress bar.
     */
    private var progressValue: Int? = null

    /**
     * This init block has to come before the findViewById initializers below, because Kotlin runs
     * property initializers and init blocks in declaration order and the views must already be
     * inflated.
     */
    init {
        inflate(R.layout.view_beltitem_search_sport_video)
    }

    /**
     * Each lookup is nullable and every use goes through ?., so a layout without one of these
     * views simply skips that part.
     */
    private val imageContainer: CardView? = findViewById(R.id.sport_video_tile_image_container)
    private val badgeView: TextView? = findViewById(R.id.beltitem_badge)
    private val titleView: TextView? = findViewById(R.id.sport_video_tile_title)
    private val imageTitleView: TextView? = findViewById(R.id.sport_video_image_title)
    private val subtitleView: TextView? = findViewById(R.id.sport_video_tile_subtitle)
    private val progressBar: ProgressBar? = findViewById(R.id.sports_video_progress_bar)
    private val progressBarSpacer: View? = findViewById(R.id.sports_video_progress_bar_spacer)
    private val imageGradient: View? = findViewById(R.id.sport_video_image_gradient)

    constructor(context: Context) : this(context, false)

    /**
     * Runs after inflation and after the view fields above have been assigned.
     */
    init {
        setupView(context)
    }

    /**
     * Looked up on every access rather than cached in a field.
     */
    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)

    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    /**
     * Fallback for items that are neither a Show nor a SportsVideo: the title is hidden when
     * blank, and the badge and subtitle are always hidden.
     */
    private fun setGenericMediaItem(item: BaseMediaItem) {
        val title = item.title
        val hasTitle = title.isNotNullOrBlank()

        titleView?.text = title
        titleView?.visibility = when (hasTitle) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        badgeView?.visibility = View.GONE
        subtitleView?.visibility = View.GONE
    }

    /**
     * The subtitle text comes from formatShowSubtitle; the title is hidden when it is blank.
     */
    private fun setShowDetails(show: Show) {
        val details = formatShowDetails(show)
        val certification = show.getWatchActionVideo()?.certification
        val hasCertification = certification.isNotNullOrBlank()

        titleView?.text = show.title
        titleView?.visibility = if (show.title.isNotNullOrBlank()) View.VISIBLE else View.GONE
        subtitleView?.text = formatShowSubtitle(show)
    }

    /**
     * Stops both timers; bindContentLink also cancels them before it binds a new item.
     */
    override fun cancelJobs() {
        progressJob?.cancel()
        upcomingJob?.cancel()
    }

    /**
     * The upcoming timer calls this again, so it works out the live or upcoming state from scratch
     * each time.
     */
    private fun setSportVideoDetails(video: SportsVideo) {
        titleView?.text = SportsVideoUtil.getDisplayTitle(video)
        subtitleView?.text = gatherText(video)

        val live = video.isLive()
        val upcoming = SportsVideoUtil.isUpcoming(video)

        // Live and upcoming videos use the live progress drawable; only on-demand videos use the
        // watched drawable.
        progressBar?.apply {
            val drawable = when {
                !live && !upcoming -> R.drawable.bg_watched_progress
                else -> R.drawable.bg_live_progress
            }
            progressDrawable = ContextCompat.getDrawable(context, drawable)
        }

        // Set here for the live and upcoming cases; the on-demand branch below replaces it so the
        // gradient follows the progress bar.
        imageGradient?.visibility = when {
            upcoming -> View.GONE
            else -> View.VISIBLE
        }

        when {
            live -> {
                showBadge(Badge("LIVE", "LIVE"))
                updateProgressBar(video)
                progressBar?.visibility = View.VISIBLE
            }
            // The progress bar is hidden until the scheduled refresh finds that the event has
            // started.
            upcoming -> {
                showBadge(Badge("UPCOMING", "UPCOMING"))
                progressBar?.visibility = View.GONE
                scheduleUpdateForUpcoming(video)
            }
            else -> {
                // The video type becomes both badge name and label, so "replay" gives
                // Badge("REPLAY", "REPLAY"), which showBadge colours dark unless the name matches
                // one of its listed cases.
                if (video.videoType.isNotNullOrBlank()) {
                    val type = video.videoType!!.uppercase()
                    val featureBadge = Badge(type, type)
                    showBadge(featureBadge)
                } else {
                    badgeView?.visibility = View.GONE
                }

                val media = video.media
                val duration = media?.duration

                // A missing duration counts as 0, so the call below is skipped.
                val totalTimeInSecs = if (duration != null) parseDurationSeconds(duration) else 0

                if (totalTimeInSecs > 0) {
                    b0_2.C(totalTimeInSecs)
                }

                progressValue = SportsVideoUtil.getProgress(video)
                progressBar?.apply {
                    progress = progressValue ?: 0
                    visibility = if ((progressValue ?: 0) > 0) View.VISIBLE else View.GONE
                }
                // An on-demand tile shows the gradient only while the watched-progress bar is
                // visible.
                imageGradient?.visibility = if (progressBar?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }

        // The spacer mirrors the progress bar's final visibility in every branch.
        progressBarSpacer?.visibility = if (progressBar?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    // Live videos show their coverage times, everything else the start date (plus the time when upcoming)
    private fun gatherText(sportsVideo: SportsVideo): String? {
        // Upcoming videos always take the date branch, even when their type is "live".
        val upcoming = SportsVideoUtil.isUpcoming(sportsVideo)
        val dateFormat = SportsVideoUtil.sportsSearchDateFormat

        // For a started or finished "live" item, the text is the coverage start time, joined to
        // the end time when there is one, and null when there is no coverage start.
        return if (!upcoming && sportsVideo.videoType.equals("live", ignoreCase = true)) {
            val media = sportsVideo.media
            if (media != null && media.coverageStartTime != null) {
                val startText = SportsVideoUtil.formatTime(media.coverageStartTime!!)
                val endText = media.coverageEndTime?.let { SportsVideoUtil.formatTime(it) }
                var coverageText = StringUtil.join(" - ", startText, endText)
                // Coverage that is not live now and has already started gets its date in front,
                // giving "DATE • start - end".
                if (!media.isLive && !media.coverageStartTime!!.after(Date())) {
                    val dateText = dateFormat.format(media.coverageStartTime!!).uppercase()
                    coverageText = "$dateText \u2022 $coverageText"
                }
                coverageText
            } else {
                null
            }
        } else {
            // Coverage start takes priority over onTime; with neither set, the subtitle text is
            // null.
            val date = sportsVideo.media?.coverageStartTime ?: sportsVideo.onTime
            if (date != null) {
                var dateText = dateFormat.format(date).uppercase()
                if (upcoming) {
                    dateText = "$dateText \u2022 ${SportsVideoUtil.formatTime(date)}"
                }
                dateText
            } else {
                null
            }
        }
    }

    /**
     * Binds a new link in full, or, when it equals the current one, only refreshes progress and
     * timers.
     */
    override fun bindContentLink(beltItem: ContentLink, badges: List<Badge>?, visibilityWhenLoaded: String?) {

        // The refresh path leaves the image, text and badge alone, and does nothing for items that
        // are not sports videos.
        if (this.beltItem == beltItem) {
            val realized = beltItem.realize()
            if (realized != null && realized is SportsVideo) {
                val live = realized.isLive()
                val upcoming = SportsVideoUtil.isUpcoming(realized)

                if (live) {
                    updateProgressBar(realized)
                    progressBar?.visibility = View.VISIBLE
                } else if (upcoming) {
                    progressBar?.visibility = View.GONE
                    scheduleUpdateForUpcoming(realized)
                } else {
                    progressValue = SportsVideoUtil.getProgress(realized)
                    progressBar?.apply {
                        progress = progressValue ?: 0
                        visibility = if ((progressValue ?: 0) > 0) View.VISIBLE else View.GONE
                    }
                }
            }
            return
        }

        // Stored before realize, so a link that fails to realize is kept and a later bind of the
        // same link just returns through the refresh path.
        this.beltItem = beltItem

        // When realize gives null, the views keep whatever the previous item left on them.
        val item = beltItem.realize() ?: return

        // Clears the previous item's badge and image state before the new load, so a recycled tile
        // does not show stale values.
        badgeView?.visibility = View.GONE
        badgeView?.text = ""
        imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.White_30))
        imageLoaded = false

        // Sports types use their first image of type "tile"; any other item uses tileImage.
        val imageUrl: String? = when (item) {
            is SportsVideo -> item.images?.firstOrNull { it.type == "tile" }?.src
            is Sport -> item.images?.firstOrNull { it.type == "tile" }?.src
            is Competition -> item.images?.firstOrNull { it.type == "tile" }?.src
            else -> item.tileImage?.src
        }

        // set the Image tile
        loadImageSrc(imageUrl, false) { success: Boolean ->
            imageTitleView?.text = item.title
            // When the load fails, the title is shown over the placeholder colour instead of the
            // image.
            imageTitleView?.visibility = if (success) View.GONE else View.VISIBLE
            when (success) {
                true -> {
                    imageLoaded = true
                    imageView?.setBackgroundResource(0)
                }
                false -> {
                    imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.White_30))
                }
            }
            // A successful or failed load both reveal the badge, but only when some bind step has
            // given it text.
            badgeView?.let {
                it.visibility = if (!it.text.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }

        // Dim the image when requested
        if (dimImageOnBind) {
            imageView?.animate()?.alpha(0.2f)?.setDuration(400L)?.start()
        } else {
            imageView?.alpha = 1f
        }
        imageView?.contentDescription = item.title

        // Cancelled before the details are set, because setSportVideoDetails may start new timers.
        progressJob?.cancel()
        upcomingJob?.cancel()

        // set video item details
        when (item) {
            is Show -> {
                setShowDetails(item)
                // showBadge hides the Show's badge when it equals one of the given badges.
                item.badge?.let { showBadge(it, badges) }
            }
            is SportsVideo -> {
                setSportVideoDetails(item)
            }
            else -> {
                setGenericMediaItem(item)
            }
        }

        // With no image URL, the badge visibility is also decided here, after the details have set
        // any badge text.
        if (imageUrl.isNullOrBlank()) {
            badgeView?.let {
                it.visibility = if (!it.text.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Waits until 5 s after onTime, measured against the server time read here, then reruns
     * setSportVideoDetails on the main thread. For example, an onTime 60 s ahead gives a 65,000 ms
     * delay. Nothing is scheduled when onTime is null or not in the future.
     */
    internal fun scheduleUpdateForUpcoming(video: SportsVideo) {
        upcomingJob?.cancel()

        val now = OnDemandApp.shared.getServerTime()

        video.onTime?.let { onTime ->
            if (onTime.after(now)) {
                upcomingJob = scope.launch(block = {
                    val timeToEvent = (video.onTime!!.time + 5000) - now.time // 5s after the event starts
                    if (timeToEvent <= 0) {
                        return@launch
                    }

                    delay(timeToEvent)

                    if (isActive) {
                        uiScope.launch(Dispatchers.Main) { setSportVideoDetails(video) }
                    }
                })
            }
        }
    }

    /**
     * A badge equal to any entry of visibleBadges, or one with a blank label, clears and hides the
     * badge view. Otherwise the display label is set and a background is chosen by name.
     */
    internal fun showBadge(badge: Badge, visibleBadges: List<Badge>? = emptyList()) {
        for (it in visibleBadges ?: emptyList()) {
            if (it == badge) {
                badgeView?.text = ""
                badgeView?.visibility = View.GONE
                return
            }
        }

        val label = badge.label

        if (label.isNullOrBlank()) {
            badgeView?.visibility = View.GONE
            badgeView?.text = ""
            return
        }

        badgeView?.text = badge.getDisplayLabel()

        // Only "unavailable_online" is matched ignoring case; every other name must match exactly,
        // and unknown names get the dark background.
        val backgroundResource = when {
            badge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
            "unavailable_online".equals(badge.name, ignoreCase = true) -> R.drawable.badge_background_grey
            "NEXT" == badge.name || "LIVE" == badge.name
                    || badge.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
            "LIVE_COMING_UP" == badge.name || badge.name == "UPCOMING" || badge.name == "COMING_SOON" -> R.drawable.badge_background_teal
            else -> R.drawable.badge_background_dark
        }

        badgeView?.setBackgroundResource(backgroundResource)
        // While the image has not loaded yet, visibility is left to the image-load callback.
        if (imageLoaded) badgeView?.visibility = View.VISIBLE
    }

    /**
     * Reschedules itself through uiScope until the live progress is null or reaches 100, so one
     * chain keeps polling while the video is live.
     */
    internal fun updateProgressBar(video: SportsVideo) {
        progressJob?.cancel()

        val progress = SportsVideoUtil.getLiveProgress(video)

        progressBar?.alpha = 1f
        // When progress is null or at least 100, no timer is started and the bar is just set, with
        // null shown as 0.
        if (progress != null && progress < 100) {
            progressJob = scope.launch(block = {
                val now = OnDemandApp.shared.getServerTime()

                video.media?.coverageStartTime?.let { coverageStartTime ->
                    if (coverageStartTime.after(now)) {
                        return@launch
                    }
                } ?: return@launch

                // poll at every 1% of the coverage duration, but no more often than every 30s
                val interval = video.media!!.coverageEndTime?.let { coverageEndTime ->
                    val coverageStartTime = video.media!!.coverageStartTime
                    // Interval is 1% of the coverage span with a 30 s floor: 2 hours gives
                    // 7,200,000 / 100 = 72,000 ms, while 30 minutes gives 18,000 ms and so 30,000
                    // ms.
                    Math.max(DateUtils.SECOND_IN_MILLIS * 30L,
                            (coverageEndTime.time - coverageStartTime!!.time) / 100)
                } ?: DateUtils.SECOND_IN_MILLIS * 30L

                delay(interval)

                if (isActive) {
                    uiScope.launch(Dispatchers.Main) {
                        updateProgressBar(video)
                    }
                }
            })
        }

        // Set right away; the launched job only waits and then recomputes.
        progressBar?.progress = progress ?: 0
    }

    /**
     * Applies the focus look at once, with no animation; the badge offsets here (5 dp and 2 dp)
     * differ from the 4.5 dp and 1 dp used by animateFocus.
     */
    override fun setInitialFocusState(hasFocus: Boolean) {
        super.setInitialFocusState(hasFocus)

        val badgeYTranslation = DisplayUtil.dpToPx(context, 2f)
        val badgeXTranslation = DisplayUtil.dpToPx(context, 5f)
        val badgeOffsetXTranslation = when (hasFocus) {
            true -> badgeXTranslation
            else -> 0f
        }

        val badgeYOffsetTranslation = when (hasFocus) {
            true -> badgeYTranslation
            else -> 0f
        }

        badgeView?.apply {
            pivotX = measuredWidth / 2f
            pivotY = measuredHeight / 2f
            translationX = -badgeOffsetXTranslation
            translationY = badgeYOffsetTranslation
        }

        progressBar?.apply {
            val translation = when (hasFocus) {
                true -> -DisplayUtil.dpToPx(context, 3f)
                else -> 0f
            }

            val progressBarScale = when (hasFocus) {
                true -> 0.98f
                else -> 1f
            }

            // Pivoting at the bottom centre makes the 0.98 scale shrink the bar evenly toward both
            // sides.
            pivotX = width / 2f
            pivotY = height.toFloat()

            scaleX = progressBarScale
            translationY = translation
        }

        if (subtitleView != null && titleView != null) {
            when (hasFocus) {
                true -> {
                    subtitleView.alpha = 1f
                    subtitleView.visibility = View.VISIBLE
                    titleView.maxLines = 3
                }
                false -> {
                    // 0.01 matches the end value of animateFocus, so later fades start from the
                    // same alpha.
                    subtitleView.alpha = .01f
                    subtitleView.visibility = View.GONE
                    titleView.maxLines = 1
                }
            }
        }
    }

    /**
     * Animates image scale, badge offset and progress bar together over 150 ms, then fades the
     * subtitle on a separate 200 ms set that can be cancelled.
     */
    override fun animateFocus(hasFocus: Boolean) {
        val badgeYTranslation = DisplayUtil.dpToPx(context, 1f)
        val badgeXTranslation = DisplayUtil.dpToPx(context, 4.5f)
        val badgeOffsetXTranslation = when (hasFocus) {
            true -> badgeXTranslation
            else -> 0f
        }

        val badgeYOffsetTranslation = when (hasFocus) {
            true -> badgeYTranslation
            else -> 0f
        }

        val animatorSet = AnimatorSet()
        val animations = ArrayList<Animator>()

        // Pivots at the centre so the focused 1.08 scale grows the image evenly on all sides.
        imageContainer?.let {
            val imageViewScale = when (hasFocus) {
                true -> 1.08f
                else -> 1f
            }

            it.apply {
                pivotX = width / 2f
                pivotY = height / 2f
            }
            animations.add(ObjectAnimator.ofFloat(it, View.SCALE_X, imageViewScale))
            animations.add(ObjectAnimator.ofFloat(it, View.SCALE_Y, imageViewScale))
        }

        badgeView?.let {
            it.apply {
                pivotX = measuredWidth / 2f
                pivotY = measuredHeight / 2f
            }
            animations.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_X, -badgeOffsetXTranslation))
            animations.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, badgeYOffsetTranslation))
        }

        if (progressBar != null) {
            val translation = when (hasFocus) {
                true -> -DisplayUtil.dpToPx(progressBar.context, 3f)
                else -> 0f
            }

            val progressBarScale = when (hasFocus) {
                true -> 0.98f
                else -> 1f
            }

            progressBar.apply {
                pivotX = width / 2f
                pivotY = height.toFloat()
            }
            animations.add(ObjectAnimator.ofFloat(progressBar, View.SCALE_X, progressBarScale))
            animations.add(ObjectAnimator.ofFloat(progressBar, View.TRANSLATION_Y, translation))
        }

        // The set starts only when at least one view is present.
        if (animations.size > 0) {
            animatorSet.playTogether(animations)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 150L
            animatorSet.start()
        }

        if (subtitleView != null && titleView != null) {
            // Cancelling first lets the old fade's onCancel apply its end state before this call
            // sets new values; after an interrupted fade-out sets GONE, the focused branch below
            // sets VISIBLE again.
            focusAnimatorSet?.cancel()

            val subtitleViewAnimatorSet = AnimatorSet()

            when (hasFocus) {
                true -> {
                    // Made visible before fading in; the fade-out only sets GONE in its listener,
                    // so the subtitle stays visible while it fades.
                    subtitleView.visibility = View.VISIBLE
                    titleView.maxLines = 3
                    subtitleViewAnimatorSet.playTogether(
                        ObjectAnimator.ofFloat(subtitleView, View.ALPHA, 1.0f).apply {
                            addListener(SimpleAnimatorListener(
                                onEnd = {
                                    subtitleView?.alpha = 1.0f
                                },
                                onCancel = {
                                    subtitleView?.alpha = 1.0f
                                }
                            ))
                        }
                    )
                }
                false -> {
                    titleView.maxLines = 1
                    subtitleViewAnimatorSet.playTogether(
                        ObjectAnimator.ofFloat(subtitleView, View.ALPHA, 0.01f).apply {
                            addListener(SimpleAnimatorListener(
                                onEnd = {
                                    subtitleView?.alpha = 0.01f
                                    subtitleView?.visibility = View.GONE
                                },
                                onCancel = {
                                    subtitleView?.alpha = 0.01f
                                    subtitleView?.visibility = View.GONE
                                }
                            ))
                        }
                    )
                }
            }

            subtitleViewAnimatorSet.duration = 200L

            // Kept so the next focus change can cancel this fade before starting its own.
            focusAnimatorSet = subtitleViewAnimatorSet
            focusAnimatorSet?.start()
        }
    }
}
