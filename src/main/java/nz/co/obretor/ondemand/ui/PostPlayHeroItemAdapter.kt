/*
 * Builds the post-play "up next" tile for one media item and, unless the viewer acts first, counts
 * down and then opens that item. On bind, the item's type picks how the image, title, metadata
 * line and progress bar are filled; items of any other type hide the whole tile. The countdown
 * starts only on the item's first bind and runs on a background coroutine. Each tick's text is
 * posted to the main thread, and the countdown ends either in `trackAndPlay(true)` or, if
 * cancelled through `cancelCountdown` or recycling, in `showUpNext`. `trackAndPlay` sends up to
 * two analytics events and then posts a navigation event on the default EventBus.
 */
package nz.co.obretor.ondemand.ui

import com.welveza.core4.extensions.isNotNullOrBlank
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import animation.VideoTextFormatter
import app.analytics.AnalyticsModuleBuilder
import app.analytics.setTextAndUpdateVisibility
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty
import com.github.chuross.recyclerviewadapters.ViewItem
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ComponentPresenter
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter

internal class PostPlayHeroItemAdapter(
    context: Context,
    viewType: String?,
    private val mediaItem: BaseMediaItem,
    private val module: Module,
    private val currentScreen: NavigateEvent.Screen,
    private val autoPlayEnabled: Boolean = true
) : ViewItem(context, R.layout.view_tv_play_next_tile) {

    /**
     * Reads the countdown length from the toggle property, defaulting to "10". A value that does
     * not parse as an integer, such as "abc", also gives 10. "0" or a negative value skips the
     * loop, so autoplay fires at once.
     */
    private val autoplaySeconds: Int by lazy {
        FeatureToggles.ClipsPlayerBelt.lookupProperty("countdownValue", "10").toIntOrNull() ?: 10
    }
    /**
     * Runs the timing loop off the main thread; nothing here cancels the scope, only the job held
     * in `countdownJob`.
     */
    private val backgroundScope = CoroutineScope(Dispatchers.Default)
    /**
     * Every view update from the countdown goes through this scope, because views may only be
     * touched on the main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    private var rootLayout: ConstraintLayout? = null
    private var titleView: androidx.appcompat.widget.AppCompatTextView? = null
    private var upNextLabel: androidx.appcompat.widget.AppCompatTextView? = null
    private var upNextCountView: androidx.appcompat.widget.AppCompatTextView? = null
    private var metadataView: androidx.appcompat.widget.AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    var tileImageContainer: CardView? = null
    private var imageView: AppCompatImageView? = null
    private var selectionBorder: android.view.View? = null
    var countdownJob: Job? = null
    /**
     * Kept on the item, not the holder, so a rebind after recycling does not restart a countdown
     * that was already cancelled.
     */
    var countdownStarted = false
    private var focusAnimator: AnimatorSet? = null
    /**
     * Set by each bind branch and read by the progress bar code that follows it.
     */
    private var percentWatched = 0

    override fun getAdapterId(): Int = 19

    /**
     * Called from both create and bind, because the holder given to bind may not be the one this
     * item created, and the fields must point at its views.
     */
    private fun bindViews(holder: RecyclerView.ViewHolder) {
        upNextLabel = holder.itemView.findViewById(R.id.post_play_label_next)
        upNextCountView = holder.itemView.findViewById(R.id.post_play_label_next_count)
        rootLayout = holder.itemView.findViewById(R.id.post_play_root)
        titleView = holder.itemView.findViewById(R.id.post_play_title)
        metadataView = holder.itemView.findViewById(R.id.post_play_metadata)
        holder.itemView.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.post_play_rating)
        progressBar = holder.itemView.findViewById(R.id.post_play_progress_bar)
        imageView = holder.itemView.findViewById(R.id.post_play_image)
        selectionBorder = holder.itemView.findViewById(R.id.post_play_selection_border)
        tileImageContainer = holder.itemView.findViewById(R.id.post_play_tile_image_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        bindViews(holder)
        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder,position)
        bindViews(holder)

        // `ShowVideo` uses its parent show, and `Show` uses its watch action video, which may be
        // null; both paths go through `bindShowMetadata`.
        when (val item = mediaItem) {
            is SportsVideo -> {
                val images = item.images
                // Prefers a "cover" image and falls back to a "tile" image. With neither, the URL
                // is null.
                val imageUrl = images?.firstOrNull { it.type == "cover" }?.src
                    ?: images?.firstOrNull { it.type == "tile" }?.src
                imageView?.let { it.load(imageUrl, false) }

                val isLive = item.isLive()
                val isUpcoming = SportsVideoFormatter.isUpcoming(item)

                titleView?.maxLines = 2
                titleView?.setTextAndUpdateVisibility(SportsVideoFormatter.getDisplayTitle(item))

                // Thresholds: 95 or more shows "watch again", 1 to 94 shows "resume watching", and
                // 0 (also used when the formatter gives null) shows the status text. For example,
                // 40 gives "resume watching".
                percentWatched = SportsVideoFormatter.getWatchedPercent(item) ?: 0
                when {
                    percentWatched >= 95 -> metadataView?.setText(R.string.post_play_watch_again)
                    percentWatched > 0 -> metadataView?.setText(R.string.post_play_resume_watching)
                    else -> metadataView?.text = SportsVideoFormatter.buildStatusSpannable(item)
                }
                // Hides the line when it is empty or blank, so an item with no status takes no
                // space.
                metadataView?.let { tv ->
                    tv.visibility = if ((tv.text?.toString()).isNotNullOrBlank()) View.VISIBLE else View.GONE
                }

                progressBar?.let { pb ->
                    val state = if (isLive || isUpcoming) R.drawable.bg_live_progress else R.drawable.bg_watched_progress
                    pb.progressDrawable = ContextCompat.getDrawable(pb.context, state)
                    pb.progress = percentWatched
                    pb.visibility = if (percentWatched > 0) View.VISIBLE else View.GONE
                }
            }
            is NewsVideo -> {
                val images = item.images
                val imageUrl = images?.firstOrNull { it.type == "cover" }?.src
                    ?: images?.firstOrNull { it.type == "tile" }?.src
                imageView?.let { it.load(imageUrl, false) }

                val isLive = item.isLive()
                val isUpcoming = VideoTextFormatter.isUpcoming(item)

                titleView?.maxLines = 3
                // Falls back to the module title, then to an empty string, which
                // `setTextAndUpdateVisibility` receives instead of null.
                titleView?.setTextAndUpdateVisibility(item.title ?: module.title ?: "")

                percentWatched = VideoTextFormatter.getWatchedPercent(item) ?: 0
                when {
                    percentWatched >= 95 -> metadataView?.setText(R.string.post_play_watch_again)
                    percentWatched > 0 -> metadataView?.setText(R.string.post_play_resume_watching)
                    else -> metadataView?.text = VideoTextFormatter.buildNewsSubtitle(item)
                }
                metadataView?.let { tv ->
                    tv.visibility = if ((tv.text?.toString()).isNotNullOrBlank()) View.VISIBLE else View.GONE
                }

                progressBar?.let { pb ->
                    val state = if (isLive || isUpcoming) R.drawable.bg_live_progress else R.drawable.bg_watched_progress
                    pb.progressDrawable = ContextCompat.getDrawable(pb.context, state)
                    pb.progress = percentWatched
                    pb.visibility = if (percentWatched > 0) View.VISIBLE else View.GONE
                }
            }
            is ShowVideo -> bindShowMetadata(item, item.show)
            is Show -> bindShowMetadata(item.getWatchActionVideo(), item)
            else -> rootLayout?.visibility = View.GONE
        }

        // Focus only handles visual effects
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> animateFocus(hasFocus) }

        // Only the tile image container responds to clicks
        tileImageContainer?.setOnFocusChangeListener { _, hasFocus -> animateFocus(hasFocus) }
        // Only a manual click reaches here, so it is reported as a followed link, not an autoplay.
        tileImageContainer?.setOnClickListener { trackAndPlay(false) }

        // Countdown starts only on the first bind
        if (!countdownStarted) {
            countdownStarted = true
            if (autoPlayEnabled) {
                upNextLabel?.setText(R.string.post_play_next_in)
                upNextCountView?.text = autoplaySeconds.toString()
                upNextCountView?.visibility = View.VISIBLE
                // With a length of 10, the count starts at 10, and the loop posts 10 down to 1 at
                // one-second intervals. After about ten seconds, if the job is still active, the
                // item plays.
                countdownJob = backgroundScope.launch {
                    var secondsRemaining = autoplaySeconds
                    while (secondsRemaining > 0 && isActive) {
                        val current = secondsRemaining
                        // Copied into a val so the posted lambda shows this tick's number and not
                        // a value decremented before it runs.
                        mainScope.launch { upNextCountView?.text = current.toString() }
                        try { delay(1000) } catch (e: CancellationException) { }
                        secondsRemaining--
                    }
                    // A cancel during delay is caught there, so the loop check sees it and the
                    // "up next" fallback runs whenever the countdown is cancelled before it ends.
                    if (isActive) mainScope.launch { trackAndPlay(true) }
                    else mainScope.launch { showUpNext() }
                }
            } else {
                // With autoplay off, the label switches straight to "up next" and no count is
                // shown.
                showUpNext()
            }
        }

        // Re-applies the focus visuals for the current state, so a rebound view does not keep the
        // scale, border or bar offset left from before.
        val hasFocus = tileImageContainer?.hasFocus() == true || holder.itemView.hasFocus()
        animateFocus(hasFocus)
    }

    /**
     * Cancelling the job sends it down its fallback path, so the label returns to "up next".
     * Because `countdownStarted` stays true, the countdown does not start again.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        focusAnimator?.cancel()
        countdownJob?.cancel()
        super.onViewRecycled(holder)
    }

    @SuppressLint("SetTextI18n")
    fun showUpNext() {
        upNextCountView?.visibility = View.GONE
        upNextCountView?.text = ""
        upNextLabel?.setText(R.string.post_play_up_next)
    }

    /**
     * Lets outside code stop the countdown the same way recycling does. The job's fallback then
     * shows the "up next" label.
     */
    fun cancelCountdown() {
        focusAnimator?.cancel()
        countdownJob?.cancel()
    }

    /**
     * A hero tile module's title wins over the show's and the video's. The cover image comes from
     * the video first, then from the show.
     */
    private fun bindShowMetadata(video: ShowVideo?, showFromParent: Show?) {
        val urlMaker = video?.coverImage?.src ?: showFromParent?.coverImage?.src
        imageView?.let { it.load(urlMaker, false) }

        val heroTile = module as? HeroTile
        titleView?.setTextAndUpdateVisibility(heroTile?.title ?: showFromParent?.title ?: video?.title ?: "")

        // Only picks the metadata text. The progress bar is always hidden for shows.
        percentWatched = video?.percentWatched ?: 0
        when {
            percentWatched >= 95 -> metadataView?.setText(R.string.post_play_watch_again)
            percentWatched > 0 -> metadataView?.setText(R.string.post_play_resume_watching)
            else -> metadataView?.text = VideoTextFormatter.buildShowSubtitle(video)
        }
        metadataView?.let { tv ->
            tv.visibility = if (!(tv.text?.toString()).isNotNullOrBlank()) View.GONE else View.VISIBLE
        }
        progressBar?.visibility = View.GONE
    }

    /**
     * Builds a fresh set on each call, animating from the current values to the target ones in 150
     * ms. When focused, the image grows to 103.5%, the border fades in, and the bar rises 3 dp and
     * narrows to 98%.
     */
    fun animateFocus(hasFocus: Boolean) {
        val animSet = AnimatorSet()
        val animators = mutableListOf<Animator>()

        tileImageContainer?.let { container ->
            val scale = if (hasFocus) 1.035f else 1f
            // The pivot is set from the current size, so the scale grows from the centre and not
            // from the top-left corner.
            container.pivotX = container.width / 2f
            container.pivotY = container.height / 2f
            animators.add(ObjectAnimator.ofFloat(container, View.SCALE_X, scale))
            animators.add(ObjectAnimator.ofFloat(container, View.SCALE_Y, scale))
        }

        selectionBorder?.let { border ->
            val alpha = if (hasFocus) 1f else 0f
            animators.add(ObjectAnimator.ofFloat(border, View.ALPHA, alpha))
        }

        progressBar?.let { bar ->
            val translationY = if (hasFocus) -ViewUtils.dpToPx(bar.context, 3f) else 0f
            val scaleX = if (hasFocus) 0.98f else 1f
            bar.pivotX = bar.width / 2f
            // A pivot on the bottom edge keeps the horizontal narrowing centred on the bar's
            // baseline.
            bar.pivotY = bar.height.toFloat()
            animators.add(ObjectAnimator.ofFloat(bar, View.SCALE_X, scaleX))
            animators.add(ObjectAnimator.ofFloat(bar, View.TRANSLATION_Y, translationY))
        }

        if (animators.isNotEmpty()) {
            animSet.playTogether(animators)
            animSet.interpolator = DecelerateInterpolator()
            animSet.duration = 150
            animSet.start()
        }
        // Kept even when empty or not started, so `cancelCountdown` and recycling can stop the
        // latest set.
        focusAnimator = animSet
    }

    private fun trackAndPlay(isAutoplay: Boolean) {
        // Only autoplay advances the shared slot counter; manual clicks leave it unchanged.
        if (isAutoplay) AnalyticsModuleBuilder.slotIndex++

        val contentLink = module.items.firstOrNull() as ContentLink?
        if (contentLink != null) {
            val analyticsModel = contentLink.analytics
            val analyticsModelV2 = contentLink.analyticsV2
            val presenter: ComponentPresenter = ModulePresenter(module, null)
            // The same event type drives both the v1 and v2 bundles, picking each bundle and its
            // presenter properties.
            val event = if (isAutoplay) AnalyticsEvent.VIDEO_AUTO_PLAY else AnalyticsEvent.FOLLOW_LINK

            analyticsModel?.let { model ->
                val eventBundle = SegmentAnalyticsBundle.findEventBundle(event, model)
                eventBundle?.properties?.putAll(presenter.bundleSegmentAnalyticsProperties(event))
                // Position values are overwritten with "1" only when the key is already present;
                // missing keys are not added.
                if (eventBundle?.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v1) == true) eventBundle.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")
                if (eventBundle?.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v1) == true) eventBundle.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, "1")
                eventBundle?.let {
                    Segment.shared.track(CommonGlobal.application.context(), it)
                }
            }

            analyticsModelV2?.let { model ->
                val eventBundle = SegmentAnalyticsBundle.findEventBundle(event, model, true)
                eventBundle?.properties?.putAll(presenter.bundleSegmentAnalyticsPropertiesV2(event))
                if (eventBundle?.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v2) == true) eventBundle.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")
                if (eventBundle?.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v2) == true) eventBundle.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, "1")
                // Autoplay events drop these context keys before sending, including the position
                // keys that were just set to "1".
                if (isAutoplay) {
                    listOf(
                        AnalyticsProperty.CATEGORY_NAME.v2, AnalyticsProperty.SIMULCAST_NAME.v2,
                        AnalyticsProperty.SLOT_NAME.v2, AnalyticsProperty.PAGE_TYPE.v2,
                        AnalyticsProperty.LAYOUT_TYPE.v2, AnalyticsProperty.MODULE_NAME.v2,
                        AnalyticsProperty.MODULE_POSITION.v2, AnalyticsProperty.ITEM_POSITION.v2,
                        AnalyticsProperty.CONTROL_GROUP.v2
                    ).forEach { eventBundle?.properties?.remove(it) }
                }
                eventBundle?.let {
                    Segment.shared.track(CommonGlobal.application.context(), it, true)
                }
            }
        }

        // Sports and news videos use their own push events. A show opens its watch action video
        // when it has one, and otherwise the show itself. Other types, including `ShowVideo`, use
        // the generic push.
        val item = mediaItem
        val screen = currentScreen
        when (item) {
            is SportsVideo -> EventBus.getDefault().post(NavigateEvent.pushSportVideo(item, screen))
            is NewsVideo -> EventBus.getDefault().post(NavigateEvent.pushNewsVideo(item, screen))
            is Show -> {
                val watchActionVideo = item.getWatchActionVideo()
                if (watchActionVideo != null) {
                    EventBus.getDefault().post(NavigateEvent.push(watchActionVideo, screen))
                } else {
                    EventBus.getDefault().post(NavigateEvent.push(item, screen))
                }
            }
            else -> EventBus.getDefault().post(NavigateEvent.push(item, screen))
        }
    }
}
