/*
 * Renders a portrait tile for the home screen: artwork, a fallback title, a corner badge, and up
 * to three detail lines (metadata, rating, moods). bindItem resets the badge and placeholder,
 * picks an image URL, and starts loadTileImage. It then fills the detail lines according to the
 * realized item's type. The load callback and the Show badge logic share imageLoaded, so the badge
 * is revealed by whichever of the two runs last. animateOverlay reacts to focus by nudging the
 * badge and fading the detail lines, with currentAnimator keeping only one fade in flight.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import com.welveza.core4.extensions.isNotNullOrBlank
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.show.click.buildDescriptorLine
import app.show.click.buildUpperSubtitle
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.tv.R

class HomePortraitBeltItemView
/**
 * When showDetailText is false, every detail line stays GONE, whatever data the item has.
 */
@JvmOverloads constructor(context: Context, private val showDetailText: Boolean = true) :
    BeltItemView(context = context, attrs = null) {

    private val imageContainer: ViewGroup?
    private val titleView: TextView?
    private val badgeView: TextView?
    private val metadataView: TextView?
    private val moodsView: TextView?
    private val ratingView: TextView?
    override val imageView: AppCompatImageView?
        get() = findViewById(R.id.beltitem_image)
    // bindItem compares against this to skip rebinding the same item.
    override var beltItem: ContentLink? = null
    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)
    // Written by the image-load callback and read by the Show badge branch; it is reset to false
    // on every new bind.
    private var imageLoaded = false

    init {
        inflate(R.layout.view_beltitem_portrait_home_new)

        titleView = findViewById(R.id.portrait_tile_title)
        badgeView = findViewById(R.id.beltitem_badge)
        metadataView = findViewById(R.id.portrait_tile_metadata)
        ratingView = findViewById(R.id.portrait_tile_rating)
        moodsView = findViewById(R.id.portrait_tile_moods)
        imageContainer = findViewById(R.id.portrait_tile_image_container)

        // The views must be looked up before initViews, which sizes the status ribbon and clips
        // imageView on TV.
        initViews(context)
    }

    private fun setBaseVideoDetails(baseVideo: BaseVideo) {
        val rating = baseVideo.classification
        var video: String? = baseVideo.title
        val metadataAvailable = video.isNotNullOrBlank()
        val ratingAvailable = rating.isNotNullOrBlank()
        // A bullet is appended only when a rating follows. For example, title "Episode 2" with
        // classification "M" gives "Episode 2 •" next to "M".
        if (metadataAvailable && ratingAvailable) {
            video += " \u2022"
        }
        metadataView?.text = video
        metadataView?.visibility = if (showDetailText && metadataAvailable) View.VISIBLE else View.GONE
        ratingView?.text = rating
        // The rating is shown only alongside metadata; a rating with a blank title leaves both
        // lines hidden.
        ratingView?.visibility =
            if (showDetailText && metadataAvailable && ratingAvailable) View.VISIBLE else View.GONE
        moodsView?.text = ""
        moodsView?.visibility = View.GONE
    }

    private fun setCategoryDetails(categoryItem: CategoryItem) {
        val metadata = categoryItem.title
        val metadataAvailable = metadata.isNotNullOrBlank()
        metadataView?.text = metadata
        metadataView?.visibility = if (showDetailText && metadataAvailable) View.VISIBLE else View.GONE
        ratingView?.text = ""
        ratingView?.visibility = View.GONE
        moodsView?.text = ""
        moodsView?.visibility = View.GONE
    }

    // The rating comes from the certification of the show's watch-action video. Moods are built
    // with buildDescriptorLine and are shown independently of the metadata line.
    private fun setShowDetails(show: Show) {
        val metadata = show.buildUpperSubtitle(false)
        val rating =
            show.getWatchActionVideo()?.certification
        val metadataAvailable = metadata.isNotNullOrBlank()
        val ratingAvailable = rating.isNotNullOrBlank()
        val descriptorLine = buildDescriptorLine(show)

        val text =
            if (metadataAvailable && ratingAvailable) {
                "$metadata \u2022"
            } else {
                metadata
            }
        metadataView?.text = text
        metadataView?.visibility = if (showDetailText && metadataAvailable) View.VISIBLE else View.GONE
        ratingView?.text = rating
        ratingView?.visibility = if (showDetailText && metadataAvailable && ratingAvailable) {
            View.VISIBLE
        } else View.GONE
        moodsView?.text = descriptorLine
        moodsView?.visibility =
            if (showDetailText && descriptorLine.isNotNullOrBlank()) View.VISIBLE else View.GONE
    }

    private fun setShowVideoDetails(showVideo: ShowVideo) {
        val show = showVideo.show
        val metadata = show.buildUpperSubtitle(false, showVideo)
        // Prefers the parent show's watch-action certification and falls back to the video's own
        // certification when the show or that value is null.
        val rating = show?.getWatchActionVideo()?.certification ?: showVideo.certification
        val metadataAvailable = metadata.isNotNullOrBlank()
        val ratingAvailable = rating.isNotNullOrBlank()
        // With no parent show, the descriptor is null, so the moods line is hidden.
        val descriptorLine = show?.let { buildDescriptorLine(it) }

        val text =
            if (metadataAvailable && ratingAvailable) {
                "$metadata \u2022"
            } else {
                metadata
            }
        metadataView?.text = text
        metadataView?.visibility = if (showDetailText && metadataAvailable) View.VISIBLE else View.GONE
        ratingView?.text = rating
        ratingView?.visibility = if (showDetailText && metadataAvailable && ratingAvailable) {
            View.VISIBLE
        } else View.GONE
        moodsView?.text = descriptorLine
        moodsView?.visibility =
            if (showDetailText && descriptorLine.isNotNullOrBlank()) View.VISIBLE else View.GONE
    }

    // Holds the running detail-line fade so the next focus change can cancel it before starting
    // its own.
    private var currentAnimator: AnimatorSet? = null

    override fun animateOverlay(hasFocus: Boolean) {
        val moodsView = moodsView
        val ratingView = ratingView
        val metadataView = metadataView
        val badgeView = badgeView

        if (badgeView != null) {
            // On focus, the badge moves left by this distance and down by twice it. The unfocused
            // state returns it to 0 on both axes, over 150 ms.
            val horizontalTranslation = ViewUtils.dpToPx(badgeView.context, 3.5f)
            val animatorSet = AnimatorSet()
            val translationX = if (hasFocus) -horizontalTranslation else 0f
            val list: MutableList<Animator> = mutableListOf()
            badgeView.pivotX = badgeView.measuredWidth / 2f
            badgeView.pivotY = badgeView.measuredHeight / 2f
            ObjectAnimator.ofFloat(
                badgeView,
                View.TRANSLATION_X,
                translationX
            ).apply { list.add(this) }
            ObjectAnimator.ofFloat(
                badgeView,
                View.TRANSLATION_Y,
                if (hasFocus) horizontalTranslation * 2 else 0f
            ).apply {
                list.add(this)
            }
            animatorSet.playTogether(list)
            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 150
            animatorSet.start()
        }

        // The badge animation above still runs when any detail line is missing; only the fade is
        // skipped.
        if (metadataView == null || ratingView == null || moodsView == null) {
            return
        }

        val animatorSet = AnimatorSet()
        if (hasFocus) {
            val animators = arrayOf(
                ObjectAnimator.ofFloat(metadataView, View.ALPHA, 1f),
                ObjectAnimator.ofFloat(ratingView, View.ALPHA, 1f),
                ObjectAnimator.ofFloat(moodsView, View.ALPHA, 1f)
            )
            animatorSet.playTogether(*animators)
        } else {
            val unfocusAnimators = arrayOf(
                ObjectAnimator.ofFloat(metadataView, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(ratingView, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(moodsView, View.ALPHA, 0f)
            )
            animatorSet.playTogether(*unfocusAnimators)
        }
        // The fade-in starts 600 ms after focus, while the fade-out starts at once. A quick focus
        // and unfocus therefore cancels the delayed fade-in before the text appears.
        animatorSet.startDelay = if (hasFocus) 600L else 0L
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 400

        currentAnimator?.cancel()
        currentAnimator = animatorSet
        animatorSet.start()
    }

    override fun bindItem(
        beltItem: ContentLink,
        activeBadges: List<Badge>,
        subtitle: String?,
        customState: TileCustomState?
    ) {
        // Comparison uses ContentLink equality, so an equal item bound again leaves every view as
        // it is.
        if (this.beltItem == beltItem) {
            // Skip binding if the view is already bound to the item.
            return
        }
        this.beltItem = beltItem

        // If the link cannot be realized, the method returns before any view is reset or any image
        // is requested.
        val item = beltItem.realize()
        if (item == null) {
            return
        }
        // Clears the badge up front; only the Show branch can set its text again, so other item
        // types keep it hidden.
        badgeView?.run {
            visibility = View.GONE
            text = ""
        }
        // This translucent background stands in for the artwork until a load succeeds.
        imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.White_30))
        imageLoaded = false

        val isVideo = item is BaseVideo
        // Videos use their "tile" image, then their "cover" image. A null result (no images, or
        // neither type) makes loadTileImage show the portrait placeholder and report failure, so
        // the title text appears.
        val imageUrl = when {
            isVideo -> {
                val baseVideoItem = item as BaseVideo
                baseVideoItem.images?.let {
                    it.find { image -> image.type == "tile" }?.src
                        ?: it.find { image -> image.type == "cover" }?.src
                }
            }
            else -> {
                item.portraitTileImage?.src
            }
        }

        loadTileImage(imageUrl, true) { isLoaded ->
            titleView?.apply {
                text = item.title
                // The title text shows only when no artwork loaded, taking the artwork's place.
                visibility = if (isLoaded) View.GONE else View.VISIBLE
            }
            if (isLoaded) {
                imageLoaded = true
                imageView?.setBackgroundResource(0)
            } else {
                imageView?.setBackgroundColor(ContextCompat.getColor(context, R.color.White_30))
            }
            badgeView?.apply {
                // The badge becomes visible here only if the Show branch gave it text. This covers
                // the case where the load completes after that branch has run.
                val shouldShowBadge = text?.isNotEmpty() ?: false
                visibility = if (shouldShowBadge) View.VISIBLE else View.GONE
            }
        }

        imageView?.contentDescription = item.title

        when (item) {
            is Show -> {
                setShowDetails(item)
                // A badge already in activeBadges is suppressed on this tile. A badge with a blank
                // label is also hidden.
                item.badge?.let {
                    if (activeBadges.contains(it)) {
                        badgeView?.apply {
                            visibility = View.GONE
                            text = ""
                        }
                    } else {
                        // The label decides whether a badge appears, but the text shown is
                        // displayLabel.
                        if (it.label.isNullOrBlank().not()) {
                            badgeView?.text = it.displayLabel

                            // Only "unavailable_online" is matched ignoring case; the other names
                            // must match exactly. Any unrecognised name falls back to the same
                            // blue as NEW_EPISODE.
                            @DrawableRes val backgroundRes = when {
                                it.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
                                "unavailable_online".equals(it.name, ignoreCase = true) -> R.drawable.badge_background_grey
                                it.name == "LIVE" || it.name == "NEXT" || it.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
                                else -> R.drawable.badge_background_blue
                            }
                            badgeView?.setBackgroundResource(backgroundRes)
                            // This covers a load that completed before this point; otherwise the
                            // load callback reveals the badge later.
                            if (imageLoaded) {
                                // Show the badge only if the image has been loaded
                                badgeView?.visibility = View.VISIBLE
                            }
                        } else {
                            badgeView?.visibility = View.GONE
                            badgeView?.text = ""
                        }
                    }
                }
            }
            is ShowVideo -> {
                setShowVideoDetails(item)
            }
            is CategoryItem -> {
                setCategoryDetails(item)
            }
            is BaseVideo -> {
                setBaseVideoDetails(item)

            }
            else -> {
                // Unsupported types leave the detail lines in whatever state the previous bind
                // left them; in debug builds, the type is logged through loggerCache.
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${this.determineLogTag()} - Media type is not supported in the Portrait tile: ${item.type}")
                    // Evaluated again; the results are not used
                    this.determineLogTag()
                    item.type
                }
            }
        }
    }
}
