/*
 * Shows a TV home-screen hero panel that fills one of two view sets from the inflated layout:
 * general hero text (title, description, a metadata row with badge, subtitle and rating, and
 * moods) or a sports set whose views are nullable and reached only through safe calls. Each bind
 * method fills its own set and then hides the other with hideSportsViews or hideHeroText, so one
 * bind call sets up the whole panel for an item. For live news and sports videos,
 * updateProgressBar runs a coroutine loop that refreshes the sports progress bar from coverage
 * times. Detaching cancels that loop and remembers its video, and attaching resumes it. Badge
 * names map to background drawables in two places: setBadgeTextAndColour for the metadata badge
 * and applyBadge for the sports top badge.
 */
package nz.co.obretor.ondemand.home

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import animation.VideoTextFormatter
import app.analytics.setTextAndUpdateVisibility
import app.show.click.buildSubtitle
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.toPx
import com.squareup.picasso.Callback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R
import draranex.SportsVideoFormatter
import java.util.Locale

class HomeHeroView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

  /**
   * Assigned once in init from the layout inflated into this view, and reused by every bind call.
   */
  private val titleView: TextView
  private val backgroundImage: ImageView
  private val metadataContainer: View
  private val badgeView: TextView
  private val metadataView: TextView
  private val ratingView: TextView
  private val moodsView: TextView
  private val descriptionView: TextView

  /**
   * Nullable, so the panel still works with a layout that lacks these ids; each access uses a safe
   * call.
   */
  private val sportsTopBadge: AppCompatTextView?
  private val sportsTitle: AppCompatTextView?
  private val sportsSubtitle: AppCompatTextView?
  private val sportsProgressBar: ProgressBar?
  private val sportsDescription: AppCompatTextView?
  private val sportsWarning: AppCompatTextView?
  private val sportsMetadata: AppCompatTextView?
  private val sportsRating: AppCompatTextView?

  private val coroutineScope = CoroutineScope(Dispatchers.Default)
  /**
   * The running progress-refresh loop, if any. It is cancelled before each restart so at most one
   * loop from this view updates the bar.
   */
  var progressJob: Job? = null
  /**
   * The video most recently given to updateProgressBar, kept so onDetachedFromWindow can store it
   * for resuming.
   */
  private var progressVideo: BaseVideo? = null
  /**
   * Set only when a loop was still active at detach, and consumed by the next attach.
   */
  private var pendingProgressVideo: BaseVideo? = null

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    pendingProgressVideo?.let {
      // Cleared before the restart so a later attach does not resume the same video a second time.
      pendingProgressVideo = null
      updateProgressBar(it)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Checked before the cancel on the next line, because a cancelled job no longer reports
    // active. A loop that had already returned is not resumed.
    if (progressJob?.isActive == true) pendingProgressVideo = progressVideo
    progressJob?.cancel()
  }

  /**
   * Sets the text and colour of a small badge, or hides it entirely
   * if there is no appropriate content.
   *
   * @param badge Badge to be applied
   */
  private fun setBadgeTextAndColour(badge: Badge) {
    // Blankness is tested on label but the view shows displayLabel.
    if (!badge.label.isNullOrBlank()) {
      badgeView.text = badge.displayLabel
      // Have a look at which name the badge has and assign it corresponding background colour
      val backgroundId = when {
        badge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
        "unavailable_online".equals(badge.name, ignoreCase = true) -> R.drawable.badge_background_grey
        badge.name == "LIVE" || badge.name == "NEXT" || badge.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
        else -> R.drawable.badge_background_blue
      }
      badgeView.setBackgroundResource(backgroundId)
      badgeView.visibility = View.VISIBLE
    } else {
      badgeView.visibility = View.GONE
    }
  }

  /**
   * Cancels the old loop, puts LIVE on the sports top badge, then restarts progress for this
   * video.
   */
  private fun setLiveLabelsAndUpdateProgress(baseVideo: BaseVideo) {
    progressJob?.cancel()
    showBadge("LIVE")
    updateProgressBar(baseVideo)
  }

  init {
    // Children are attached directly to this ConstraintLayout, so the findViewById calls below
    // search the inflated layout.
    LayoutInflater.from(context)
      .inflate(R.layout.view_tv_home_hero_new, this)
    titleView = findViewById(R.id.home_hero_title)
    backgroundImage = findViewById(R.id.home_hero_background)
    metadataContainer = findViewById(R.id.home_hero_metadata_container)
    badgeView = findViewById(R.id.home_hero_badge)
    metadataView = findViewById(R.id.home_hero_metadata)
    ratingView = findViewById(R.id.home_hero_rating)
    moodsView = findViewById(R.id.home_hero_moods)
    descriptionView = findViewById(R.id.home_hero_description)

    sportsTopBadge = findViewById(R.id.sports_hero_top_badge)
    sportsTitle = findViewById(R.id.sports_hero_title)
    sportsSubtitle = findViewById(R.id.sports_hero_subtitle)
    sportsProgressBar = findViewById(R.id.sports_hero_progress_bar)
    sportsDescription = findViewById(R.id.sports_hero_description)
    sportsWarning = findViewById(R.id.sports_hero_warning)
    sportsMetadata = findViewById(R.id.sports_hero_metadata)
    sportsRating = findViewById(R.id.sports_hero_rating)
  }

  /* Use this function to hide all sport configured hero section views and reuse hero views */
  fun hideSportsViews() {
    sportsTopBadge?.visibility = View.GONE
    sportsTitle?.visibility = View.GONE
    sportsSubtitle?.visibility = View.GONE
    sportsProgressBar?.visibility = View.GONE
    sportsDescription?.visibility = View.GONE
    sportsWarning?.visibility = View.GONE
    sportsMetadata?.visibility = View.GONE
    sportsRating?.visibility = View.GONE
  }

  /* Use this function to hide the reusable hero text views required by some sports video types */
  fun hideHeroText() {
    titleView.visibility = View.GONE
    descriptionView.visibility = View.GONE
    metadataContainer.visibility = View.GONE
    moodsView.visibility = View.GONE
  }

  fun bindCategoryItem(categoryItem: CategoryItem) {
    titleView.text = categoryItem.title
    titleView.visibility = View.VISIBLE
    descriptionView.text = categoryItem.synopsis
    descriptionView.visibility = View.VISIBLE
    backgroundImage.load(categoryItem.tileImage?.src, false, false, object : Callback {
      override fun onSuccess() = Unit

      // Clears the drawable on a failed load so the previous item's image does not stay behind the
      // new text.
      override fun onError(e: Exception?) {
        backgroundImage.setImageDrawable(null)
      }
    })
    metadataContainer.visibility = View.GONE
    moodsView.visibility = View.GONE
    hideSportsViews()
  }

  fun bindNewsVideo(video: NewsVideo) {
    val live = video.isLive()
    val upcoming = VideoTextFormatter.isUpcoming(video)
    // Set title
    sportsTitle?.setTextAndUpdateVisibility(video.title)
    // News videos have no competition line, so the subtitle is hidden outright.
    sportsSubtitle?.visibility = View.GONE
    // Set Description
    sportsDescription?.setTextAndUpdateVisibility(video.description)
    // Set Warning
    if (!video.warning.isNullOrBlank()) {
      sportsWarning?.setTextAndUpdateVisibility(video.warning)
    } else {
      sportsWarning?.visibility = View.GONE
    }
    // Set Image
    backgroundImage.load(video.images?.find { it.type == "cover" }?.src
      ?: video.images?.find { it.type == "tile" }?.src, false)

    // Starts empty and is filled below only by the briefing or upcoming rules, then passed to
    // applyBadge.
    var badge = Badge()
    val progressBar = sportsProgressBar
    if (live) {
      setLiveLabelsAndUpdateProgress(video)
      progressBar?.visibility = View.VISIBLE
    } else {
      if (badge.label.isNullOrEmpty()) {
        val type = video.videoType?.uppercase(Locale.ROOT)
        // Example: videoType "briefing" becomes "BRIEFING", giving a badge labelled and named
        // BRIEFING, which applyBadge draws with the dark bordered background.
        if (type != null && type == "BRIEFING") badge = Badge().apply { label = type.replace("_", " "); name = type }
      }
      // Stops any refresh loop left from an earlier bind and hides the bar for non-live items.
      progressJob?.cancel()
      progressBar?.visibility = View.GONE
    }
    if (upcoming) {
      if (badge.label.isNullOrBlank()) {
        // Named LIVE_COMING_UP so applyBadge picks the teal background while the label reads
        // UPCOMING.
        badge = Badge().apply { label = "UPCOMING"; name = "LIVE_COMING_UP" }
      }
    }
    applyBadge(this, badge)

    //Set metadata
    val metadata = VideoTextFormatter.buildNewsSubtitle(video)
    sportsMetadata?.text = metadata
    // Hidden when the built subtitle is null or blank.
    sportsMetadata?.visibility =
      if (metadata.isNotNullOrBlank()) View.VISIBLE else View.GONE

    hideHeroText()
  }

  @SuppressLint("SetTextI18n")
  fun bindShow(show: Show) {
    titleView.text = show.title
    titleView.visibility = View.VISIBLE
    descriptionView.text = show.synopsis
    descriptionView.visibility = View.VISIBLE
    moodsView.text = show.getMoodsString()

    val consumerProfile = OnDemandApp.shared.userContext.currentConsumerProfile
    // Moods are shown only when the text is non-empty and a consumer profile exists that is not a
    // child profile. A null profile hides them.
    moodsView.visibility = if (moodsView.text.isNotEmpty() && consumerProfile != null && !consumerProfile.isChildProfile()) View.VISIBLE else View.GONE
    backgroundImage.load(show.coverImage?.src, false, false, object : Callback {
      override fun onSuccess() = Unit

      override fun onError(e: Exception?) {
        backgroundImage.setImageDrawable(null)
      }
    })
    // Records whether the badge, subtitle or rating is visible. The whole metadata container is
    // hidden at the end when none is.
    var hasMetadata = false
    val badge = show.badge
    if (badge != null) {
      setBadgeTextAndColour(badge)
      // setBadgeTextAndColour hides the badge when its label is blank, so visibility is read back
      // rather than assumed.
      hasMetadata = badgeView.isVisible
    } else {
      badgeView.visibility = View.GONE
    }
    val subtitle = show.buildSubtitle()
    metadataView.text = subtitle
    metadataView.visibility =
        if (metadataView.text.isNotNullOrBlank()) View.VISIBLE else View.GONE
    if (subtitle.isNotNullOrBlank()) {
      hasMetadata = true
    }

    val certification = show.getWatchActionVideo()?.certification
    if (!certification.isNullOrBlank()) {
      if (subtitle.isNotNullOrBlank()) {
        // Appends a bullet separator so the subtitle runs into the rating, e.g. "Drama" becomes
        // "Drama  •  " followed by the rating view.
        metadataView.text = "$subtitle  \u2022  "
      }
      ratingView.text = certification
      ratingView.visibility = View.VISIBLE
      // Fix the margins
      val params = ratingView.layoutParams as? LayoutParams
      // goneStartMargin applies when the view the rating's start is anchored to is gone. It is 0
      // when both badge and subtitle are gone, so the rating sits flush; otherwise 6 converted
      // with toPx.
      params?.goneStartMargin = if (badgeView.isGone && metadataView.isGone) {
        0
      } else {
        6.toPx(context)
      }
      // Reassigns the params so the changed margin is applied.
      ratingView.layoutParams = params
      hasMetadata = true
    } else {
      // Cleared as well as hidden, so a rating from an earlier show cannot reappear.
      ratingView.text = ""
      ratingView.visibility = View.GONE
    }
    metadataContainer.visibility = if (hasMetadata) View.VISIBLE else View.GONE
    hideSportsViews()
  }

  fun bindSportsVideo(sportsVideo: SportsVideo) {
    // Set title
    sportsTitle?.setTextAndUpdateVisibility(SportsVideoFormatter.getDisplayTitle(sportsVideo))
    // Set Subtitle
    sportsSubtitle?.setTextAndUpdateVisibility(SportsVideoFormatter.buildCompetitionTitle(sportsVideo))
    // Set Description
    sportsDescription?.setTextAndUpdateVisibility(sportsVideo.description)
    // Set Warning
    if (!sportsVideo.warning.isNullOrBlank()) {
      sportsWarning?.setTextAndUpdateVisibility(sportsVideo.warning)
    } else {
      sportsWarning?.visibility = View.GONE
    }
    val live = sportsVideo.isLive()
    val upcoming = SportsVideoFormatter.isUpcoming(sportsVideo)
    val replay = sportsVideo.isReplay()
    // Prefix match ignores case, so "Highlights" or "HIGHLIGHT_REEL" both count.
    val highlights = sportsVideo.videoType?.startsWith("highlight", true) == true
    val extra = sportsVideo.videoType?.startsWith("extra", true) == true
    // Set Image
    backgroundImage.load(sportsVideo.images?.find { it.type == "cover" }?.src
      ?: sportsVideo.images?.find { it.type == "tile" }?.src, false)
    // Set Badge
    if (live) {
      // The checks give a precedence order: live, then upcoming, replay, highlights and extra. A
      // video that is both live and a replay shows LIVE.
      setLiveLabelsAndUpdateProgress(sportsVideo)
    } else if (upcoming) {
      showBadge("UPCOMING")
    } else if (replay) {
      showBadge("REPLAY")
    } else if (highlights) {
      showBadge("HIGHLIGHTS")
    } else if (extra) {
      showBadge("EXTRA")
    } else {
      sportsTopBadge?.visibility = View.GONE
    }
    //Set metadata
    val metadata = SportsVideoFormatter.buildStatusSpannable(sportsVideo)
    sportsMetadata?.text = metadata
    // Hidden only when the spannable is null, not when it is empty.
    sportsMetadata?.visibility = if (metadata != null) View.VISIBLE else View.GONE

    // The bar is shown only for live videos; its value comes from updateProgressBar.
    sportsProgressBar?.visibility = if (live) View.VISIBLE else View.GONE
    hideHeroText()
  }

  fun showBadge(badgeName: String) {
    // Label and name are the same string, so the background is chosen by that name: "UPCOMING"
    // gives teal, while "REPLAY", "HIGHLIGHTS" and "EXTRA" fall to the dark bordered default.
    applyBadge(this, Badge().apply { label = badgeName; name = badgeName })
  }

  fun updateProgressBar(video: BaseVideo) {
    progressJob?.cancel()
    progressVideo = video
    val coverageProgress = SportsVideoFormatter.getCoverageProgress(video)
    // A loop is scheduled only when a progress value exists and is below 100. Otherwise the bar is
    // set once and not refreshed.
    if (coverageProgress != null && coverageProgress < 100) {
      progressJob = coroutineScope.launch {
        val now = OnDemandApp.shared.getServerTime()
        // Without a coverage start time, the loop ends without scheduling another tick.
        val coverageStartTime = video.media?.coverageStartTime ?: return@launch
        // When coverage has not started, no tick is scheduled, so the bar keeps the value set
        // below until a later call.
        if (coverageStartTime.after(now)) {
          return@launch // Don't yet start to animate
        }
        val coverageEndTime = video.media!!.coverageEndTime
        val delayValue = if (coverageEndTime == null) {
          30000L // Every 30 seconds
        } else {
          // One percent of the coverage duration, with a floor of 30 s. Two hours (7,200,000 ms)
          // gives 72,000 ms between ticks; thirty minutes gives 18,000 ms, which is raised to
          // 30,000.
          val coverageDuration = coverageEndTime.time - video.media!!.coverageStartTime!!.time
          Math.max(30000L, coverageDuration / 100) // Don't tick quicker than every 30 seconds or once per percent
        }
        // Cancellable suspension: a cancel or detach during the wait ends the loop here.
        delay(delayValue)
        if (isActive) {
          // Rerun on the main dispatcher because updateProgressBar touches views. It recomputes
          // the progress and schedules the next tick.
          launch(Dispatchers.Main) {
            updateProgressBar(video)
          }
        }
      }
    }
    // Set at once on every call, before any tick. A null progress shows as 0.
    sportsProgressBar?.progress = coverageProgress ?: 0
  }

  companion object {
    @JvmStatic
    fun applyBadge(view: HomeHeroView, badge: Badge) {
      val badgeView = view.sportsTopBadge
      if (!badge.label.isNullOrBlank()) {
        badgeView?.text = badge.displayLabel
        val bg = when {
          badge.name == "NEW_EPISODE" ->
            R.drawable.badge_background_blue
          "unavailable_online".equals(badge.name, ignoreCase = true) ->
            R.drawable.badge_background_grey
          badge.name == "LIVE" ||
            badge.name == "NEXT" ||
            badge.name == "EXPIRING_EPISODE" ->
            R.drawable.badge_background_red
          badge.name == "COMING_SOON" ||
            badge.name == "LIVE_COMING_UP" ||
            badge.name == "UPCOMING" ->
            R.drawable.badge_background_teal
          else ->
            R.drawable.badge_background_dark_with_border
        }
        badgeView?.setBackgroundResource(bg)
        badgeView?.visibility = View.VISIBLE
      } else {
        badgeView?.visibility = View.GONE
        badgeView?.text = ""
      }
    }
  }
}
