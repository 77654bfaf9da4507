/*
 * Renders one wide belt tile: a large image with a badge, title, subtitle, metadata line, duration
 * and progress bar, filled according to the kind of media item the bound link realizes to.
 * bindItem is the entry point. For a new link it loads the image, resets state and hands off to a
 * per-type setter; binding the same link again only refreshes live, upcoming or watched progress.
 * Live, upcoming and expiring videos start coroutines that wait on the IO scope and then redraw on
 * the main scope, and their jobs are held in three fields so a new bind or onStop can cancel them.
 * Focus changes go through animateOverlay, which animates scale, offsets and line limits, while
 * setInitialFocusState applies the same kind of end state at once.
 */
package nz.co.obretor.ondemand.support.widget.tiles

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
import app.analytics.setTextAndUpdateVisibility
import app.show.click.buildDescriptorLine
import app.show.click.buildUpperSubtitle
import com.welveza.core4.extensions.isNotNullOrBlank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.extensions.toHumanDurationString
import nz.co.obretor.ondemand.common.extensions.toSeconds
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
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter

/**
 * A belt item with a large image, which can have up to 3 labels below.
 */
class FullWidthLargeItemView @JvmOverloads constructor(
    context: Context,
    val animateImageAlpha: Boolean = false
) : BeltItemView(context, null) {

    /**
     * The link bound last. bindItem compares each new link against it to choose between a full
     * rebind and a refresh of time-based state.
     */
    override var beltItem: ContentLink? = null

    /**
     * The IO scope is used only to wait out delays. Every view change it leads to is posted onto
     * mainScope, because views must be touched on the main thread.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Inflation must come before the findViewById property initializers below, which run in
     * declaration order. Moving this block below them would leave every view reference null.
     */
    init {
        inflate(R.layout.view_beltitem_sport_video)
    }

    /**
     * Each reference is nullable because findViewById returns null for an id missing from the
     * inflated layout. Every use below goes through a safe call or an early return.
     */
    val imageContainer: CardView? = findViewById(R.id.sport_video_tile_image_container)
    val badgeView: TextView? = findViewById(R.id.beltitem_badge)
    val titleView: TextView? = findViewById(R.id.sport_video_tile_title)
    val imageTitleView: TextView? = findViewById(R.id.sport_video_image_title)
    val subtitleView: TextView? = findViewById(R.id.sport_video_tile_subtitle)
    val durationView: TextView? = findViewById(R.id.sport_video_tile_duration)
    val metadataView: TextView? = findViewById(R.id.sport_video_tile_metadata)
    val progressBar: ProgressBar? = findViewById(R.id.sports_video_progress_bar)
    val progressBarSpacer: View? = findViewById(R.id.sports_video_progress_bar_spacer)
    val imageGradient: View? = findViewById(R.id.sport_video_image_gradient)
    val playingOverlay: View? = findViewById(R.id.large_belt_item_playing_overlay)
    val playingLabel: TextView? = findViewById(R.id.large_belt_item_playing_label)

    /**
     * This block sits after the view fields, so they are already assigned when initViews runs.
     */
    init {
        initViews(context)
    }

    /**
     * These two are looked up on every access rather than cached like the fields above.
     */
    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)

    /**
     * The last watched percentage written to the progress bar. A null value is treated as 0, which
     * hides the bar.
     */
    var progress: Int? = null
    /**
     * Handles for pending delayed work. Each scheduler cancels its own previous job before
     * starting a new one, and both bindItem and onStop cancel all three.
     */
    var progressJob: Job? = null
    var videoUpdateJob: Job? = null
    var expiringJob: Job? = null
    /**
     * Set to true once the image load falls back to the placeholder. setBadge then forces the
     * badge visible.
     */
    var placeholderShown: Boolean = false

    /**
     * Runs two animator sets. The first takes 150 ms with deceleration: it scales the image
     * container to 1.08 around its centre and pushes the badge 4.5 dp left and the duration 4.5 dp
     * right, both 1 dp down. The second takes 200 ms and changes the line limits.
     * ObjectAnimator.ofFloat with a single value animates from the current property value, so
     * show=false returns each view to its rest value from wherever it is.
     */
    override fun animateOverlay(show: Boolean) {
        val metadata = metadataView
        val title = titleView
        val subtitle = subtitleView

        val maxOffset = ViewUtils.dpToPx(context, 1f)
        val mediumOffset = ViewUtils.dpToPx(context, 4.5f)
        val translateX = if (show) mediumOffset else 0f
        val translateY = if (show) maxOffset else 0f

        with(AnimatorSet()) {
            val animatorList = mutableListOf<Animator>()
            imageContainer?.apply {
                val toScale = if (show) 1.08f else 1f
                // The pivot is the centre, so the image grows evenly on every side. width and
                // height are the laid-out size, so before layout the pivot is 0,0.
                val pivotXAxis = width.toFloat() / 2
                val pivotYAxis = height.toFloat() / 2
                pivotX = pivotXAxis
                pivotY = pivotYAxis
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.SCALE_X,
                        toScale
                    )
                )
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.SCALE_Y,
                        toScale
                    )
                )
            }
            badgeView?.apply {
                pivotX = measuredWidth.toFloat() / 2
                pivotY = measuredHeight.toFloat() / 2
                // The badge moves in negative X while the duration label moves in positive X,
                // which pulls them apart as the image grows.
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.TRANSLATION_X,
                        -translateX
                    )
                )
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.TRANSLATION_Y,
                        translateY
                    )
                )
            }
            durationView?.apply {
                pivotX = measuredWidth.toFloat() / 2
                pivotY = measuredHeight.toFloat() / 2
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.TRANSLATION_X,
                        translateX
                    )
                )
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.TRANSLATION_Y,
                        translateY
                    )
                )
            }
            progressBar?.apply {
                // The progress bar shrinks to 0.98 of its width around its bottom centre and lifts
                // by 3 dp.
                val translation = if (show) -(ViewUtils.dpToPx(this.context, 3f)) else 0f
                val toScale = if (show) 0.98f else 1f
                pivotX = width.toFloat() / 2
                pivotY = height.toFloat()
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.SCALE_X,
                        toScale
                    )
                )
                animatorList.add(
                    ObjectAnimator.ofFloat(
                        this,
                        View.TRANSLATION_Y,
                        translation.toFloat()
                    )
                )
            }
            // The set is started only if at least one of the views above exists.
            if (animatorList.size > 0) {
                playTogether(animatorList)
                interpolator = DecelerateInterpolator()
                duration = 150
                start()
            }
        }

        // Line limits are animated only when all three text views exist; otherwise their line
        // counts stay as they are.
        if (subtitle != null && title != null && metadata != null) {
            with(AnimatorSet()) {
                val animatorList = mutableListOf<Animator>()
                if (show) {
                    // ObjectAnimator.ofInt with a property name drives setMaxLines from the
                    // current value to the target. The end and cancel listeners apply the target
                    // again, so an interrupted animation still leaves the final count. Focused
                    // gives subtitle 2, title 3, metadata 2; unfocused gives 1, 2, 1.
                    animatorList.add(
                        ObjectAnimator.ofInt(subtitle, "maxLines", 2).apply {
                            addListener(SimpleAnimatorListener(end = {
                                subtitleView?.maxLines = 2
                            }, cancel = { subtitleView?.maxLines = 2 }))
                        }
                    )
                    animatorList.add(
                        ObjectAnimator.ofInt(title, "maxLines", 3).apply {
                            addListener(SimpleAnimatorListener(end = {
                                titleView?.maxLines = 3
                            }, cancel = { titleView?.maxLines = 3 }))
                        }
                    )
                    animatorList.add(
                        ObjectAnimator.ofInt(metadata, "maxLines", 2).apply {
                            addListener(SimpleAnimatorListener(end = {
                                metadataView?.maxLines = 2
                            }, cancel = { metadataView?.maxLines = 2 }))
                        }
                    )
                } else {
                    animatorList.add(ObjectAnimator.ofInt(subtitle, "maxLines", 1).apply {
                        addListener(SimpleAnimatorListener(end = {
                            subtitleView?.maxLines = 1
                        }, cancel = { subtitleView?.maxLines = 1 }))
                    })
                    animatorList.add(ObjectAnimator.ofInt(title, "maxLines", 2).apply {
                        addListener(SimpleAnimatorListener(end = {
                            titleView?.maxLines = 2
                        }, cancel = { titleView?.maxLines = 2 }))
                    })
                    animatorList.add(ObjectAnimator.ofInt(metadata, "maxLines", 1).apply {
                        addListener(SimpleAnimatorListener(end = {
                            metadataView?.maxLines = 1
                        }, cancel = { metadataView?.maxLines = 1 }))
                    })
                }
                playTogether(animatorList)
                this.duration = 200
                // Cancel the previous animation
                focusAnimator?.cancel()
                // The previous set is cancelled first, and that cancel runs its listeners, so its
                // target line counts are applied before this set starts from them. The scale and
                // offset set above is not stored and is not cancelled here.
                focusAnimator = this
                start()
            }
        }
    }

    /**
     * The most recent line-limit AnimatorSet, kept so the next animateOverlay call can cancel it.
     */
    var focusAnimator: AnimatorSet? = null

    /**
     * Stops every pending timed refresh. The next bindItem may schedule them again.
     */
    override fun onStop() {
        progressJob?.cancel()
        videoUpdateJob?.cancel()
        expiringJob?.cancel()
    }

    /**
     * Follows one of two paths. When the same link is bound again, only the time-dependent parts
     * of a sports video (live coverage, upcoming start, watched progress) are refreshed, and show
     * videos get their progress hidden. Otherwise the tile is rebuilt from scratch for the new
     * item. customState marks the tile as currently playing, up next, or something else.
     */
    override fun bindItem(
        item: ContentLink,
        allBadges: List<Badge>,
        caption: String?,
        customState: TileCustomState?
    ) {
        // Equality decides the path, so an equal but distinct ContentLink instance counts as a
        // refresh.
        if (beltItem == item) {

            if (customState == TileCustomState.CURRENTLY_PLAYING) {
                // Don't update anything for the currently playing item
                return
            }

            item.realize()?.let { mediaItem ->
                when (mediaItem) {
                    is SportsVideo -> {
                        // Live wins when both flags are true, and anything neither live nor
                        // upcoming is treated as on demand.
                        val isLive = mediaItem.isLive()
                        val isUpcoming = SportsVideoFormatter.isUpcoming(mediaItem)

                        when {
                            isLive -> {
                                updateProgressBar(mediaItem)
                                progressBar?.visibility = View.VISIBLE
                            }
                            isUpcoming -> {
                                progressBar?.visibility = View.GONE
                                // No customState is passed here, so the redraw at start time
                                // renders with a null state.
                                scheduleOnTimeUpdate(mediaItem)
                            }
                            else -> {
                                // A null percent is written as 0 and hides the bar; a percent of
                                // 40 shows the bar filled to 40.
                                progress = SportsVideoFormatter.getWatchedPercent(mediaItem)
                                progressBar?.let {
                                    it.progress = progress ?: 0
                                    it.visibility = if ((progress ?: 0) > 0) {
                                        View.VISIBLE
                                    } else {
                                        View.GONE
                                    }
                                }
                                scheduleExpiringUpdate(mediaItem)
                            }
                        }
                    }
                    is ShowVideo -> {
                        hideProgressViews()
                    }
                }
            }
            // Other media types, such as NewsVideo or Show, leave the tile unchanged on a repeat
            // bind.
            return
        }

        // This is assigned before realize, so a later bind of the same link takes the refresh path
        // even if this realize returns null and nothing is drawn.
        beltItem = item
        val mediaItem = item.realize() ?: return

        // The badge is cleared first. The per-type setters and the image callback decide later
        // whether it reappears.
        badgeView?.visibility = View.GONE
        badgeView?.text = ""

        // A translucent background stands in until the image callback replaces it.
        imageView?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.White_30
            )
        )

        // Reset so that a placeholder from the previous item does not force this item's badge
        // visible.
        placeholderShown = false

        // Get the image data
        val imageSrc = when (mediaItem) {
            is BaseVideo -> mediaItem.images?.firstOrNull { it.type == "tile" }?.src
            is Sport -> mediaItem.images?.firstOrNull { it.type == "tile" }?.src
            is Competition -> mediaItem.images?.firstOrNull { it.type == "tile" }?.src
            else -> mediaItem.tileImage?.src
        }

        // Videos, sports and competitions use the first image whose type is "tile", and other
        // items use their tileImage. A null source is passed on as is.
        loadTileImage(
            imageSrc,
            false
        ) { placeholderShown ->
            // Update image Title
            imageTitleView?.let {
                it.text = mediaItem.title
                it.visibility = if (placeholderShown) View.GONE else View.VISIBLE
            }

            // The lambda parameter shadows the field, so the field is written through this;
            // setBadge reads it later. Over a placeholder the image title and the tile background
            // are dropped, and in every case the badge is shown only if a setter gave it text.
            if (placeholderShown) {
                // Remember that the placeholder is shown so badges stay visible
                this.placeholderShown = true

                imageView?.setBackgroundResource(0)
            } else {
                imageView?.setBackgroundResource(R.drawable.bg_belt_tile)
            }

            // Ensure that the badge is shown if it has text
            badgeView?.let { it.visibility = if (it.text.isNullOrEmpty()) View.GONE else View.VISIBLE }
        }

        // With animateImageAlpha, the image fades from its current alpha to 0.2 over 400 ms.
        // Otherwise alpha is reset to fully opaque, so a fade from an earlier bind does not carry
        // over.
        if (animateImageAlpha) {
            imageView?.animate()?.alpha(0.2f)?.setDuration(400)?.start()
        } else {
            imageView?.alpha = 1f
        }

        // Accessibility
        imageView?.contentDescription = mediaItem.title

        // Cancel any outstanding jobs
        progressJob?.cancel()
        // This must happen before the setters below, which may start new jobs for this item;
        // cancelling afterwards would stop those too.
        videoUpdateJob?.cancel()
        expiringJob?.cancel()

        // For shows, use the badge if provided
        when (mediaItem) {
            is Show -> {
                setShowDetails(mediaItem)
                // Passing allBadges lets setBadge hide the show badge when it matches an entry in
                // that list.
                mediaItem.badge?.let {
                    setBadge(it, allBadges)
                }
            }
            is SportsVideo -> setSportsVideoDetails(mediaItem, customState)
            is NewsVideo -> setNewsVideoDetails(mediaItem, customState)
            is ShowVideo -> {
                // The title replaces primaryLabel() whenever it is non-null, so primaryLabel() is
                // used only when the title is null.
                var primaryLabel = mediaItem.primaryLabel()
                mediaItem.title?.let { primaryLabel = it }
                subtitleView?.visibility = View.GONE

                titleView?.let { it.setTextAndUpdateVisibility(primaryLabel) }
                metadataView?.visibility = View.GONE
                mediaItem.badge?.let { setBadge(it) } ?: run {
                    badgeView?.visibility = View.GONE
                }

                // A missing duration becomes 0 and hides the label. For example, 90 seconds is
                // passed to toHumanDurationString and shown.
                val duration = mediaItem.duration?.toSeconds() ?: 0
                if (duration > 0) {
                    durationView?.let {
                        it.setTextAndUpdateVisibility(duration.toHumanDurationString())
                    }
                } else {
                    durationView?.visibility = View.GONE
                }

                hideProgressViews()
                // Any non-null custom state turns on the playing overlay and its label.
                val shouldShowOverlay = customState != null

                customState?.let { setCustomTileState(it) }

                playingOverlay?.visibility = if (shouldShowOverlay) View.VISIBLE else View.GONE
                playingLabel?.visibility = if (shouldShowOverlay) View.VISIBLE else View.GONE
            }
            else -> {
                setGenericMediaItem(mediaItem)
            }
        }
    }

    /**
     * The progress bar and its spacer are hidden together.
     */
    fun hideProgressViews() {
        progressBar?.visibility = View.GONE
        progressBarSpacer?.visibility = View.GONE
    }

    /**
     * The two supported states get their text and a blue background; callers set the overlay
     * visibility themselves. Any other state hides the label and, only in debug builds, logs a
     * line through loggerCache.
     */
    private fun setCustomTileState(state: TileCustomState) {
        when (state) {
            TileCustomState.CURRENTLY_PLAYING -> {
                playingLabel?.setText(R.string.badge_playing_now)
                playingLabel?.setBackgroundResource((R.drawable.badge_background_blue))
            }
            TileCustomState.UP_NEXT -> {
                playingLabel?.setText(R.string.badge_playing_next)
                playingLabel?.setBackgroundResource((R.drawable.badge_background_blue))
            }
            else -> {
                playingLabel?.visibility = View.GONE
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${determineLogTag()} - Unsupported custom tile state: $state")
                }
            }
        }

    }

    /**
     * The fallback for items not matched by type shows only the title, and only when it is
     * non-blank. The badge, subtitle, metadata and progress are hidden.
     */
    private fun setGenericMediaItem(item: BaseMediaItem) {
        val primaryLabel = item.title
        val showCaption = primaryLabel.isNotNullOrBlank()

        titleView?.let {
            it.text = primaryLabel
            it.visibility = if (showCaption) View.VISIBLE else View.GONE
        }

        badgeView?.visibility = View.GONE
        subtitleView?.visibility = View.GONE
        metadataView?.visibility = View.GONE
        hideProgressViews()
    }

    /**
     * Shows display only their title here; subtitle, metadata and progress views are hidden.
     */
    private fun setShowDetails(show: Show) {
        val showLabel = show.buildUpperSubtitle(false)
        val showCaption = showLabel.isNotNullOrBlank()

        val certification = show.getWatchActionVideo()?.certification
        val hasCertification = certification.isNotNullOrBlank()

        val supplementaryLabel = buildDescriptorLine(show)

        hideProgressViews()

        titleView?.let { it.setTextAndUpdateVisibility(show.title) }
        subtitleView?.visibility = View.GONE
        metadataView?.visibility = View.GONE
    }

    /**
     * Renders a news video as live, upcoming or on demand, with a separate layout when customState
     * is set. It is called from bindItem and also from the delayed job in scheduleVideoUpdate,
     * which calls back in here to redraw.
     */
    fun setNewsVideoDetails(video: NewsVideo, customState: TileCustomState?) {
        val label = video.title ?: ""
        titleView?.let {
            it.setTextAndUpdateVisibility(label)
        }

        val isLive = video.isLive()
        val isUpcoming = VideoTextFormatter.isUpcoming(video)

        // Live and upcoming items use the live drawable; only on-demand items get the
        // watched-progress drawable.
        val progressDrawable =
            if (!isLive && !isUpcoming) R.drawable.bg_watched_progress else R.drawable.bg_live_progress
        progressBar?.let {
            it.progressDrawable = ContextCompat.getDrawable(it.context, progressDrawable)
        }

        // The image gradient is dropped for upcoming items.
        imageGradient?.visibility = if (isUpcoming) View.GONE else View.VISIBLE

        val showCustomState = customState != null

        // With a custom state there is no badge and no progress bar, and the duration is shown
        // only for non-live items. The subtitle text still comes from buildNewsLabelPair.
        if (customState != null) {
            // Don't show any badges for the belt item that is active
            badgeView?.text = ""
            badgeView?.visibility = View.GONE

            if (isLive) {
                durationView?.visibility = View.GONE
                subtitleView?.visibility = View.GONE
                metadataView?.visibility = View.GONE
            } else {
                durationView?.let { it.setTextAndUpdateVisibility(VideoTextFormatter.formatDurationText(video)) }
            }

            progressBar?.visibility = View.GONE

            metadataView?.let {
                it.setTextAndUpdateVisibility("")
            }

            // buildNewsLabelPair yields the subtitle text and a delay in milliseconds. A positive
            // delay schedules a redraw, so a second value of 60000 redraws after one minute, while
            // 0 or less schedules nothing.
            val pair = VideoTextFormatter.buildNewsLabelPair(video)
            subtitleView?.let {
                it.setTextAndUpdateVisibility(pair.first)
            }

            if (pair.second > 0) {
                scheduleVideoUpdate(pair.second, video, customState)
            }

            // Show the Custom State overlay
            setCustomTileState(customState)
        } else {
            // Live shows a LIVE badge and the coverage progress bar with its own refresh loop.
            // Duration, subtitle and metadata are hidden.
            if (isLive) {
                setBadge(Badge("LIVE", "LIVE"))
                durationView?.visibility = View.GONE
                updateProgressBar(video)
                progressBar?.visibility = View.VISIBLE
                subtitleView?.visibility = View.GONE
                metadataView?.visibility = View.GONE
            } else if (isUpcoming) {
                // Upcoming shows an UPCOMING badge and schedules a redraw 5 s after onTime with
                // the same customState, which is null in this branch.
                setBadge(Badge("UPCOMING", "UPCOMING"))
                durationView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                scheduleOnTimeUpdate(video, customState)
                subtitleView?.visibility = View.GONE
                metadataView?.visibility = View.GONE
            } else {
                // On demand shows the duration text and the watched percent; the bar appears only
                // when the percent is above 0.
                badgeView?.visibility = View.GONE
                durationView?.let { it.setTextAndUpdateVisibility(VideoTextFormatter.formatDurationText(video)) }
                progress = VideoTextFormatter.getWatchedPercent(video)
                progressBar?.let {
                    it.progress = progress ?: 0
                    it.visibility = if ((progress ?: 0) > 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                metadataView?.let {
                    it.setTextAndUpdateVisibility("")
                }

                val pair = VideoTextFormatter.buildNewsLabelPair(video)
                subtitleView?.let {
                    it.setTextAndUpdateVisibility(pair.first)
                }

                if (pair.second > 0) {
                    scheduleVideoUpdate(pair.second, video, customState)
                }
            }
        }

        // The overlay and its label follow whether any custom state was given.
        playingOverlay?.visibility = if (showCustomState) View.VISIBLE else View.GONE
        playingLabel?.visibility = if (showCustomState) View.VISIBLE else View.GONE

        // The spacer mirrors the bar's final visibility, so this has to run after every branch has
        // set the bar.
        progressBarSpacer?.visibility = if (progressBar?.visibility == View.VISIBLE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The sports counterpart of setNewsVideoDetails. The title comes from buildSubtitle and the
     * subtitle from the trimmed competition title, and the metadata spannable is rebuilt on each
     * call. On-demand items without a custom state also schedule one metadata refresh as the
     * viewing window nears its end.
     */
    fun setSportsVideoDetails(video: SportsVideo, customState: TileCustomState?) {
        titleView?.let { it.setTextAndUpdateVisibility(SportsVideoFormatter.buildSubtitle(video)) }
        subtitleView?.let { it.setTextAndUpdateVisibility(video.competition?.title?.trim()) }

        val isLive = video.isLive()
        val isUpcoming = SportsVideoFormatter.isUpcoming(video)

        val progressDrawable =
            if (!isLive && !isUpcoming) R.drawable.bg_watched_progress else R.drawable.bg_live_progress
        progressBar?.let {
            it.progressDrawable = ContextCompat.getDrawable(it.context, progressDrawable)
        }

        imageGradient?.visibility = if (isUpcoming) View.GONE else View.VISIBLE

        val showCustomState = customState != null

        // With a custom state the badge and progress bar are hidden, and no refresh is scheduled.
        if (customState != null) {
            // Don't show any badges for the belt item that is active
            badgeView?.text = ""
            badgeView?.visibility = View.GONE

            if (isLive) {
                durationView?.visibility = View.GONE
            } else {
                val durationText = SportsVideoFormatter.getDurationText(video)
                durationView?.let { it.setTextAndUpdateVisibility(durationText) }
            }

            progressBar?.visibility = View.GONE

            // Show the Custom State overlay
            setCustomTileState(customState)
        } else {
            // Without a custom state there are three cases. Live gets a red LIVE badge and
            // coverage progress. Upcoming gets a teal UPCOMING badge and a redraw at start time.
            // On demand gets the duration, the watched percent and an expiry refresh.
            if (isLive) {
                setBadge(Badge("LIVE", "LIVE"))
                durationView?.visibility = View.GONE
                updateProgressBar(video)
                progressBar?.visibility = View.VISIBLE
            } else if (isUpcoming) {
                setBadge(Badge("UPCOMING", "UPCOMING"))
                durationView?.visibility = View.GONE
                progressBar?.visibility = View.GONE
                scheduleOnTimeUpdate(video, customState)
            } else {
                badgeView?.visibility = View.GONE
                val durationText = SportsVideoFormatter.getDurationText(video)
                durationView?.let { it.setTextAndUpdateVisibility(durationText) }
                progress = SportsVideoFormatter.getWatchedPercent(video)
                progressBar?.let {
                    it.progress = progress ?: 0
                    it.visibility = if ((progress ?: 0) > 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                scheduleExpiringUpdate(video)
            }
        }

        // This uses the same rule as the news setter: the spacer follows whatever visibility the
        // bar ended with.
        progressBarSpacer?.visibility = if (progressBar?.visibility == View.VISIBLE) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A null spannable hides the metadata line.
        val metaSpannable = SportsVideoFormatter.buildMetaSpannable(video)
        metadataView?.apply {
            text = metaSpannable
            visibility = if (metaSpannable == null) View.GONE else View.VISIBLE
        }

        playingOverlay?.visibility = if (showCustomState) View.VISIBLE else View.GONE
        playingLabel?.visibility = if (showCustomState) View.VISIBLE else View.GONE
    }

    /**
     * Sets the bar to the coverage percentage. While that is below 100, it polls by re-entering
     * this method on the main scope after a delay, replacing progressJob each time.
     */
    fun updateProgressBar(video: BaseVideo) {
        progressJob?.cancel()
        val progress = SportsVideoFormatter.getCoverageProgress(video)

        progressBar?.alpha = 1f

        // A null percentage, or one of 100 or more, schedules nothing. The bar is still set below,
        // with null written as 0.
        if (progress != null && progress < 100) {
            progressJob = scope.launch {
                val now = OnDemandApp.shared.getServerTime()
                val media = video.media ?: return@launch
                val startTime = media.coverageStartTime ?: return@launch

                // Coverage that has not started yet ends the loop here without scheduling another
                // pass.
                if (startTime.after(now)) {
                    return@launch
                }

                val endTime = media.coverageEndTime
                // The bar is refreshed about once per 1% of the coverage window, but no more often
                // than every 30 s. For example, 2 h of coverage is 7,200,000 ms, which divided by
                // 100 gives 72,000 ms. 30 min gives 18,000 ms, which is raised to 30,000 ms, and a
                // missing end time uses 30,000 ms.
                val timeToNextProgress = if (endTime != null) {
                    val diff = endTime.time - startTime.time
                    max(30000L, diff / 100)
                } else {
                    30000L
                }

                delay(timeToNextProgress)
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) {
                        updateProgressBar(video)
                    }
                }
            }
        }
        progressBar?.progress = progress ?: 0
    }

    /**
     * Schedules a single rebuild of the metadata line for a sports video that has between 2 and 48
     * hours left to view. The job does not reschedule itself.
     */
    fun scheduleExpiringUpdate(video: SportsVideo) {
        expiringJob?.cancel()
        val now = OnDemandApp.shared.getServerTime()
        val offTime = video.offTime
        // If offTime has already passed, there is nothing to schedule.
        if (offTime != null && offTime.before(now)) {
            return
        }
        // A null hours value becomes 169, which falls outside 2..48, so no job starts.
        val hours = SportsVideoFormatter.getHoursLeftToView(video) ?: 169
        if (hours in 2..48) {
            expiringJob = scope.launch {
                // The delay is one hour when more than 25 hours remain, otherwise one minute. With
                // 30 h left it waits 3,600,000 ms, with 10 h left it waits 60,000 ms, and with 1 h
                // or 60 h left no job is started at all.
                delay(if (hours > 25) 3600000L else 60000L)
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) {
                        val buildMeta = SportsVideoFormatter.buildMetaSpannable(video)
                        metadataView?.text = buildMeta
                        metadataView?.visibility = if (buildMeta != null) View.VISIBLE else View.GONE

                    }
                }
            }
        }
    }

    /**
     * Redraws the tile 5 s after onTime when onTime lies in the future. For example, an onTime
     * 60,000 ms after now gives a delay of 65,000 ms. A past or null onTime schedules nothing.
     */
    fun scheduleOnTimeUpdate(
        video: BaseVideo,
        customState: TileCustomState? = null
    ) {
        videoUpdateJob?.cancel()
        val now = OnDemandApp.shared.getServerTime()
        val onTime = video.onTime
        if (onTime != null && onTime.after(now)) {
            val scheduleTime = video.onTime!!.time + 5000 - now.time
            scheduleVideoUpdate(scheduleTime, video, customState)
        }
    }

    /**
     * Shares videoUpdateJob with scheduleOnTimeUpdate, so only the latest request from either is
     * pending. A delay of 0 or less starts nothing. When it fires, sports and news videos are
     * redrawn through their setters with the given customState, and other video types are left as
     * they are.
     */
    fun scheduleVideoUpdate(
        delay: Long,
        video: BaseVideo,
        customState: TileCustomState?
    ) {
        videoUpdateJob?.cancel()
        if (delay > 0) {
            videoUpdateJob = scope.launch {
                delay(delay)
                if (isActive) {
                    mainScope.launch(Dispatchers.Main) {
                        when (video) {
                            is SportsVideo -> {
                                setSportsVideoDetails(video, customState)
                            }
                            is NewsVideo -> {
                                setNewsVideoDetails(video, customState)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a badge's text and background colour. If the badge equals any entry of allBadges it
     * is hidden instead; a null list behaves as an empty one.
     */
    fun setBadge(badge: Badge, allBadges: List<Badge>? = null) {
        allBadges.orEmpty().forEach { findBadge ->
            if (findBadge == badge) {
                badgeView?.text = ""
                badgeView?.visibility = View.GONE
                return
            }
        }

        // Set label if we have one.
        val label = badge.label
        if (label.isNullOrBlank()) {
            badgeView?.visibility = View.GONE
            badgeView?.text = ""
            return
        }

        // The text comes from displayLabel, even though the blank check above tested label.
        badgeView?.let { it.text = badge.displayLabel }

        val name = badge.name
        // The colour is chosen by name. NEW_EPISODE, NEW_SEASON and NOW get blue;
        // unavailable_online, matched ignoring case, gets grey; LIVE, NEXT and EXPIRING_EPISODE
        // get red; COMING_SOON, LIVE_COMING_UP and UPCOMING get teal. Any other name gets the dark
        // bordered background, and every name except unavailable_online must match exactly.
        val drawableRes = when {
            name == "NEW_EPISODE" ||
                name == "NEW_SEASON" ||
                name == "NOW" -> {
                R.drawable.badge_background_blue
            }
            "unavailable_online".equals(name, ignoreCase = true) -> {
                R.drawable.badge_background_grey
            }
            name == "LIVE" ||
                name == "NEXT" ||
                name == "EXPIRING_EPISODE" -> {
                R.drawable.badge_background_red
            }
            name == "COMING_SOON" ||
                name == "LIVE_COMING_UP" ||
                name == "UPCOMING" -> {
                R.drawable.badge_background_teal
            }
            else -> {
                R.drawable.badge_background_dark_with_border
            }
        }

        badgeView?.setBackgroundResource(drawableRes)

        // Otherwise visibility is left as it was. In bindItem, the image-load callback shows the
        // badge once it has text.
        if (placeholderShown) {
            // if the image failed to load, make sure that all badges are visible.
            badgeView?.visibility = View.VISIBLE
        }

    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Applies the focused or unfocused end state at once, with no animation. The badge and
     * duration offsets are 5 dp sideways and 2 dp down, the progress bar is scaled to 0.98 and
     * raised 3 dp, and the line limits match those in animateOverlay.
     */
    @Suppress("ComplexMethod")
    override fun setInitialFocusState(isFocused: Boolean) {
        super.setInitialFocusState(isFocused)
        val maxOffset = ViewUtils.dpToPx(context, 2f)
        val mediumOffset = ViewUtils.dpToPx(context, 5f)
        val translateX = if (isFocused) mediumOffset else 0f
        val translateY = if (isFocused) maxOffset else 0f

        badgeView?.apply {
            pivotX = measuredWidth.toFloat() / 2
            pivotY = measuredHeight.toFloat() / 2
            translationX = -translateX
            translationY = translateY
        }

        durationView?.apply {
            pivotX = measuredWidth.toFloat() / 2
            pivotY = measuredHeight.toFloat() / 2
            translationX = translateX
            translationY = translateY
        }

        progressBar?.apply {
            val translation = if (isFocused) -(ViewUtils.dpToPx(this.context, 3f)) else 0f
            val scale = if (isFocused) 0.98f else 1f
            pivotX = width.toFloat() / 2
            pivotY = height.toFloat()
            scaleX = scale
            translationY = translation
        }

        // If any of the three text views is missing, the offsets above stay applied but the line
        // limits are left untouched.
        val metadata = metadataView ?: return
        val title = titleView ?: return
        val subtitle = subtitleView ?: return

        if (isFocused) {
            subtitle.maxLines = 2
            title.maxLines = 3
            metadata.maxLines = 2
        } else {
            subtitle.maxLines = 1
            title.maxLines = 2
            metadata.maxLines = 1
        }
    }
}
