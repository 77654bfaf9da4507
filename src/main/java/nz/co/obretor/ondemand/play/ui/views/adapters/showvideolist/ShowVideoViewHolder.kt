/*
 * A RecyclerView view holder that fills one row of a show's video list from a ShowVideo, covering
 * the labels, the captions badge, the time-left subtitle, duration, thumbnail, synopsis, warning,
 * watch progress and divider. bind refreshes the progress bar on every call, but rebuilds
 * everything else only when the video id, divider flag or preview flag changes from what this
 * holder last bound. Clicking the title, subtitle, asset name or thumbnail registers the holder on
 * the default EventBus and posts a PlayRequest. The next ShowVideoUpdateEvent unregisters it and
 * reloads progress for videoId from MediaDataService, so bind must run before any click can do
 * anything.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.showvideolist

import android.graphics.drawable.InsetDrawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.extensions.getDrawableCompat
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.setIntrinsicBounds
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.text.span.CustomFontSpan

import d2.DurationFormatter

import i5.DrawableSpan

import j6.setTextColorRes

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.support.widget.ExpandableTextView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.Subscribe

import p5.ImageLoader
import p5.setVisible

import u2.PlayRequest
import u2.ShowVideoUpdateEvent

class ShowVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView = itemView.findViewById<TextView>(R.id.show_video_title)!!
    val assetNameView = itemView.findViewById<TextView>(R.id.show_video_asset_name)!!
    val subTitleView = itemView.findViewById<TextView>(R.id.show_video_sub_title)!!
    val tertiaryTitleView = itemView.findViewById<TextView>(R.id.show_video_tertiary_title)!!
    val durationView = itemView.findViewById<TextView>(R.id.show_video_duration)!!
    val thumbnailView = itemView.findViewById<ImageView>(R.id.show_video_thumbnail)!!
    val synopsisView = itemView.findViewById<ExpandableTextView>(R.id.show_video_synopsis)!!
    val staticSynopsisView = itemView.findViewById<TextView>(R.id.show_video_synopsis_static)!!
    val warningView = itemView.findViewById<TextView>(R.id.show_video_warning)!!

    val progressView = itemView.findViewById<ProgressBar>(R.id.show_video_progress)!!

    val dividerView = itemView.findViewById<View>(R.id.show_video_divider)!!

    /**
     * Set on every bind and read by onEvent to look up the latest copy of the item; it stays null
     * until the first bind.
     */
    var videoId: String? = null
    /**
     * Together with the two flags below, this records what the last full rebuild used, so repeat
     * binds of an unchanged row can skip it.
     */
    var boundVideoId: String = ""
    private var boundShowDivider: Boolean = false
    private var boundIsPreview: Boolean = false

    fun bind(video: ShowVideo, showDivider: Boolean, isPreview: Boolean) {
        videoId = video.id

        // A percentWatched equal to INITIAL_VALUE hides the bar; any other value is shown as the
        // bar's progress.
        if (video.percentWatched == INITIAL_VALUE) {
            progressView.visibility = View.GONE
        } else {
            progressView.visibility = View.VISIBLE
            progressView.progress = video.percentWatched
        }

        // Progress is refreshed on every bind; everything below is rebuilt only when the video id,
        // divider or preview mode differs from the one last bound to this holder.
        if (boundVideoId == video.id && boundShowDivider == showDivider && boundIsPreview == isPreview) return

        boundVideoId = video.id
        boundShowDivider = showDivider
        boundIsPreview = isPreview

        titleView.text = video.primaryLabel()

        val hoursLeft = video.hoursLeftToWatch()

        // The subtitle is only built when hours left are known, at most 744 (31 days), and the
        // video is not coming up; otherwise it is null and hidden below.
        val subtitle = if (hoursLeft != null && hoursLeft <= 744 && !video.isComingUp()) {
            when {
                // Integer division rounds down, so 50 hours reads as 2 days and 30 hours as 1 day;
                // 24 hours or fewer uses the hours plural instead.
                hoursLeft > 24 -> itemView.resources.getQuantityString(R.plurals.days_left_to_view, hoursLeft / 24, hoursLeft / 24)
                else -> itemView.resources.getQuantityString(R.plurals.hours_left_to_watch, hoursLeft, hoursLeft)
            }
        } else {
            null
        }


        val subLabelText = video.secondaryLabel()
        var hasAdded = video.captioned || video.hasCaptions
        val hasExistingTitle = subLabelText.isNotNullOrBlank()


        if (hasAdded) {
            val sb: SpannableStringBuilder
            val pos: Int

            if (hasExistingTitle) {
                pos = subLabelText!!.length + 3
                sb = SpannableStringBuilder("$subLabelText \u2022  ")
            } else {
                // With no label, a single space is the placeholder the icon is drawn over.
                pos = 0
                sb = SpannableStringBuilder(" ")
            }

            // Small icon for caption
            val captioningDrawable = itemView.context.getDrawableCompat(R.drawable.ic_closed_captions_badge_10)
            if (captioningDrawable != null) {
                captioningDrawable.setIntrinsicBounds()

                // One density-independent pixel in pixels, used to shift the badge down inside the
                // inset.
                val insetPx = (OnDemandApp.displayDensity() * 1).toInt()
                val insetDrawable = InsetDrawable(captioningDrawable, 0, insetPx, 0, 0)
                insetDrawable.setIntrinsicBounds()
                if (captioningDrawable.intrinsicWidth == insetDrawable.intrinsicWidth && captioningDrawable.intrinsicHeight == insetDrawable.intrinsicHeight) {
                    // The inset isn't part of the intrinsic size, so add it to the bounds.
                    insetDrawable.setBounds(0, 0, insetDrawable.intrinsicWidth, insetDrawable.intrinsicHeight + insetPx)
                }


                val imageSpan = DrawableSpan(insetDrawable)
                sb.setSpan(imageSpan, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                assetNameView.text = sb

            } else {
                assetNameView.text = subLabelText
                // If the badge drawable is missing, the row falls back to the plain label, and
                // clearing hasAdded lets the check below hide the view when that label is blank.
                hasAdded = false
            }
        } else {
            assetNameView.text = subLabelText
        }

        assetNameView.visibility = if (!hasAdded && !hasExistingTitle) View.GONE else View.VISIBLE

        subTitleView.text = subtitle

        if (hoursLeft != null) {
            // A deadline of 96 hours (4 days) or less shows in red; later deadlines use the other
            // colour. The colour is left untouched when hoursLeft is null.
            val textColor = if (hoursLeft <= 96) R.color.TvnzRed else R.color.TvnzDuke
            subTitleView.setTextColorRes(textColor)
        }

        subTitleView.visibility = when {
            subtitle.isNotNullOrBlank() -> View.VISIBLE
            else -> View.GONE
        }

        tertiaryTitleView.text = video.tertiaryLabel()
        tertiaryTitleView.visibility = when {
            // The view is hidden only for a null label, so an empty label still keeps it visible.
            video.tertiaryLabel() == null -> View.GONE
            else -> View.VISIBLE
        }

        durationView.text = DurationFormatter.formatDuration(video.durationInSeconds)

        // Image
        ImageLoader.loadImage(thumbnailView, video.image?.src, true, false, null)

        // A certification is prefixed to the synopsis and styled over its own characters; "PG"
        // with "Story" gives "PG Story" with the style on indices 0 to 2.
        val synopsisText: CharSequence = with(video) {
            val certification = this.certification
            when {
                certification == null -> this.synopsis ?: ""
                else -> {
                    val rawSynopsisText = "$certification ${this.synopsis ?: ""}"
                    val text = SpannableStringBuilder(rawSynopsisText)

                    text.setSpan(
                            CustomFontSpan(itemView.context, R.style.TextAppearance_Bold_Blue),
                            0, certification.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    SpannableString.valueOf(text)
                }
            }
        }

        // The warning needs both the feature flag and non-blank warning text; the preview layout
        // below gives up a synopsis line to make room for it.
        val hasWarningLabel = OnDemandApp.isFeatureEnabled("play-ctv-ux-episode-warning-label") && video.warning.isNotNullOrBlank()

        // Preview rows use the static view capped at 2 or 3 lines; other rows use the expandable
        // view at 3 lines, and the unused view of the pair is hidden each time.
        if (isPreview) {
            synopsisView.setVisible(false)
            staticSynopsisView.maxLines = if (hasWarningLabel) 2 else 3
            staticSynopsisView.text = synopsisText
            staticSynopsisView.setVisible(true)
        } else {
            staticSynopsisView.setVisible(false)
            synopsisView.maxLines = 3
            synopsisView.setFullText(synopsisText)
            synopsisView.setVisible(true)
        }

        warningView.text = video.warning
        warningView.setVisible(hasWarningLabel)

        // Falls back to an empty string when the video has no page link, and is passed with a 1000
        // ms interval to the debounce listener.
        val pageRef = video.page?.link ?: ""
        for (view in setOf<View?>(titleView, subTitleView, assetNameView, thumbnailView)) {
            if (view == null) continue
            view.setOnDebounceClickListener(pageRef, 1000L) {
                // Listen for the update event that refreshes the progress; an existing registration is ignored.
                try {
                    // Registering before posting the request means the holder is already
                    // subscribed when the update event comes back.
                    EventBus.getDefault().register(this)
                } catch (e: EventBusException) {
                }
                val request = PlayRequest(video.page?.link, isPreview, true, video.isLive)
                OnDemandApp.postEvent(request)
            }
        }

        // INVISIBLE rather than GONE keeps the divider's space, so row height does not depend on
        // showDivider.
        dividerView.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
    }

    @Subscribe
    fun onEvent(event: ShowVideoUpdateEvent) {
        // Unregistering first makes each subscription answer a single update; the next click
        // registers again.
        EventBus.getDefault().unregister(this)

        // The lookup uses whatever videoId the holder was last bound to, and returns without
        // change if no ShowVideo is found.
        val mediaItem = MediaDataService.shared.getMediaItem(videoId) as? ShowVideo ?: return

        if (mediaItem.percentWatched == INITIAL_VALUE) {
            progressView.visibility = View.GONE
        } else {
            progressView.visibility = View.VISIBLE
            progressView.progress = mediaItem.percentWatched
        }
    }

    companion object {
        /**
         * Treated as "not watched" by both progress checks, which hide the bar for it.
         */
        const val INITIAL_VALUE = 0
    }
}
