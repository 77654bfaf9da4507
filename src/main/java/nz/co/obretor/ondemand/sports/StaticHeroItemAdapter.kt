/*
 * Fills a TV sports hero tile in a RecyclerView row from one media item: a sports video, a news
 * video, a show video or a show. Any other item type hides the root layout. Both
 * onCreateViewHolder and onBindViewHolder call bindViews, which caches the row's views in nullable
 * fields, and every later write goes through those fields. onBindViewHolder branches on the item's
 * type to set the texts, background image, badge and watch button label, handing show items to
 * bindVideo. For live items, updateProgressBar runs a coroutine loop that works out the progress
 * on a background dispatcher, posts it to the main thread and reschedules itself, until
 * onViewRecycled or a rebind cancels it.
 */
package nz.co.obretor.ondemand.sports

import com.welveza.core4.extensions.isNotNullOrBlank
import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.analytics.setTextAndUpdateVisibility

import com.github.chuross.recyclerviewadapters.ViewItem

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import animation.VideoTextFormatter

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R

import draranex.SportsVideoFormatter

@Suppress("unused")
class StaticHeroItemAdapter(
    context: Context,
    private val module: Module,
    private val slotPresenter: SlotPresenter,
    private val mediaItem: BaseMediaItem,
    private val currentScreen: NavigateEvent.Screen
) : ViewItem(context, R.layout.view_tv_sports_hero) {

    /**
     * Every instance reports this same fixed id, whatever item it shows.
     */
    override fun getAdapterId(): Int = 19

    /**
     * The view fields stay null until bindViews runs, and each write uses ?., so calls made before
     * binding do nothing. Each bind reassigns them, so they always point at the views of the
     * holder bound last.
     */
    private var rootLayout: ConstraintLayout? = null
    private var backgroundImage: AppCompatImageView? = null
    private var topBadge: AppCompatTextView? = null
    private var titleView: AppCompatTextView? = null
    private var subtitleView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var descriptionView: AppCompatTextView? = null
    private var warningView: AppCompatTextView? = null
    private var metadataView: AppCompatTextView? = null
    /**
     * The two buttons are public; bindViews sets them the same way as the private views.
     */
    var watchButton: AppCompatButton? = null
    var watchLiveButton: AppCompatButton? = null

    /**
     * Holds the current progress loop. updateProgressBar cancels it before starting a new one, so
     * callers compare the reference before and after the call to learn whether a loop was
     * launched.
     */
    private var progressJob: Job? = null
    /**
     * Progress is worked out on the Default dispatcher, and every view write from the loop is
     * posted to Dispatchers.Main.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The blank check is on label, but the text shown is displayLabel. The background is picked by
     * name: "LIVE", "NEXT" and "EXPIRING_EPISODE" get red, the three upcoming names get teal,
     * "unavailable_online" in any case gets grey, and "NEW_EPISODE" or any unknown name gets the
     * dark bordered style.
     */
    private fun setBadge(badge: Badge) {

        // Clearing the text as well as hiding the view keeps no stale label on a recycled row.
        if (badge.label.isNullOrBlank()) {
            topBadge?.visibility = View.GONE
            topBadge?.text = ""
            return
        }

        topBadge?.text = badge.displayLabel

        val badgeBg = when (badge.name) {
            "NEW_EPISODE" -> R.drawable.badge_background_dark_with_border
            else -> if ("unavailable_online".equals(badge.name, ignoreCase = true)) {
                R.drawable.badge_background_grey
            } else if (badge.name == "LIVE" || badge.name == "NEXT" || badge.name == "EXPIRING_EPISODE") {
                R.drawable.badge_background_red
            } else if (badge.name == "COMING_SOON" || badge.name == "LIVE_COMING_UP" || badge.name == "UPCOMING") {
                R.drawable.badge_background_teal
            } else {
                R.drawable.badge_background_dark_with_border
            }
        }

        topBadge?.setBackgroundResource(badgeBg)
        topBadge?.visibility = View.VISIBLE
    }

    /**
     * Passes the one string as both Badge constructor arguments, so the sports branch can set a
     * badge from a single word.
     */
    fun setBadge(badgeType: String) {
        setBadge(Badge(badgeType, badgeType))
    }

    /**
     * A missing id yields null, and every later ?. write then skips that view.
     */
    private fun bindViews(viewHolder: RecyclerView.ViewHolder) {
        rootLayout = viewHolder.itemView.findViewById(R.id.home_hero_root)
        backgroundImage = viewHolder.itemView.findViewById(R.id.sports_hero_background)
        topBadge = viewHolder.itemView.findViewById(R.id.sports_hero_top_badge)
        titleView = viewHolder.itemView.findViewById(R.id.sports_hero_title)
        warningView = viewHolder.itemView.findViewById(R.id.sports_hero_warning)
        subtitleView = viewHolder.itemView.findViewById(R.id.sports_hero_subtitle)
        progressBar = viewHolder.itemView.findViewById(R.id.sports_hero_progress_bar)
        descriptionView = viewHolder.itemView.findViewById(R.id.sports_hero_description)
        metadataView = viewHolder.itemView.findViewById(R.id.sports_hero_metadata)
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.sports_hero_rating)
        watchButton = viewHolder.itemView.findViewById(R.id.sports_hero_watch)
        watchLiveButton = viewHolder.itemView.findViewById(R.id.sports_hero_watch_live)
    }

    /**
     * Builds the tile for show items. A Show passes its watch-action video, which may be null, so
     * each field falls back to the show or the hero module. Example title order: hero module
     * title, then show title, then video title, then an empty string.
     */
    private fun bindVideo(video: ShowVideo?, show: Show?) {
        val publisherMetadata = video?.publisherMetadata
        // isEpisode is false whenever the video or its publisherMetadata is null. Otherwise it is
        // true only when the metadata is not recurring.
        val isEpisode = video != null && publisherMetadata != null && !publisherMetadata.recurring
        val heroModel = module as? HeroTile

        // A warning costs one line from both the title and the description: 2 and 3 lines with a
        // warning, 3 and 4 without.
        if (video?.warning?.isNotBlank() == true) {
            titleView?.maxLines = 2
            warningView?.setTextAndUpdateVisibility(video?.warning)
            descriptionView?.maxLines = 3
        } else {
            titleView?.maxLines = 3
            warningView?.visibility = View.GONE
            descriptionView?.maxLines = 4
        }

        titleView?.setTextAndUpdateVisibility(heroModel?.title ?: show?.title ?: video?.title ?: "")

        // Episodes of an "Event" show, or with an "event" video type (either case), hide the
        // subtitle. Every other item shows primaryLabel, or the hero subtitle when that is null.
        if (isEpisode) {
            if (show?.showType?.equals("Event", true) != true && video?.videoType?.equals("event", true) != true) {
                subtitleView?.setTextAndUpdateVisibility(video?.primaryLabel() ?: heroModel?.subTitle)
            } else {
                subtitleView?.visibility = View.GONE
            }
        } else {
            subtitleView?.setTextAndUpdateVisibility(video?.primaryLabel() ?: heroModel?.subTitle)
        }

        // The hero description is used when the synopsis is null or blank.
        descriptionView?.setTextAndUpdateVisibility(
            if (video?.synopsis.isNullOrBlank()) heroModel?.desc else video?.synopsis
        )

        val subtitle = VideoTextFormatter.buildShowSubtitle(video)
        metadataView?.text = subtitle
        metadataView?.visibility = if (subtitle.isNotNullOrBlank()) VISIBLE else GONE

        val isLive = video?.isLive == true
        val isDvr = video?.isDVR == true
        // Coming up means not DVR and either flagged so or with a pre-promotion start still ahead
        // of the device clock (Date()), not the server time.
        val isComingUp = isDvr.not() && (video?.isComingUp == true || video?.getPrePromotionStartTime()?.after(Date()) == true)

        val image = video?.coverImage?.src ?: show?.coverImage?.src
        backgroundImage?.load(image)

        val watchStrRes: Int
        // Badge order: hero module badge, then the video's badge, then an empty Badge.
        var badge = heroModel?.badge ?: video?.badge ?: Badge()
        var startsProgress = false

        // Only a live, non-DVR, not-coming-up, non-episode item gets a progress loop. Every other
        // case cancels the loop, hides the bar and picks the label: play episode for an episode,
        // watch now for another video, more info when there is no video.
        if (!isLive || isDvr || isComingUp || isEpisode) {
            progressJob?.cancel()
            progressBar?.visibility = GONE
            watchStrRes = when {
                video != null && isEpisode -> R.string.show_play_episode
                video != null -> R.string.hero_watch_now
                else -> R.string.hero_more_info
            }
        } else {
            val previousJob = progressJob
            updateProgressBar()
            // If updateProgressBar starts no loop, progressJob still holds the cancelled previous
            // job, so the identity check is false.
            startsProgress = progressJob !== previousJob
            watchStrRes = R.string.hero_more_info
        }

        // A recorded (DVR) video never keeps a live badge
        if (isDvr && (badge.name == "LIVE" || badge.label?.equals("live", true) == true)) {
            badge = Badge()
        }

        // This checks the raw isComingUp flag, not the computed isComingUp above, so a future
        // pre-promotion start alone adds no badge here.
        if (video?.isComingUp == true && badge.label.isNullOrBlank()) {
            badge = Badge("UPCOMING", "LIVE_COMING_UP")
        }

        setBadge(badge)

        // The LIVE badge replaces the one just set only when a loop was started and no other badge
        // has a label.
        if (startsProgress && badge.label.isNullOrBlank()) {
            setBadge(Badge("LIVE", "LIVE"))
        }

        // Button label order: hero watch-action label in upper case, then the show's watch-action
        // label in upper case, then the string resource chosen above.
        val heroActionLabel = heroModel?.watchAction?.label?.uppercase()
        watchButton?.text = when {
            heroActionLabel.isNullOrBlank().not() -> heroActionLabel
            show?.watchAction?.label != null -> show.watchAction?.label?.uppercase()
            else -> OnDemandApp.shared.resources.getString(watchStrRes)
        }
        watchLiveButton?.visibility = View.GONE
    }

    /**
     * Sends FOLLOW_LINK events on two independent paths, one for each bundle list. A null list
     * skips its path. Each path merges the module presenter's properties into the found bundle and
     * then tracks it. The second path uses the v2 property keys and passes true to both
     * findEventBundle and track.
     */
    fun trackAnalytics(container: List<SegmentAnalyticsBundle>?, listMod: List<SegmentAnalyticsBundle>?) {
        val modulePresenter = ModulePresenter(module, slotPresenter)

        container?.let {
            val analyticsProperties = SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, it)
            analyticsProperties?.let { analyticProps ->
                analyticProps.properties?.putAll(modulePresenter.bundleSegmentAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK))

                // Positions are overwritten only when the key is already present, never added. The
                // item position is always "1", and the module position comes from the presenter.
                if (analyticProps.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v1) == true) {
                    analyticProps.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, 1.toString())
                }

                if (analyticProps.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v1) == true) {
                    analyticProps.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, modulePresenter.modulePosition.toString())
                }

                Segment.shared.track(CommonGlobal.application.context(), analyticProps)
            }
        }

        listMod?.let {
            val analyticsProperties = SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, it, true)
            analyticsProperties?.let { analyticProps ->
                analyticProps.properties?.putAll(modulePresenter.bundleSegmentAnalyticsPropertiesV2(AnalyticsEvent.FOLLOW_LINK))

                if (analyticProps.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v2) == true) {
                    analyticProps.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, 1.toString())
                }

                if (analyticProps.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v2) == true) {
                    analyticProps.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, modulePresenter.modulePosition.toString())
                }

                Segment.shared.track(CommonGlobal.application.context(), analyticProps, true)
            }
        }
    }

    /**
     * Holds two loops. One is for BaseVideo items and uses coverage start and end times. The other
     * is for a ShowVideo, or a Show's watch-action video, and uses the airing start and duration.
     * Items matching neither end with the bar hidden. Each pass cancels the previous job first, so
     * only one loop runs.
     */
    private fun updateProgressBar() {
        progressJob?.cancel()

        (mediaItem as? BaseVideo)?.let { baseVideo ->
            progressJob = scope.launch {
                val progress = SportsVideoFormatter.getCoverageProgress(baseVideo)
                GlobalScope.launch(Dispatchers.Main) {
                    // A null progress still shows the bar, at 0.
                    progressBar?.progress = progress ?: 0
                    progressBar?.visibility = VISIBLE
                }
                // The loop stops once progress is unknown or complete, or when coverage has no
                // start or has not started by server time.
                if (progress == null || progress == 100) return@launch
                val now = OnDemandApp.shared.getServerTime()
                val start = baseVideo.media?.coverageStartTime ?: return@launch
                if (start.after(now)) return@launch
                // The wait is one hundredth of the coverage length, at least 30 seconds, so the
                // bar refreshes about once per percent. Example: 2 hours = 7,200,000 ms / 100 =
                // 72,000 ms, while 30 minutes gives 18,000 ms, raised to 30,000.
                val duration = baseVideo.media?.coverageEndTime?.let { end ->
                    baseVideo.media?.coverageStartTime?.let { start ->
                        maxOf(30_000L, (end.time - start.time) / 100)
                    } ?: 30_000L
                } ?: 30_000L
                delay(duration)
                // A cancelled job does not reschedule.
                if (isActive) {
                    // The next pass runs from the main thread and replaces progressJob with a
                    // fresh job.
                    GlobalScope.launch(Dispatchers.Main) { updateProgressBar() }
                }
            }
            return
        }

        val video = mediaItem as? ShowVideo ?: (mediaItem as? Show)?.getWatchActionVideo()
        // DVR videos, and videos whose pre-promotion start is missing or still ahead by device
        // time, start no loop and fall through to hide the bar.
        if (video != null && video.isDVR.not()) {
            val now = Date().time
            if (video.getPrePromotionStartTime() != null && video.getPrePromotionStartTime()!!.time < now) {
                progressJob = scope.launch {
                    // Percentage of the airing time already elapsed, capped at 100
                    val progress: Int? = if (video.isExpired) {
                        // An expired video counts as fully elapsed, so the loop shows 100 and
                        // ends.
                        100
                    } else {
                        val serverNow = OnDemandApp.shared.getServerTime().time
                        val airingStart = video.getPrePromotionStartTime()
                        if (airingStart != null && serverNow >= airingStart.time) {
                            val durationInSeconds = video.durationInSeconds
                            // A durationInSeconds of 0 falls back to offTime minus the start. A
                            // missing offTime makes the progress null.
                            val totalMillis = if (durationInSeconds == 0) {
                                video.offTime?.let { offTime -> offTime.time - airingStart.time }
                            } else {
                                durationInSeconds * 1000L
                            }
                            totalMillis?.let { total ->
                                val percent = (serverNow - airingStart.time) * 100 / total
                                if (percent < 0L) 0 else minOf(100, percent.toInt())
                            }
                        } else {
                            null
                        }
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        progressBar?.progress = progress ?: 0
                        progressBar?.visibility = VISIBLE
                    }
                    if (progress == null || progress == 100) return@launch
                    val now = OnDemandApp.shared.getServerTime()
                    val start = video.getPrePromotionStartTime() ?: return@launch
                    if (start.after(now)) return@launch
                    // A zero or missing duration waits 30 seconds. Otherwise it waits one
                    // hundredth of the duration, at least 30 seconds: 5,400 s gives 54,000 ms.
                    val duration = video.duration?.toSeconds() ?: 0
                    val delayTime = if (duration != 0) kotlin.math.max(30_000L, (duration * 1000L) / 100) else 30_000L
                    delay(delayTime)
                    if (isActive) {
                        GlobalScope.launch(Dispatchers.Main) { updateProgressBar() }
                    }
                }
                return
            }
        }

        // Reached when no loop was launched.
        progressBar?.visibility = View.GONE
    }

    /**
     * The views are rebound on every bind, and the branch is chosen by the runtime type of
     * mediaItem.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        bindViews(viewHolder)

        when (val video = mediaItem) {
            is SportsVideo -> {
                // For sports the title is always limited to 2 lines, and the warning only shortens
                // the description.
                titleView?.maxLines = 2
                titleView?.setTextAndUpdateVisibility(SportsVideoFormatter.getDisplayTitle(video))
                subtitleView?.setTextAndUpdateVisibility(SportsVideoFormatter.buildCompetitionTitle(video))
                descriptionView?.setTextAndUpdateVisibility(video.description)

                if (video.warning?.isNotBlank() == true) {
                    warningView?.setTextAndUpdateVisibility(video.warning)
                    descriptionView?.maxLines = 3
                } else {
                    warningView?.visibility = View.GONE
                    descriptionView?.maxLines = 4
                }

                // The flags are checked in order (live, upcoming, replay, highlights, extra), and
                // the first true one decides the badge and button. Example: the videoType
                // "Highlights" contains "highlight" in any case, so it gets the HIGHLIGHTS badge
                // unless the video is live or upcoming.
                val isLive = video.isLive()
                val isUpcoming = SportsVideoFormatter.isUpcoming(video)
                val isReplay = video.videoType?.equals("replay", true) == true
                val isHighlights = video.videoType?.contains("highlight", true) == true
                val isExtra = video.videoType?.contains("extra", true) == true

                // Uses the first "cover" image, then the first "tile" image, else loads null.
                backgroundImage?.load(video.images?.firstOrNull { it.type == "cover" }?.src ?: video.images?.firstOrNull { it.type == "tile" }?.src)

                when {
                    isLive -> {
                        progressJob?.cancel()
                        setBadge("LIVE")
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.hero_watch_now)
                        // Starts the live refresh loop. The bar is shown below at once, before the
                        // first computed progress arrives.
                        updateProgressBar()
                    }
                    isUpcoming -> {
                        setBadge("UPCOMING")
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.hero_more_info)
                    }
                    isReplay -> {
                        setBadge("REPLAY")
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_replay)
                    }
                    isHighlights -> {
                        setBadge("HIGHLIGHTS")
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.sports_watch_highlights)
                    }
                    isExtra -> {
                        setBadge("EXTRA")
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.hero_watch_now)
                    }
                    else -> {
                        topBadge?.visibility = View.GONE
                        watchButton?.text = OnDemandApp.shared.resources.getString(R.string.hero_watch_now)
                    }
                }

                val status = SportsVideoFormatter.buildStatusSpannable(video)
                metadataView?.text = status
                // The metadata is hidden only when the status is null; an empty spannable stays
                // visible.
                metadataView?.visibility = if (status != null) VISIBLE else GONE

                progressBar?.visibility = if (isLive) VISIBLE else GONE
                watchLiveButton?.visibility = GONE
            }
            is NewsVideo -> {
                // News tiles fall back to the module title and always hide the subtitle.
                titleView?.maxLines = 3
                titleView?.setTextAndUpdateVisibility(video.title ?: module.title ?: "")
                subtitleView?.visibility = GONE
                descriptionView?.setTextAndUpdateVisibility(
                    if (video.description.isNullOrBlank()) (module as? HeroTile)?.desc else video.description
                )

                if (video.warning?.isNotBlank() == true) {
                    warningView?.setTextAndUpdateVisibility(video.warning)
                    descriptionView?.maxLines = 3
                } else {
                    warningView?.visibility = View.GONE
                    descriptionView?.maxLines = 4
                }

                val newsSubtitle = VideoTextFormatter.buildNewsSubtitle(video)
                metadataView?.text = newsSubtitle
                metadataView?.visibility = if (newsSubtitle.isNotNullOrBlank()) VISIBLE else GONE

                val isLive = video.isLive()
                backgroundImage?.load(video.images?.firstOrNull { it.type == "cover" }?.src
                    ?: video.images?.firstOrNull { it.type == "tile" }?.src)

                val heroModel = module as? HeroTile
                var badge = heroModel?.badge ?: Badge()
                var startsProgress = false
                if (isLive) {
                    // Same identity check as in bindVideo, to tell whether a loop was launched.
                    val previousJob = progressJob
                    updateProgressBar()
                    startsProgress = progressJob !== previousJob
                } else {
                    // When the hero gives no badge label and the type is BRIEFING in any case, a
                    // badge is built from the type, with underscores turned into spaces.
                    if (badge.label.isNullOrEmpty() && video.videoType?.uppercase() == "BRIEFING") {
                        val type = video.videoType!!.uppercase()
                        badge = Badge(type.replace("_", " "), type)
                    }
                    progressJob?.cancel()
                    progressBar?.visibility = GONE
                }

                // An upcoming news video gets the upcoming badge only when no other label is set.
                if (VideoTextFormatter.isUpcoming(video) && badge.label.isNullOrBlank()) {
                    badge = Badge("UPCOMING", "LIVE_COMING_UP")
                }

                setBadge(badge)
                if (startsProgress && badge.label.isNullOrBlank()) {
                    setBadge(Badge("LIVE", "LIVE"))
                }

                val label = heroModel?.watchAction?.label?.uppercase()
                // The hero label is used in upper case, or the watch-now string when it is null or
                // blank.
                watchButton?.text = if (label.isNullOrBlank()) OnDemandApp.shared.resources.getString(R.string.hero_watch_now) else label
                watchLiveButton?.visibility = GONE
            }
            is ShowVideo -> bindVideo(video, video.show)
            is Show -> bindVideo(video.getWatchActionVideo(), video)
            else -> rootLayout?.visibility = View.GONE
        }

        viewHolder.itemView.setOnFocusChangeListener { _, hasFocus -> }

        // Watch opens the hero's item from this screen; watch live opens its live stream.
        watchButton?.apply {
            setOnFocusChangeListener { _, hasFocus -> }
            // The listener is set again on every bind, and it captures this adapter's mediaItem
            // and currentScreen.
            setOnClickListener { OnDemandApp.shared.bus.post(NavigateEvent.push(mediaItem, currentScreen)) }
        }

        watchLiveButton?.apply {
            setOnFocusChangeListener { _, hasFocus -> }
            // When pushWatchLiveFromLive returns null, nothing is posted.
            setOnClickListener { NavigateEvent.pushWatchLiveFromLive(mediaItem, currentScreen)?.let { OnDemandApp.shared.bus.post(it) } }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Caches the views as soon as the holder exists, so the fields are set before the first
        // bind.
        bindViews(holder)
        return holder
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        // Stops the loop for the detached row. Updates already posted to the main thread are not
        // tied to this job and may still run.
        progressJob?.cancel()
    }
}
