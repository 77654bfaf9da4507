/*
 * Binds episode, trailer and show tiles into RecyclerView rows, styling each row by whether it
 * holds focus at bind time. The adapter copies the given list and inflates one view type.
 * onBindViewHolder fills text, spans, badges, progress and scale from the tile model. Each bind
 * attaches a TileFocusChangeListener whose callback rebinds that position through
 * notifyItemChanged, which reruns the same bind with the new focus state. The view holder caches
 * its child views and sets scale pivots once, and its companion decides play button and watched
 * tick visibility.
 */
package nz.co.obretor.ondemand.show

import android.animation.AnimatorSet
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.welveza.core4.extensions.getDrawableCompat
import com.welveza.core4.extensions.setIntrinsicBounds
import com.welveza.core4.extensions.setOnDebounceClickListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.util.CenteredImageSpan
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.tv.R
import app.show.click.ShowEpisodeTileViewModel
import app.show.click.TileFocusChangeListener

/**
 * When focusLeftId is zero or negative, each row uses its own id as nextFocusLeftId. clickListener
 * receives the bound tile on a debounced click.
 */
class ShowVideosAdapter(
    videos: List<ShowEpisodeTileViewModel>,
    var focusLeftId: Int,
    private val clickListener: (ShowEpisodeTileViewModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied into the adapter's own ArrayList, so the item count and positions come from this
     * snapshot rather than from the caller's list.
     */
    private val videos = ArrayList<ShowEpisodeTileViewModel>(videos)

    override fun getItemCount(): Int = videos.size

    /**
     * A numeric contentId is used directly, for example "12345" gives 12345. Any other id falls
     * back to its string hash.
     */
    override fun getItemId(position: Int): Long {
        val videoId = videos[position].contentId
        return videoId.toLongOrNull() ?: videoId.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = videos[position]

        //Using the content id as the view id for the purpose of handling the animation when tile focused
        val viewId = ((video.contentId.toLongOrNull() ?: video.contentId.hashCode().toLong()) % Int.MAX_VALUE).toInt()
        // The old id is read before it is overwritten, so the bind can later tell whether this row
        // is being rebound for the same tile or reused for a different one.
        val currentViewId: Int = holder.itemView.id
        holder.itemView.id = viewId

        (holder as ShowEpisodeViewHolder).apply {

            val firstItem = position == 0
            val lastItem = position == videos.size - 1
            // Extra spacing appears only above the first row and below the last.
            additionalSpacing.visibility = if (firstItem) View.VISIBLE else View.GONE
            additionalBottomSpacing.visibility = if (lastItem) View.VISIBLE else View.GONE

            // Focus is read live from the view, so a rebind after a focus change picks up the
            // focused or unfocused layout.
            val hasCurrentFocus = itemView.hasFocus()

            val isShowTile: Boolean = video.type == ShowEpisodeContentType.SHOW
            // A null comingSoonTime counts as available now. Otherwise the tile is "soon" only
            // while that time is after the server time.
            val isAvailableSoon: Boolean = video.comingSoonTime?.after(OnDemandApp.shared.getServerTime()) ?: false
            val isTrailer: Boolean =
                !isShowTile && video.type == ShowEpisodeContentType.TRAILERS_EXTRAS
            val isWatched: Boolean = video.watched

            video.coverImage?.also {
                cover.load(it)
            }

            val certification = video.certification
            certificationBadge.text = certification
            certificationBadge.visibility = if (certification == null || certification.isNullOrBlank()) View.GONE else View.VISIBLE

            val shortMetadata = video.metadataShort
            var metadata = video.metadataFull

            // Unfocused rows show the short metadata and focused rows show the full metadata.
            // Spans below are applied to whichever text is chosen.
            if (!hasCurrentFocus) {
                metadata = shortMetadata
            }

            if (certification != null && certification.isNotBlank()) {
                // We're setting the leading margin to account for the certification badge
                val leadingMarginSpans: Array<LeadingMarginSpan>? = metadata.getSpans(0, metadata.length, LeadingMarginSpan::class.java)

                // Remove the existing leading margin if one has already been applied (otherwise it will accumulate for each focus change)
                leadingMarginSpans?.firstOrNull()?.also {
                    metadata.removeSpan(it)
                }

                // Calculate how much the certification badge text will occupy horizontally and apply an appropriate left margin
                val textWidth: Float = certificationBadge.paint.measureText(certification)
                // For example, badge text measuring 40px at density 2 gives a margin of 40 + 36 =
                // 76px.
                val marginWidth: Float = textWidth + 18 * OnDemandApp.shared.screenDensity

                // Set a leading margin on the first character
                if (metadata.isNotEmpty()) {
                    // Standard(first, rest) indents only the first line by the margin and the
                    // following lines by 0. Spanning the first character is enough to mark that
                    // paragraph.
                    metadata.setSpan(LeadingMarginSpan.Standard(marginWidth.toInt(), 0), 0, 1, 0)
                }
            }

            // A null or false captions value takes the else branch, which strips the badge.
            if (video.captions == true) {

                itemView.context.getDrawableCompat(R.drawable.ic_closed_captions_badge_10)?.also { image: Drawable ->
                    image.setIntrinsicBounds()

                    // Obtain an insetted version of the drawable to align it with the text
                    val insetTopPx: Int = (1 * OnDemandApp.shared.screenDensity).toInt()
                    val insetImage =
                        InsetDrawable(image, 0, insetTopPx, 0, 0)
                    insetImage.setIntrinsicBounds()

                    // If the inset drawable reports the same size as the original, its bounds are
                    // set here with insetTopPx added to the height, so the top inset still moves
                    // the image down.
                    if (image.intrinsicWidth == insetImage.intrinsicWidth && image.intrinsicHeight == insetImage.intrinsicHeight) {
                        insetImage.setBounds(0, 0, insetImage.intrinsicWidth, insetImage.intrinsicHeight + insetTopPx)
                    }

                    // Old badge spans are cleared first, so rebinding the same Spannable never
                    // leaves more than one badge.
                    metadata.getSpans(0, metadata.length, CenteredImageSpan::class.java)?.forEach {
                        metadata.removeSpan(it)
                    }

                    if (metadata.isNotEmpty()) {
                        // The badge is attached to the last character of the metadata, so it sits
                        // at the end of the text.
                        metadata.setSpan(CenteredImageSpan(insetImage), metadata.length - 1, metadata.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            } else {
                // Only the first badge span is removed. A bind with captions keeps at most one.
                val alignedImageSpans = metadata.getSpans(0, metadata.length, CenteredImageSpan::class.java)

                // Remove the image span (closed captions badge) if one was applied
                alignedImageSpans?.firstOrNull()?.also {
                    metadata.removeSpan(it)
                }
            }

            val warning = video.warning
            // No warning leaves the description 4 lines. A warning longer than 55 characters
            // leaves 2, and a shorter one leaves 3; for example, a 60-character warning gives 2.
            if (warning.isNullOrBlank()) {
                warning.also { this.warning.visibility = View.GONE }
                maxLines = 4
            } else {
                warning.also { this.warning.visibility = View.VISIBLE }
                maxLines = if (warning.length > 55) {
                    2
                } else {
                    3
                }
            }

            // Focus overrides the limits above and lets every text expand to 10 lines.
            if (hasCurrentFocus) {
                maxLines = 10
                this.warning.maxLines = 10
                this.metadata.maxLines = 10
                title.maxLines = 10
            } else {
                this.warning.maxLines = 2
                this.metadata.maxLines = 1
                title.maxLines = 1
            }

            // The description uses the holder's maxLines, which is recomputed on every bind.
            description.maxLines = maxLines
            val content = contentLayout

            // The transition runs only when the row is rebound for the same tile, typically after
            // a focus change. Reused rows switch content without animating.
            if (viewId == currentViewId) {
                AutoTransition().apply {
                    this.duration = 250
                    interpolator = DecelerateInterpolator()
                }
                    .also { TransitionManager.beginDelayedTransition(content, it) }
            }

            // Texts are set after beginDelayedTransition, so the transition captures the old
            // layout first and animates these changes.
            description.text = video.synopsis
            this.metadata.text = metadata
            this.warning.text = warning
            title.text = video.title

            availableSoon.visibility = if (isAvailableSoon) View.VISIBLE else View.GONE

            val gradient = coverGradient
            val duration = this.duration
            val progressBar = watchedProgressBar
            val badge = episodeBadge

            val isEpisodeWatched = video.watched

            // Show tiles and coming-soon tiles hide all playback elements: badge, progress,
            // duration, play button, tick and gradient.
            if (isShowTile || isAvailableSoon) {
                badge.visibility = View.GONE
                progressBar.visibility = View.GONE
                duration.visibility = View.GONE
                playButton.visibility = View.GONE
                watchedTick.visibility = View.GONE
                gradient.visibility = View.GONE
            } else {

                // Handle special episode badge (if applicable)
                val episodeBadgeText = video.badge

                // Badge text and background change only when a badge exists. A missing background
                // resource falls back to the grey badge.
                if (episodeBadgeText != null) {
                    badge.text = episodeBadgeText

                    // Determine the episode badge background drawable
                    val backgroundRes =
                        video.badgeBackgroundRes ?: R.drawable.badge_background_grey

                    badge.setBackgroundResource(backgroundRes)
                }

                // Blank badge text hides the badge even though the text was set above.
                badge.visibility = if (episodeBadgeText.isNullOrBlank()) View.GONE else View.VISIBLE

                // Handle episode/trailer progress bar
                val progress: Int = when {
                    // A watched tile always shows full progress. Otherwise a missing percentage
                    // shows as 0.
                    isEpisodeWatched -> 100
                    else -> video.percentsWatched ?: 0
                }

                progressBar.progress = progress

                // Hide the progress bar if the episode hasn't been started/watched or for trailers
                progressBar.visibility = when {
                    // Trailers never show progress. Other tiles show it only once they are started
                    // or watched.
                    !isTrailer && (isEpisodeWatched || video.isStarted) -> View.VISIBLE
                    else -> View.GONE
                }

                // Show the duration
                duration.text = video.duration

                // A null or blank duration hides the duration view.
                duration.visibility = if (video.duration.isNullOrBlank()) View.GONE else View.VISIBLE
            }

            // Visibility follows the short metadata even when the full metadata is displayed.
            this.metadata.visibility = if (shortMetadata.isNotEmpty()) View.VISIBLE else View.GONE

            //Tick and play button
            ShowEpisodeViewHolder.applyBadgeVisibility(isShowTile, isAvailableSoon, this, isTrailer, isWatched, hasCurrentFocus)

            // Unfocused rows are dimmed to 70% opacity.
            content.alpha = if (hasCurrentFocus) 1.0f else 0.7f

            // Focused tiles are enlarged by 4% around the pivots set in the holder's init, and
            // only focused tiles show the border.
            val scaleFactor = if (hasCurrentFocus) 1.04f else 1.0f
            tileBorder.scaleX = scaleFactor
            tileBorder.scaleY = scaleFactor
            cover.scaleX = scaleFactor
            cover.scaleY = scaleFactor
            gradient.scaleX = scaleFactor
            gradient.scaleY = scaleFactor
            tileBorder.isInvisible = !hasCurrentFocus
            // The coming-soon cover is rescaled only while it is visible. Otherwise it keeps
            // whatever scale it last had.
            if (availableSoonCover.visibility == View.VISIBLE) {
                availableSoonCover.scaleX = scaleFactor
                availableSoonCover.scaleY = scaleFactor
            }

            //Handle on focus changed listener
            holder.itemView.onFocusChangeListener =
                TileFocusChangeListener(
                    binding = this,
                    focusModifier = { _: Int -> },
                    isShowTile = isShowTile,
                    isAvailableSoon = isAvailableSoon,
                    isTrailerOrExtra = isTrailer,
                    isWatched = isWatched,
                    reloadWatchedIcon = {
                        notifyItemChanged(position)
                    }
                )

            // The click passes the tile captured in this bind, not one looked up by position at
            // click time.
            holder.itemView.setOnDebounceClickListener {
                clickListener(video)
            }
        }

        //If the current focus left is not set, use the view id.
        holder.itemView.nextFocusLeftId =
            if (this.focusLeftId <= 0) holder.itemView.id else this.focusLeftId
    }

    /**
     * Every row uses the same layout and tag, which matches the single view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.episode_similar_show_item, parent, false)
                .also {
                    it.setTag("tag_show_video_tile")
                }
        return ShowEpisodeViewHolder(view)
    }

    /**
     * Caches each child view once per holder so binds avoid repeated lookups.
     */
    data class ShowEpisodeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            /**
             * Changes visibility only for playable tiles. For show and coming-soon tiles it leaves
             * the views untouched, and the bind has already hidden them. The play button shows
             * only when focused, and the tick shows only on unfocused, watched, non-trailer tiles.
             */
            fun applyBadgeVisibility(
                isShowTile: Boolean,
                isAvailableSoon: Boolean,
                holder: ShowEpisodeViewHolder,
                isTrailerTrack: Boolean,
                isWatched: Boolean,
                hasCurrentFocus: Boolean
            ) {
                if (!isShowTile && !isAvailableSoon) {
                    holder.playButton.isVisible = hasCurrentFocus
                    holder.watchedTick.isVisible = !isTrailerTrack && !hasCurrentFocus && isWatched
                }
            }
        }

        var animator: AnimatorSet? = null
        val contentLayout: ConstraintLayout = itemView.findViewById(R.id.episodeOrSimilar_content)
        val cover: ImageView = itemView.findViewById(R.id.episodeOrSimilar_cover)

        val coverGradient: View = itemView.findViewById(R.id.episodeOrSimilar_coverGradient)

        val tileBorder: FrameLayout = itemView.findViewById(R.id.episodeOrSimilar_tileBorder)
        val title: TextView = itemView.findViewById(R.id.episodeOrSimilar_title)
        val certificationBadge: TextView = itemView.findViewById(R.id.episodeOrSimilar_certificationBadge)
        val metadata: TextView = itemView.findViewById(R.id.episodeOrSimilar_metadata)
        val description: TextView = itemView.findViewById(R.id.episodeOrSimilar_description)
        val warning: TextView = itemView.findViewById(R.id.episodeOrSimilar_warning)
        val additionalSpacing: View = itemView.findViewById(R.id.episodeOrSimilar_additionalSpacing)
        val additionalBottomSpacing: View =
            itemView.findViewById(R.id.episodeOrSimilar_additionalBottomSpacing)

        val episodeBadge: TextView = itemView.findViewById(R.id.episodeOrSimilar_episodeBadge)
        val watchedProgressBar: ProgressBar =
            itemView.findViewById(R.id.episodeOrSimilar_watchedProgressBar)
        val duration: TextView = itemView.findViewById(R.id.episodeOrSimilar_duration)
        val playButton: ImageView = itemView.findViewById(R.id.episodeOrSimilar_playButton)
        val watchedTick: ImageView = itemView.findViewById(R.id.episodeOrSimilar_watchedTick)
        val availableSoon: Group = itemView.findViewById(R.id.episodeOrSimilar_availableSoon)
        val availableSoonCover: View = itemView.findViewById(R.id.availableSoon_cover)

        /**
         * Holds the description line limit. The initial 3 is replaced on every bind.
         */
        var maxLines = 3
        val handler: Handler = Handler()

        /**
         * Pivot offsets are multiplied by screenDensity once per holder. The gradient and
         * coming-soon cover reuse the cover's pivot, so they scale in step with it.
         */
        init {
            cover.clipToOutline = true

            //Sets the pivot point for animation so it's centered
            tileBorder.pivotX = 97 * OnDemandApp.shared.screenDensity
            tileBorder.pivotY = 56 * OnDemandApp.shared.screenDensity

            cover.pivotX = 94 * OnDemandApp.shared.screenDensity
            cover.pivotY = 53 * OnDemandApp.shared.screenDensity

            availableSoonCover.pivotX = cover.pivotX
            availableSoonCover.pivotY = cover.pivotY

            coverGradient.pivotX = cover.pivotX
            coverGradient.pivotY = cover.pivotY
        }
    }

    /**
     * All rows share one view type, so any holder can be reused for any position.
     */
    override fun getItemViewType(position: Int): Int = 1

    companion object {
        const val placeholderId: Int = 0
    }
}
