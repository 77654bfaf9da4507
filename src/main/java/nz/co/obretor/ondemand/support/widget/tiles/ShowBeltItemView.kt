/*
 * Binds a content link to a tile that shows an image, an optional title and an optional badge,
 * using a portrait or landscape layout chosen at construction. bindItem realizes the link and
 * branches on its model type; each branch picks an image URL, passes it to loadImage, and in the
 * callback decides on the title from whether loading succeeded. The badge is hidden first and then
 * restyled, bound or left hidden per type. Focus changes animate the card, image and badge. When
 * the same link is bound again while the status icon and overlay are showing, the secondary view
 * and then the overlay shrink away.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppConfig
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.support.widget.BadgeView
import nz.co.obretor.ondemand.tv.R
import helpers.SportsVideoHelper
import listeners.BeltItemAnimatorListener
import utils.DimenUtils
import utils.LayoutUtils
import java.util.Locale

/**
 * Belt item view impl for showing Show/Video/Competition related media items
 */
class ShowBeltItemView(
        context: Context,
        private val portrait: Boolean = false)
    : BeltItemView(context, null) {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Runs before the property initializers below, since Kotlin runs init blocks and initializers
     * in declaration order; the findViewById lookups need the inflated layout.
     */
    init {
        LayoutUtils.inflate(this, when (portrait) {
            true -> R.layout.view_beltitem_portrait
            false -> R.layout.view_beltitem_show
        })
        super.setup(context)
    }

    // looked up once the layout has been inflated
    private val badgeView: BadgeView? = findViewById(R.id.beltitem_badge)

    private val titleView: AppCompatTextView? = findViewById(R.id.beltitem_show_title)
    private val imageContainer: CardView? = findViewById(R.id.tile_image_container)

    /**
     * Badge and title start hidden; each bind decides whether to show them.
     */
    init {
        badgeView?.visibility = View.GONE
        titleView?.visibility = View.GONE;
    }

    /**
     * Holds the last bound link: bindItem compares against it to skip rebinding the same content
     * and to detect a repeat bind.
     */
    override var beltItem: ContentLink? = null

    private fun setCompetition(bmi: Competition) {
        // Order of preference: first image typed "tile", then first typed "cover", then tileImage;
        // an item with only a cover image uses that cover's src.
        val imageUrl = bmi.images?.firstOrNull { it.type == "tile" }?.src
                ?: bmi.images?.firstOrNull { it.type == "cover" }?.src
                ?: bmi.tileImage?.src

        loadImage(imageUrl, portrait) { loadedImage ->
            if (!loadedImage) {
                // A failed load falls back to the plain tile background, and any exception from
                // setting it is ignored.
                try {
                    getImageView()?.setImageResource(R.drawable.bg_belt_tile)
                } catch (e: Exception) {

                }
            }

            titleView?.text = bmi.title
            // The title appears only when no image loaded, so the tile never shows both.
            titleView?.visibility = if (loadedImage) View.GONE else View.VISIBLE;
        }
    }

    private fun setIndividualSport(bmi: Sport) {
        // Same image order as for competitions: tile, then cover, then tileImage.
        val imageUrl = bmi.images?.firstOrNull { it.type == "tile" }?.src
                ?: bmi.images?.firstOrNull { it.type == "cover" }?.src
                ?: bmi.tileImage?.src

        loadImage(imageUrl, portrait) { loadedImage ->
            if (!loadedImage) {
                try {
                    getImageView()?.setImageResource(R.drawable.bg_belt_tile)
                } catch (e: Exception) {

                }
            }

            titleView?.text = bmi.title
            titleView?.visibility = if (loadedImage) View.GONE else View.VISIBLE
        }
    }

    private fun setSportVideoDetails(bmi: SportsVideo) {
        // Only a "tile" image is looked for here, with no cover or tileImage fallback.
        val imageUrl = bmi.images?.firstOrNull { it.type == "tile" }?.src

        loadImage(imageUrl, portrait) { loadedImage ->
            if (portrait) {
                titleView?.text = bmi.title
                titleView?.visibility = if (loadedImage) View.GONE else View.VISIBLE;
            } else {
                titleView?.visibility = View.GONE
            }
        }

        val isLive = bmi.isLive()
        val isUpcoming = SportsVideoHelper.isUpcoming(bmi)

        // Live takes priority over upcoming; a video that is neither gets no badge.
        if (isLive) {
            badgeView?.setStyle(R.drawable.badge_background_red, "LIVE")
        } else if (isUpcoming) {
            badgeView?.setStyle(R.drawable.badge_background_teal, "UPCOMING")
        } else {
            badgeView?.visibility = View.GONE
        }
    }

    override fun animateFocus(hasFocus: Boolean) {
        // Focused offsets are 1dp down and 4.5dp left, smaller than the 2dp and 5dp that
        // setInitialFocusState applies.
        val translateY = DimenUtils.dpToPx(context, 1.0f)
        val translateX = DimenUtils.dpToPx(context, 4.5f)

        var translateTargetY = if (hasFocus) translateY else 0f
        var translateTargetX = if (hasFocus) translateX else 0f

        val animatorSet = AnimatorSet()

        val animations = mutableListOf<Animator>()

        imageContainer?.let { container ->
            val targetAnimScale = if (hasFocus) 1.08f else 1.0f;
            // Pivot at the centre so the card grows evenly on every side; the container uses its
            // laid-out size, the image and badge their measured size.
            container.pivotX = container.width / 2f
            container.pivotY = container.height / 2f

            animations.add(ObjectAnimator.ofFloat(container, View.SCALE_X, targetAnimScale))
            animations.add(ObjectAnimator.ofFloat(container, View.SCALE_Y, targetAnimScale))
        }

        getImageView()?.let { imageView ->
            val targetAnimScale = if (hasFocus) {
                // While focused, the card grows to 1.08 and the image shrinks to 0.99 in portrait
                // or 0.965 in landscape; unfocused, all return to 1.0.
                if (portrait) 0.99f else 0.965f;
            } else {
                1.0f
            }
            imageView.pivotX = imageView.measuredWidth / 2f
            imageView.pivotY = imageView.measuredHeight / 2f

            animations.add(ObjectAnimator.ofFloat(imageView, View.SCALE_X, targetAnimScale))
            animations.add(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, targetAnimScale))
        }

        badgeView?.let { badgeView ->

            badgeView.pivotX = badgeView.measuredWidth / 2f
            badgeView.pivotY = badgeView.measuredHeight / 2f

            // The badge moves left by the X offset and down by the Y offset, and back to zero when
            // focus is lost.
            val translateAnimX = ObjectAnimator.ofFloat(badgeView, View.TRANSLATION_X, -translateTargetX)
            animations.add(translateAnimX)
            val translateAnimY = ObjectAnimator.ofFloat(badgeView, View.TRANSLATION_Y, translateTargetY)
            animations.add(translateAnimY)
        }

        // Nothing starts if none of the three views was found.
        if (animations.size > 0) {
            animatorSet.playTogether(animations)

            animatorSet.interpolator = DecelerateInterpolator()
            animatorSet.duration = 150
            animatorSet.start()
        }
    }

    override fun getImageView(): AppCompatImageView? {
        // Looked up on each call rather than cached in a field.
        return findViewById(R.id.beltitem_image)
    }

    override fun getSelectionBorderView(): View? {
        return findViewById(R.id.beltitem_selection_border)
    }

    override fun bindItem(beltItem: ContentLink, beltTabs: List<Badge>, originSection: String?) {
        // Uses equals, so an equal link skips reloading the image and badge, but the overlay logic
        // below still runs.
        if (this.beltItem != beltItem) {
            beltItem.realize().let { bmi ->
                badgeView?.visibility = View.GONE
                if (bmi is SportsVideo) {
                    setSportVideoDetails(bmi)
                } else if (bmi is Sport) {
                    setIndividualSport(bmi)
                } else if (bmi is Competition) {
                    setCompetition(bmi)
                } else {
                    // Other types use the portrait tile image in portrait layouts and the regular
                    // tile image otherwise; the title is only considered in portrait.
                    val imageUrl = if (portrait) {
                        bmi?.portraitTileImage?.src
                    } else {
                        bmi?.tileImage?.src
                    }

                    loadImage(imageUrl, portrait) { loadedImage ->
                        if (portrait) {
                            titleView?.text = bmi?.title
                            titleView?.visibility = if (loadedImage) View.GONE else View.VISIBLE;
                        }
                    }

                    if (bmi is Show) {
                        // favourited and live shows always bind the badge, others only when badges are enabled
                        if (bmi.isFavourite() || bmi.badge?.name?.uppercase(Locale.ROOT) == "LIVE" || AppConfig.showBadges) {
                            badgeView?.bind(bmi.badge, beltTabs, bmi.isFavourite())
                        } else {
                            badgeView?.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Must be computed before beltItem is reassigned below, or the comparison would always be
        // true.
        val statusIsVisibleQuery = (this.beltItem == beltItem) && (getStatusIcon()?.visibility == View.VISIBLE)

        this.beltItem = beltItem

        val overlay = overlayView
        val status = secondaryView

        if (overlay == null || status == null) {
            return
        }

        // Unless this is a repeat bind with a visible status icon and a visible overlay, both
        // views are hidden at once without animation.
        if (!statusIsVisibleQuery || overlay.visibility != View.VISIBLE) {
            overlayView?.visibility = View.INVISIBLE
            secondaryView?.visibility = View.INVISIBLE
            return
        }

        val overlayScaleX = overlay.scaleX

        // The pivot is 44 scaled by layoutScale and truncated; with a layoutScale of 1.5 it is 66.
        overlay.pivotX = (44 * OnDemandApp.shared.layoutScale).toInt().toFloat()
        overlay.pivotY = 0f

        val progressAnim = ObjectAnimator.ofFloat(overlay, "scaleX", 0f)
        val progressAnim2 = ObjectAnimator.ofFloat(overlay, "scaleY", 0f)

        val animator = AnimatorSet().apply {
            playTogether(progressAnim, progressAnim2)
            // Duration scales with the overlay's current width scale: 1.0 gives 500 ms, 0.4 gives
            // 200 ms, so a partly shrunk overlay finishes at the same speed.
            duration = (500 * overlayScaleX).toLong()
        }

        // The secondary view shrinks first, and the overlay's start is delayed by that duration so
        // the two run one after the other; at scale 1.0 the overlay starts after 500 ms.
        if (status.visibility == View.VISIBLE) {
            val vodAnim = status.scaleX
            val duration = (500 * vodAnim).toInt()
            val targetPivotX = (30 * OnDemandApp.shared.layoutScale).toInt()
            val targetPivotY = (16 * OnDemandApp.shared.layoutScale).toInt()
            status.pivotX = targetPivotX.toFloat()
            status.pivotY = targetPivotY.toFloat()

            val statusProgressAnim = ObjectAnimator.ofFloat(status, "scaleX", 0f)
            val statusProgressAnim2 = ObjectAnimator.ofFloat(status, "scaleY", 0f)

            val statusAnimator = AnimatorSet().apply {
                playTogether(statusProgressAnim, statusProgressAnim2)
                this.duration = duration.toLong()
                start()
            }

            animator.startDelay = duration.toLong()
        }

        // The listener is attached only to the overlay animation, which ends last.
        animator.addListener(BeltItemAnimatorListener(this))
        animator.start()
    }

    /**
     * Places the badge at its focused or unfocused offset immediately, with no animation, after
     * the base class sets its own state.
     */
    override fun setInitialFocusState(isFocused: Boolean) {
        super.setInitialFocusState(isFocused)

        val translateY = DimenUtils.dpToPx(context, 2.0f)
        val translateX = DimenUtils.dpToPx(context, 5.0f)

        var translateTargetY = if (isFocused) translateY else 0f
        var translateTargetX = if (isFocused) translateX else 0f

        badgeView?.let { badge ->
            badge.pivotX = badge.measuredWidth / 2f
            badge.pivotY = badge.measuredHeight / 2f

            badge.translationX = -translateTargetX
            badge.translationY = translateTargetY
        }
    }
}
