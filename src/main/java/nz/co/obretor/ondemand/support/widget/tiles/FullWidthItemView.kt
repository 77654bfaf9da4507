/*
 * FullWidthItemView is a belt tile that shows one ContentLink as an image card with an optional
 * title and badge. bindItem resolves the link with realize() and hands the concrete type to a
 * matching setter. Each setter loads the tile image and, through the loadTileImage callback, shows
 * the title only when no image was found. The setters also decide whether the badge shows. When
 * the same item is bound again, bindItem skips the content and only collapses or hides the
 * watch-later ribbon and icon. animateOverlay and setInitialFocusState move the card, image and
 * badge for focus, animated or instantly.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import listeners.WatchLaterAnimationListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.util.ViewUtils
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.support.widget.BadgeView
import draranex.SportsVideoFormatter

/**
 * The only constructor takes a context and the portrait flag, so lint's check for the standard
 * view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class FullWidthItemView(context: Context, @JvmField val portrait: Boolean = false) : BeltItemView(context, null) {

    /**
     * These views are looked up once in init from whichever layout was inflated, and every use
     * goes through a null check. A layout that lacks one of these ids just skips that part.
     */
    @JvmField
    val badgeView: BadgeView?
    @JvmField
    val titleView: AppCompatTextView?
    @JvmField
    val tileContainer: CardView?

    override var beltItem: ContentLink? = null

    init {
        // The layout has to be inflated before the findViewById calls below, or they would find
        // nothing.
        inflate(if (portrait) R.layout.view_beltitem_portrait else R.layout.view_beltitem_show)
        initViews(context)
        badgeView = findViewById(R.id.beltitem_badge)
        // The badge and title start hidden, and the setters called from bindItem decide whether
        // they appear.
        badgeView?.visibility = View.GONE


        titleView = findViewById(R.id.beltitem_show_title)
        titleView?.visibility = View.GONE
        tileContainer = findViewById(R.id.tile_image_container)

    }

    private fun setVideoDetails(b: BaseVideo) {
        // This takes the first image of type "tile". If there are no images or no tile image, null
        // goes to loadTileImage.
        val imageSrc = b.images?.firstOrNull { it.type == "tile" }?.src
        // In portrait the title is a fallback that shows only when hasImage is false. In landscape
        // the title never shows.
        this.loadTileImage(imageSrc, this.portrait) { hasImage ->
            if (this.portrait) {
                titleView?.text = b.title
                titleView?.visibility = if (hasImage) View.GONE else View.VISIBLE
            } else {
                titleView?.visibility = View.GONE
            }
        }
        // LIVE is checked before UPCOMING, so a video that is both gets the red LIVE badge.
        val isLive = b.isLive()
        val isUpcoming = SportsVideoFormatter.isUpcoming(b)
        if (isLive) {
            badgeView?.applyStyle(R.drawable.badge_background_red, "LIVE")
        } else if (isUpcoming) {
            badgeView?.applyStyle(R.drawable.badge_background_teal, "UPCOMING")
        } else {
            badgeView?.visibility = View.GONE
        }
    }

    private fun setCompetition(b: Competition) {
        // Clears the cached badge too, so a later setBadge of the same badge shows it again.
        badgeView?.setBadge(null, isCompressed = false)
        badgeView?.visibility = View.GONE
        // The image falls back from a "tile" image to a "cover" image and then to tileImage. For
        // example, a competition with only a cover image shows that cover.
        val imageSrc = b.images?.firstOrNull { it.type == "tile" }?.src ?: b.images?.firstOrNull { it.type == "cover" }?.src ?: b.tileImage?.src
        this.loadTileImage(imageSrc, this.portrait) { hasImage ->
            if (!hasImage) {
                // When no image was found, the placeholder background is set. Any exception is
                // swallowed, so the title fallback below still runs.
                try {
                    imageView?.setImageResource(R.drawable.bg_belt_tile)
                } catch (e: Exception) {
                }
            }
            // Unlike the video setters, competitions show the fallback title in both orientations.
            titleView?.text = b.title
            titleView?.visibility = if (hasImage) View.GONE else View.VISIBLE
        }
    }

    /**
     * This follows the same image fallback, placeholder and title rules as setCompetition, with
     * the badge cleared in the same way.
     */
    private fun setIndividualSport(b: Sport) {
        badgeView?.setBadge(null, isCompressed = false)
        badgeView?.visibility = View.GONE
        val imageSrc = b.images?.firstOrNull { it.type == "tile" }?.src ?: b.images?.firstOrNull { it.type == "cover" }?.src ?: b.tileImage?.src
        this.loadTileImage(imageSrc, this.portrait) { hasImage ->
            if (!hasImage) {
                try {
                    imageView?.setImageResource(R.drawable.bg_belt_tile)
                } catch (e: Exception) {
                }
            }
            titleView?.text = b.title
            titleView?.visibility = if (hasImage) View.GONE else View.VISIBLE
        }
    }

    private fun setShowVideoDetails(b: ShowVideo) {
        // Show videos use coverImage, not the typed tile image list.
        val imageSrc = b.coverImage?.src
        this.loadTileImage(imageSrc, this.portrait) { hasImage ->
            if (this.portrait) {
                titleView?.text = b.title
                titleView?.visibility = if (hasImage) View.GONE else View.VISIBLE
            } else {
                titleView?.visibility = View.GONE
            }
        }
        val isLive = b.isLive
        val isUpcoming = b.isComingUp
        if (isLive) {
            badgeView?.applyStyle(R.drawable.badge_background_red, "LIVE")
        } else if (isUpcoming) {
            badgeView?.applyStyle(R.drawable.badge_background_teal, "UPCOMING")
        } else {
            badgeView?.visibility = View.GONE
        }
    }

    /**
     * Each animator runs to an absolute target, so an animation that starts mid-transition
     * continues from the current scale or offset. With animateIn, the card grows to 1.08 and the
     * image shrinks to 0.965, or 0.99 in portrait. The badge moves 4.5dp left and 1dp down. With
     * animateIn false, everything returns to scale 1 and zero offset.
     */
    override fun animateOverlay(animateIn: Boolean) {
        var dpX = 4.5f
        val dpY = 1.0f
        var xOffset = ViewUtils.dpToPx(this.context, dpX)
        var yOffset = ViewUtils.dpToPx(this.context, dpY)
        if (!animateIn) {
            xOffset = 0f
        }
        if (!animateIn) {
            yOffset = 0f
        }
        var duration: Long = 150
        var scale = 1f
        val set = AnimatorSet()
        val animators = mutableListOf<Animator>()
        tileContainer?.run {
            val scaleVal = if(animateIn) 1.08f else 1f
            // A centre pivot makes the card grow evenly on all sides.
            pivotX = this.width.toFloat() / 2
            pivotY = this.height.toFloat() / 2
            animators.add(ObjectAnimator.ofFloat(this, View.SCALE_X, scaleVal))
            animators.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, scaleVal))
        }
        imageView?.run {
            if (animateIn) {
                if (portrait) scale = 0.99f else scale = 0.965f
            }
            pivotX = this.measuredWidth.toFloat() / 2
            pivotY = this.measuredHeight.toFloat() / 2
            animators.add(ObjectAnimator.ofFloat(this, View.SCALE_X, scale))
            animators.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, scale))
        }
        badgeView?.run {
            pivotX = badgeView!!.measuredWidth.toFloat() / 2
            pivotY = badgeView!!.measuredHeight.toFloat() / 2
            animators.add(ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -xOffset))
            animators.add(ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, yOffset))
        }
        // The list is empty only when the card, image and badge views are all missing. In that
        // case nothing is started.
        if (animators.size > 0) {
            set.playTogether(animators)
            set.interpolator = DecelerateInterpolator()
            set.duration = duration
            set.start()
        }
    }

    override fun bindItem(item: ContentLink, badges: List<Badge>, watchLaterSelectedIconUrl: String?, customState: TileCustomState?) {
        // Content is reloaded only when the item is not equal to the current one. Binding an equal
        // item again leaves the image, title and badge untouched.
        if (beltItem != item) {
            val realItem = item.realize()
            when (realItem) {
                is BaseVideo -> setVideoDetails(realItem)
                is Sport -> setIndividualSport(realItem)
                is Competition -> setCompetition(realItem)
                is ShowVideo -> setShowVideoDetails(realItem)
                else -> {
                    // Other content types pick the portrait or landscape tile image to match the
                    // orientation the view was built with.
                    val src = when (portrait) {
                        true -> realItem?.portraitTileImage?.src
                        false -> realItem?.tileImage?.src
                    }
                    this.loadTileImage(src, this.portrait) { hasImage ->
                        if (this.portrait) {
                            titleView?.text = realItem?.title
                            titleView?.visibility = if (hasImage) View.GONE else View.VISIBLE
                        } else {
                            titleView?.visibility = View.GONE
                        }
                    }

                    // For example, on a non-TV device a non-favourite show with badge "live" keeps
                    // it, because the name is upper-cased before the check, while "NEW" is hidden.
                    // On TV every show goes to setBadge.
                    if (realItem is Show) {
                        // Non-favourite shows only keep a badge when it is a live one, except on TV
                        if (!realItem.isFavourite() && realItem.badge?.name?.uppercase() != "LIVE" && !CommonGlobal.isTV) {
                            badgeView?.visibility = View.GONE
                        } else {
                            badgeView?.setBadge(realItem.badge, badges, realItem.isFavourite())
                        }
                    } else {
                        badgeView?.setBadge(null, badges, false)
                        badgeView?.visibility = View.GONE
                    }
                }
            }
        }

        // This is computed before beltItem is overwritten on the next line; checking after that
        // assignment would always give true.
        val sameBeltItem = beltItem == item
        beltItem = item

        // This is true only when the same item is bound again while the status icon is visible.
        val watchLaterVisibility = sameBeltItem && statusIcon?.visibility == View.VISIBLE
        if (statusRibbon != null && statusIcon != null) {
            // Same item rebound while the status icon shows: shrink the watch-later ribbon and icon away
            if (watchLaterVisibility && statusRibbon!!.visibility == View.VISIBLE) {
                val rScaleX = statusRibbon!!.scaleX
                // The ribbon shrinks toward a point 44dp in from its left edge on its top edge,
                // converted to pixels with the screen density.
                statusRibbon!!.pivotX = (44 * OnDemandApp.shared.screenDensity).toInt().toFloat()
                statusRibbon!!.pivotY = 0f

                val set = AnimatorSet()
                set.playTogether(ObjectAnimator.ofFloat(statusRibbon, "scaleX", 0f),
                        ObjectAnimator.ofFloat(statusRibbon, "scaleY", 0f))
                // The duration scales with the current scale. A ribbon at scale 1 collapses in
                // 500ms and one at 0.5 in 250ms, so a collapse that resumes keeps the same speed.
                set.duration = (500 * rScaleX).toLong()

                if (statusIcon!!.visibility == View.VISIBLE) {
                    val iScaleX = statusIcon!!.scaleX
                    val xA = (30 * OnDemandApp.shared.screenDensity).toInt()
                    val yA = (16 * OnDemandApp.shared.screenDensity).toInt()
                    statusIcon!!.pivotX = xA.toFloat()
                    statusIcon!!.pivotY = yA.toFloat()

                    val set2 = AnimatorSet()
                    set2.playTogether(ObjectAnimator.ofFloat(statusIcon, "scaleX", 0f),
                            ObjectAnimator.ofFloat(statusIcon, "scaleY", 0f))
                    set2.duration = (iScaleX * 500L).toInt().toLong()
                    set2.start()

                    // The ribbon waits until the icon has collapsed. For example, with the icon at
                    // scale 0.8, the icon shrinks over 400ms and the ribbon starts at 400ms.
                    set.startDelay = (iScaleX * 500L).toInt().toLong()
                }

                set.addListener(WatchLaterAnimationListener(this))
                set.start()
            } else {
                // In every other case both views are hidden at once, and INVISIBLE keeps their
                // layout space.
                statusRibbon!!.visibility = View.INVISIBLE
                statusIcon!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The image view is looked up again on each access rather than cached.
     */
    override val imageView: AppCompatImageView?
        get() = findViewById<View>(R.id.beltitem_image) as AppCompatImageView?

    override val selectionBorderView: View?
        get() = findViewById(R.id.beltitem_selection_border)

    /**
     * This applies the badge offset at once, with no animation: 5dp left and 2dp up-to-down (2dp
     * down) when selected, and zero otherwise. These are different values from the 4.5dp and 1dp
     * that animateOverlay uses.
     */
    override fun setInitialFocusState(selected: Boolean) {
        super.setInitialFocusState(selected)

        val dpX = 5.0f
        val dpY = 2.0f
        var xOffset = ViewUtils.dpToPx(this.context, dpX)
        var yOffset = ViewUtils.dpToPx(this.context, dpY)
        if (!selected) {
            xOffset = 0f
        }
        if (!selected) {
            yOffset = 0f
        }
        badgeView?.run {
            pivotX = badgeView!!.measuredWidth.toFloat() / 2
            pivotY = badgeView!!.measuredHeight.toFloat() / 2
            translationX = -xOffset
            translationY = yOffset
        }
    }

}
