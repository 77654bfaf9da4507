/*
 * A search-result tile for TV that fills its child views from a ContentLink and keeps live and
 * upcoming sports state current. bindItem realizes the item and hands it to one setter per model
 * type: show, show video, sports video, news video, or a generic fallback. It also starts the
 * tile-image load, whose callback decides whether the badge and caption show. Two coroutine jobs
 * share the tile's views: progressJob reruns updateProgressBar while live coverage is under 100%,
 * and upcomingJob reruns setSportVideoDetails just after an upcoming video's onTime. Focus changes
 * go through animateOverlay (animated) or setInitialFocusState (instant), which move the image,
 * badge, progress bar and subtitle.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import com.welveza.core4.extensions.isNotNullOrBlank
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import animation.VideoTextFormatter
import app.show.click.buildDescriptorLine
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
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.SimpleAnimatorListener
import nz.co.obretor.ondemand.common.util.StringUtil
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter
import java.util.Date
import kotlin.math.max

/**
 * When animateImage is true, each new bind fades the image toward 0.2 alpha over 400 ms. Otherwise
 * the image is set fully opaque.
 */
class SearchVideoItemView @JvmOverloads constructor(context: Context, val animateImage: Boolean = false) : BeltItemView(context, null) {

    /**
     * The delay loops run on defaultScope, off the main thread, and each one hands its view update
     * to mainScope so views are only touched on the main thread.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * progressJob holds the refresh launched by updateProgressBar and upcomingJob the one from
     * scheduleUpdateForUpcoming. Each is cancelled before it is replaced, so at most one of each
     * is pending.
     */
    private var progressJob: Job? = null
    private var upcomingJob: Job? = null
    /**
     * Holds the subtitle fade from the latest animateOverlay call, so the next call can cancel it
     * before fading the other way.
     */
    private var focusAnimator: AnimatorSet? = null

    /**
     * The last bound item. bindItem compares the incoming item against it to choose between a
     * light progress refresh and a full rebind.
     */
    override var beltItem: ContentLink? = null

    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    /**
     * Child views are looked up once in init. Each is nullable and every use is null-guarded, so a
     * layout lacking one of these ids still binds.
     */
    private val imageContainer: CardView?
    private val badgeView: TextView?
    val titleView: TextView?
    private val imageTitleView: TextView?
    private val subtitleView: TextView?
    private val progressBar: ProgressBar?
    private val progressBarSpacer: View?
    private val gradientView: View?

    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)

    init {
        // The layout must be inflated before the findViewById lookups below, which search the
        // inflated hierarchy.
        inflate(R.layout.view_beltitem_search_sport_video)
        imageContainer = findViewById(R.id.sport_video_tile_image_container)
        badgeView = findViewById(R.id.beltitem_badge)
        titleView = findViewById(R.id.sport_video_tile_title)
        imageTitleView = findViewById(R.id.sport_video_image_title)
        subtitleView = findViewById(R.id.sport_video_tile_subtitle)
        progressBar = findViewById(R.id.sports_video_progress_bar)
        progressBarSpacer = findViewById(R.id.sports_video_progress_bar_spacer)
        gradientView = findViewById(R.id.sport_video_image_gradient)

        initViews(context)
    }

    /**
     * Last watched percentage. Null is treated as 0, which hides the bar.
     */
    private var progressValue: Int? = null
    /**
     * Set true only when the image callback reports a loaded image, and reset on each new bind.
     * updateBadge reads it to decide whether to reveal the badge at once.
     */
    private var imageLoaded = false

    /**
     * Fallback for item types without their own setter. The title hides when null or blank, and
     * the badge and subtitle are always hidden.
     */
    private fun setGenericMediaItem(item: BaseMediaItem) {
        val title = item.title
        val hasTitle = title.isNotNullOrBlank()
        titleView?.text = title
        titleView?.visibility = if (hasTitle) View.VISIBLE else View.GONE
        badgeView?.visibility = View.GONE
        subtitleView?.visibility = View.GONE
    }

    /**
     * Picks one of three states (live, upcoming, or on demand) and sets the badge, progress
     * drawable, gradient and spacer to match.
     */
    private fun setNewsVideoDetails(video: NewsVideo) {
        titleView?.text = video.title ?: ""
        subtitleView?.text = null

        val isLive = video.isLive()
        val upcoming = VideoTextFormatter.isUpcoming(video)
        // Live and upcoming videos use the live progress style; all others use the watched style.
        progressBar?.setProgressDrawable(ContextCompat.getDrawable(progressBar.context,
                if (isLive || upcoming) R.drawable.bg_live_progress else R.drawable.bg_watched_progress))
        // This first gradient setting holds for live and upcoming; the on-demand branch below
        // overrides it.
        gradientView?.visibility = if (!upcoming) View.VISIBLE else View.GONE

        when {
            isLive -> {
                showBadgeLabel("LIVE")

                // Live videos show coverage progress, which updateProgressBar keeps refreshing
                // until it reaches 100%.
                updateProgressBar(video)
                progressBar?.visibility = View.VISIBLE
            }
            upcoming -> {
                showBadgeLabel("UPCOMING")
                progressBar?.visibility = View.GONE
            }
            else -> {
                if (video.videoType.isNotNullOrBlank()) {
                    showBadgeLabel(video.videoType!!.uppercase())
                } else {
                    badgeView?.visibility = View.GONE
                }
                VideoTextFormatter.formatDurationText(video)

                // The bar shows only for a positive percentage. For example, 40 shows a bar at 40,
                // while null or 0 hides it.
                progressValue = VideoTextFormatter.getWatchedPercent(video)
                progressBar?.let {
                    it.progress = progressValue ?: 0
                    it.visibility = if ((progressValue ?: 0) > 0) View.VISIBLE else View.GONE
                }

                // For on-demand videos the gradient follows the progress bar, so a tile without
                // watch progress has no gradient.
                gradientView?.visibility = if (progressBar?.visibility == View.VISIBLE)
                    View.VISIBLE else View.GONE
            }
        }

        // The spacer mirrors the bar's final visibility, whichever branch set it.
        progressBarSpacer?.visibility = if (progressBar?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * Uses the show title, or an empty string, and puts the descriptor line from
     * buildDescriptorLine in the subtitle.
     */
    private fun setShowDetails(show: Show) {
        val hasCertification = (show.getWatchActionVideo()?.certification).isNotNullOrBlank()
        val descriptor = buildDescriptorLine(show)
        titleView?.text = show.title ?: ""
        subtitleView?.text = descriptor
    }

    /**
     * The subtitle is set to an empty string rather than null.
     */
    private fun setShowVideoDetails(video: ShowVideo) {
        val hasCertification = video.certification.isNotNullOrBlank()
        titleView?.text = video.title ?: ""
        subtitleView?.text = ""
    }

    /**
     * Builds a date or time subtitle, then applies the same live, upcoming and on-demand handling
     * as news videos. scheduleUpdateForUpcoming calls this again after the start time so the tile
     * is re-evaluated.
     */
    private fun setSportVideoDetails(video: SportsVideo) {

        titleView?.text = SportsVideoFormatter.buildDetailedTitle(video)
        subtitleView?.apply {
            val upcoming = SportsVideoFormatter.isUpcoming(video)
            val dayMonthYearFormat = SportsVideoFormatter.dayMonthYearFormat

            // Upcoming videos, and any whose videoType is not "live" in any letter case, get a
            // date subtitle. It uses the coverage start time and falls back to onTime; upcoming
            // ones add a bullet and the time.
            text = if (upcoming || !video.videoType.equals("live", ignoreCase = true)) {
                val date: Date? = video.media?.coverageStartTime ?: video.onTime

                if (date != null) {
                    val timeText = StringBuilder(dayMonthYearFormat.format(date).uppercase())
                    if (upcoming) {
                        timeText.append(" \u2022 ")
                                .append(SportsVideoFormatter.formatTime(date))
                    }
                    timeText.toString()
                } else {
                    null
                }
            } else {
                // Live-type videos that are not upcoming get a time range from the coverage start
                // and the optional end, joined with " - " by joinSmart.
                val media = video.media
                if (media != null && (media.coverageStartTime != null)) {
                    val start = SportsVideoFormatter.formatTime(media.coverageStartTime!!)
                    val end = media.coverageEndTime?.let { SportsVideoFormatter.formatTime(it) }
                    val timeText = StringUtil.joinSmart(" - ", true, false, start, end)
                    // While the media is live or its start is still ahead, only the range shows.
                    // Otherwise the date is prefixed with a bullet separator.
                    if (media.isLive || media.coverageStartTime?.after(Date())!!) {
                        timeText
                    } else {
                        val dateText = dayMonthYearFormat.format(media.coverageStartTime!!).uppercase()
                        "$dateText \u2022 $timeText"
                    }
                } else {
                    // With no media or no coverage start, the subtitle is cleared.
                    null
                }
            }
        }
        val isLive = video.isLive()
        val upcoming = SportsVideoFormatter.isUpcoming(video)
        progressBar?.setProgressDrawable(ContextCompat.getDrawable(
                progressBar.context,
                if (isLive || upcoming) R.drawable.bg_live_progress else R.drawable.bg_watched_progress))
        gradientView?.visibility = if (!upcoming) View.VISIBLE else View.GONE

        if (isLive) {
            showBadgeLabel("LIVE")

            updateProgressBar(video)
            progressBar?.visibility = View.VISIBLE
        } else if (upcoming) {
            showBadgeLabel("UPCOMING")
            progressBar?.visibility = View.GONE

            // Unlike news videos, upcoming sports videos schedule a rebind shortly after onTime.
            scheduleUpdateForUpcoming(video)
        } else {
            if (video.videoType.isNotNullOrBlank()) {
                showBadgeLabel(video.videoType!!.uppercase())
            } else {
                badgeView?.visibility = View.GONE
            }
            SportsVideoFormatter.getDurationText(video)

            progressValue = SportsVideoFormatter.getWatchedPercent(video)
            progressBar?.let {
                it.progress = progressValue ?: 0
                it.visibility = if ((progressValue ?: 0) > 0) View.VISIBLE else View.GONE
            }

            gradientView?.visibility = if (progressBar?.visibility == View.VISIBLE)
                View.VISIBLE else View.GONE
        }

        progressBarSpacer?.visibility = if (progressBar?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * Animates toward absolute targets, so a call during a running animation still ends at the
     * same values. Focused: image scaled 1.08 about its centre, badge moved 4.5 dp left and 1 dp
     * down, progress bar narrowed to 0.98 and lifted 3 dp. Unfocused: everything returns to 1 and
     * 0.
     */
    override fun animateOverlay(show: Boolean) {

        val title = titleView
        val sub = subtitleView

        val warp = ViewUtils.dpToPx(context, 1f)
        val warp1 = ViewUtils.dpToPx(context, 4.5f)
        val animateIn = show
        val translationX = if (animateIn) warp1 else 0f
        val translationY = if (animateIn) warp else 0f
        val scale = if (animateIn) 1.08f else 1f
        val scaleSmall = if (animateIn) 0.98f else 1f

        val animatorSet = AnimatorSet()
        val animators = ArrayList<Animator>()

        if (imageContainer != null) {
            // Pivots are set from the current size before the animators start, so scaling stays
            // centred on the image.
            imageContainer.pivotX = imageContainer.width / 2f
            imageContainer.pivotY = imageContainer.height / 2f
            animators.add(ObjectAnimator.ofFloat(imageContainer, View.SCALE_X, scale))
            animators.add(ObjectAnimator.ofFloat(imageContainer, View.SCALE_Y, scale))
        }

        if (badgeView != null) {
            badgeView.pivotX = badgeView.measuredWidth / 2f
            badgeView.pivotY = badgeView.measuredHeight / 2f
            animators.add(ObjectAnimator.ofFloat(badgeView, View.TRANSLATION_X, -translationX))
            animators.add(ObjectAnimator.ofFloat(badgeView, View.TRANSLATION_Y, translationY))
        }

        if (progressBar != null) {
            val translationYLarger = if (show) {
                -ViewUtils.dpToPx(progressBar.context, 3f)
            } else {
                0f
            }
            progressBar.pivotX = progressBar.width / 2f
            // The progress bar's pivot sits at its bottom centre, so the narrowing is symmetric
            // about the centre.
            progressBar.pivotY = progressBar.height.toFloat()
            animators.add(ObjectAnimator.ofFloat(progressBar, View.SCALE_X, scaleSmall))
            animators.add(ObjectAnimator.ofFloat(progressBar, View.TRANSLATION_Y, translationYLarger))
        }

        // The set is started only when at least one target view exists.
        if (animators.size > 0) {
            animatorSet.playTogether(animators)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 150
            animatorSet.start()
        }

        // The subtitle fade is a separate 200 ms set. Focus also changes the title's line limit:
        // three lines with the subtitle, one line without.
        if (sub != null && title != null) {
            val titleAnimator = AnimatorSet()

            if (show) {
                // The subtitle must be made visible before it can fade in.
                sub.visibility = View.VISIBLE
                title.maxLines = 3

                val subtitleAlphaAnimator = ObjectAnimator.ofFloat(sub, View.ALPHA, 1f)
                // Both the end and cancel listeners pin alpha at 1, so an interrupted fade-in
                // still leaves the subtitle fully shown.
                subtitleAlphaAnimator.addListener(SimpleAnimatorListener(
                        cancel = { subtitleView?.alpha = 1f },
                        end = { subtitleView?.alpha = 1f }))
                titleAnimator.playTogether(subtitleAlphaAnimator)
            } else {
                title.maxLines = 1

                // Fades to 0.01 rather than 0. Once the fade ends or is cancelled, the subtitle is
                // set to GONE so it stops taking layout space.
                val subtitleAlphaAnimator = ObjectAnimator.ofFloat(sub, View.ALPHA, 0.01f)
                subtitleAlphaAnimator.addListener(SimpleAnimatorListener(
                        cancel = {
                            subtitleView?.alpha = 0.01f
                            subtitleView?.visibility = View.GONE
                        },
                        end = {
                            subtitleView?.alpha = 0.01f
                            subtitleView?.visibility = View.GONE
                        }))
                titleAnimator.playTogether(subtitleAlphaAnimator)
            }

            titleAnimator.duration = 200
            // Any running subtitle fade is cancelled before the new one is stored and started.
            focusAnimator?.cancel()
            focusAnimator = titleAnimator
            titleAnimator.start()
        }
    }

    /**
     * Stops both pending refreshes so a stopped tile does not keep scheduling updates.
     */
    override fun onStop() {
        progressJob?.cancel()
        upcomingJob?.cancel()
    }

    override fun bindItem(item: ContentLink, brandBadges: List<Badge>, brandTitle: String?, customState: TileCustomState?) {
        // An equal item (by ==) skips the text and image rebind. Only a sports video's live,
        // upcoming or watched progress is refreshed.
        if (beltItem == item) {
            val realizedItem = item.realize()

            if (realizedItem is SportsVideo) {
                val video = realizedItem

                val isLive = video.isLive()
                val upcoming = SportsVideoFormatter.isUpcoming(video)
                when {
                    isLive -> {
                        updateProgressBar(video)
                        progressBar?.visibility = View.VISIBLE
                    }
                    upcoming -> {
                        progressBar?.visibility = View.GONE
                        scheduleUpdateForUpcoming(video)
                    }
                    else -> {
                        progressValue = SportsVideoFormatter.getWatchedPercent(video)
                        progressBar?.let {
                            it.progress = progressValue ?: 0
                            it.visibility = if (progressValue ?: 0 > 0) View.VISIBLE else View.GONE
                        }
                    }
                }
            }

            return
        }

        // The item is stored before realization, so a later bind of an equal item takes the short
        // path even when this one realized to null.
        beltItem = item
        val realizedItem = item.realize()

        if (realizedItem == null) {
            // A null realization leaves the views as they were.
            return
        }

        badgeView?.visibility = View.GONE
        // The badge text is cleared so the visibility checks below only see a badge set during
        // this bind.
        badgeView?.text = ""
        // A translucent placeholder background stays until an image loads.
        imageView?.setBackgroundColor(ContextCompat.getColor(context,
                R.color.White_30))
        imageLoaded = false

        // Use the "tile" image where the item has a list of images
        val imageUrl: String? = when (realizedItem) {
            is BaseVideo -> realizedItem.images?.find { it.type == "tile" }?.src
            is Sport -> realizedItem.images?.find { it.type == "tile" }?.src
            is Competition -> realizedItem.images?.find { it.type == "tile" }?.src
            else -> realizedItem.tileImage?.src
        }

        // In the callback, the title caption shows only when no image loaded. On success,
        // imageLoaded is set and the placeholder background removed. The badge then shows if it
        // has text.
        loadTileImage(imageUrl, false) { hasImageLoaded ->
            imageTitleView?.text = realizedItem.title
            imageTitleView?.visibility = if (!hasImageLoaded) View.VISIBLE else View.GONE

            if (hasImageLoaded) {
                imageLoaded = true
                imageView?.setBackgroundResource(0)
            } else {
                imageView?.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.White_30))
            }

            badgeView?.let {
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        if (animateImage) {
            imageView?.animate()?.alpha(0.2f)?.setDuration(400)?.start()
        } else {
            imageView?.alpha = 1f
        }

        imageView?.contentDescription = realizedItem.title

        // Refreshes from the previous item are cancelled before the type setters below can start
        // new ones for this item.
        progressJob?.cancel()
        upcomingJob?.cancel()
        when (realizedItem) {
            is Show -> {
                setShowDetails(realizedItem)
                // A show's own badge goes through the brand-badge filter in updateBadge.
                realizedItem.badge?.let { updateBadge(it, brandBadges) }
            }
            is ShowVideo -> setShowVideoDetails(realizedItem)
            is SportsVideo -> setSportVideoDetails(realizedItem)
            is NewsVideo -> setNewsVideoDetails(realizedItem)
            else -> setGenericMediaItem(realizedItem)
        }

        // With no image URL, badge visibility is decided here, because updateBadge reveals the
        // badge only after an image has loaded.
        if (imageUrl == null || imageUrl.isBlank()) {
            badgeView?.let {
                it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    fun showBadgeLabel(label: String) {
        // The label is used for both Badge fields, so "LIVE" picks the red background and
        // "UPCOMING" the teal one in updateBadge. Passing null skips brand filtering.
        val badge = Badge(label, label)
        updateBadge(badge, null)
    }

    /**
     * Only schedules when onTime is after the server time. For example, with onTime at 12:00:00
     * and now 11:59:30, the delay is 30,000 + 5,000 = 35,000 ms.
     */
    fun scheduleUpdateForUpcoming(video: SportsVideo) {
        upcomingJob?.cancel()

        val now = OnDemandApp.shared.getServerTime()
        val onTime = video.onTime
        if (onTime != null && onTime.after(now)) {
            upcomingJob = defaultScope.launch {
                // delay five seconds after onTime
                val delayMs = video.onTime!!.time + 1000 * 5 - now.time
                // This guard skips a non-positive delay.
                if (delayMs <= 0) return@launch
                delay(delayMs)
                // After the delay, the rebind runs on the main thread only if the job was not
                // cancelled while waiting.
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) { setSportVideoDetails(video) }
                }
            }
        }
    }

    /**
     * A badge equal to any brand badge is hidden, and so is one with a blank label.
     */
    fun updateBadge(videoBadge: Badge, brandBadges: List<Badge>?) {
        brandBadges?.forEach {
            if (it == videoBadge) {
                badgeView?.text = ""
                badgeView?.visibility = View.GONE
                return
            }
        }

        if (videoBadge.label.isNullOrBlank()) {
            badgeView?.visibility = View.GONE
            badgeView?.text = ""
            return
        }

        badgeView?.text = videoBadge.displayLabel

        // Background by badge name: NEW_EPISODE is blue; unavailable_online in any case is grey;
        // LIVE, NEXT and EXPIRING_EPISODE are red; COMING_SOON, LIVE_COMING_UP and UPCOMING are
        // teal; anything else is dark.
        val backgroundResId =
                when {
                    videoBadge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
                    "unavailable_online".equals(videoBadge.name, ignoreCase = true) -> R.drawable.badge_background_grey
                    videoBadge.name == "LIVE" || videoBadge.name == "NEXT" || videoBadge.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
                    videoBadge.name == "COMING_SOON" || videoBadge.name == "LIVE_COMING_UP" || videoBadge.name == "UPCOMING" -> R.drawable.badge_background_teal
                    else -> R.drawable.badge_background_dark
                }
        badgeView?.setBackgroundResource(backgroundResId)

        // Before an image has loaded, visibility is left to the image callback or to the no-URL
        // check in bindItem.
        if (imageLoaded) {
            badgeView?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the bar from coverage progress, with null shown as 0. Below 100 it schedules another
     * call of itself.
     */
    fun updateProgressBar(video: BaseVideo) {
        progressJob?.cancel()

        val progress = SportsVideoFormatter.getCoverageProgress(video)
        progressBar?.setAlpha(1f)
        // Delay is one hundredth of the coverage span, but at least 30 s. A 2-hour span gives
        // 7,200,000 / 100 = 72,000 ms; a 30-minute span gives 18,000 ms, raised to 30,000.
        if (progress != null && progress < 100) {
            // Refresh the progress while it is below 100%, at least 30 seconds apart
            progressJob = defaultScope.launch {
                val now = OnDemandApp.shared.getServerTime()
                val start = video.media?.coverageStartTime ?: return@launch
                // No refresh is scheduled when coverage has no start or has not begun.
                if (start.after(now)) return@launch
                val end = video.media!!.coverageEndTime
                val delayValue = if (end != null) {
                    max(30000L, (end.time - video.media?.coverageStartTime!!.time) / 100)
                } else {
                    30000L
                }
                delay(delayValue)
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) { updateProgressBar(video) }
                }
            }
        }

        progressBar?.progress = progress ?: 0
    }

    /**
     * Sets the focus pose at once, with no animation. The badge moves 5 dp left and 2 dp down (the
     * animated version uses 4.5 and 1), and the image is not scaled.
     */
    override fun setInitialFocusState(hasFocus: Boolean) {
        super.setInitialFocusState(hasFocus)
        val warp = ViewUtils.dpToPx(context, 2f)
        val warp1 = ViewUtils.dpToPx(context, 5f)
        val animateIn = hasFocus
        val translationX = if (animateIn) warp1 else 0f
        val translationY = if (animateIn) warp else 0f
        val scaleSmall = if (animateIn) 0.98f else 1f

        badgeView?.let {
            it.pivotX = it.measuredWidth / 2f
            it.pivotY = it.measuredHeight / 2f

            it.translationX = -translationX
            it.translationY = translationY
        }

        if (progressBar != null) {
            val translationYLarger = if (animateIn) {
                -ViewUtils.dpToPx(progressBar.context, 3f)
            } else {
                0f
            }
            // Uses the same bottom-centre pivot and 3 dp lift as animateOverlay, so the instant
            // and animated poses of the bar match.
            progressBar.pivotX = progressBar.width / 2f
            progressBar.pivotY = progressBar.height.toFloat()

            progressBar.scaleX = scaleSmall
            progressBar.translationY = translationYLarger
        }

        val subtitle = subtitleView

        // Matches the end state of animateOverlay's subtitle fade, including the 0.01 alpha and
        // the title's line limit.
        if (subtitle != null && titleView != null) {
            if (animateIn) {
                subtitle.alpha = 1f
                subtitle.visibility = View.VISIBLE
                titleView.maxLines = 3
            } else {
                subtitle.alpha = 0.01f
                subtitle.visibility = View.GONE
                titleView.maxLines = 1
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
