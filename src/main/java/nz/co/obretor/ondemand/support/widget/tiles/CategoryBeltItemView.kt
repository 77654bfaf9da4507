/*
 * Builds one category tile for a belt and fills it from a ContentLink. The init block picks one of
 * three layouts (circular on TV, circular off TV, or rectangular) and sizes the container, partly
 * from TileLayoutConfig, whose sizes stay 0 until computeTileSizes runs. bindItem sets the title
 * and subtitle and hands the image to loadImage: circular tiles use Picasso with an oval
 * transform, and rectangular tiles use the base loadTileImage. Focus is handled in two ways. On
 * TV, animateOverlay dims or restores the circular tile's texts. Off TV, onStart and onRecycled
 * fade the tint overlay in and out through one shared fadeAnimator, and each new fade cancels the
 * previous one.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView


import com.makeramen.roundedimageview.RoundedTransformationBuilder
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.play.model.embedded.Image
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.tv.R

class CategoryBeltItemView(context: Context, isCircular: Boolean = false, animateOnBind: Boolean = false) : BeltItemView(context, null) {

    /**
     * Single-argument constructor for callers that only have a Context; animateOnBind also falls
     * back to false.
     */
    constructor(context: Context) : this(context, false)

    /**
     * Returns the beltItem that is currently bound to the tile
     */
    override var beltItem: ContentLink? = null
    val isCircular: Boolean = isCircular
    private val animateOnBind: Boolean = animateOnBind

    /**
     * Shared by onStart and onRecycled; each cancels the running fade before replacing it, so only
     * one tint fade is live at a time.
     */
    private var fadeAnimator: ObjectAnimator? = null
    /**
     * Holds the last text fade from animateOverlay, so a new focus change can cancel it before
     * starting its own.
     */
    private var alphaAnimatorSet: AnimatorSet? = null

    private val titleView: TextView?
    private var subtitleView: TextView? = null
    /**
     * Looked up only for circular tiles off TV; elsewhere it stays null and the tint fades do
     * nothing.
     */
    private var tintView: View? = null
    /**
     * Looked up only for rectangular layouts; the imageView getter falls back to findViewById when
     * it is null.
     */
    private var categoryImageView: AppCompatImageView? = null

    init {
        // Circular tiles use the "_new" layout on TV and the older circular layout elsewhere; all
        // other tiles use the plain category layout.
        inflate(
                if (isCircular) {
                    if (CommonGlobal.isTV()) {
                        R.layout.view_beltitem_category_circular_new

                    } else {
                        R.layout.view_beltitem_category_circular

                    }
                } else {
                    R.layout.view_beltitem_category
                }
        )


        titleView = findViewById(R.id.beltitem_category_title)
        // With animateOnBind the title starts fading to fully transparent over 400 ms as soon as
        // the tile is built.
        if (animateOnBind && titleView != null) {
            titleView?.animate()?.alpha(0f)?.setDuration(400)?.start()
        }
        if (isCircular) {
            findViewById<AppCompatImageView>(R.id.beltitem_category_circular_frame)
            if (CommonGlobal.isTV()) {
                (findViewById<View>(R.id.beltitem_category_container) as? RelativeLayout)?.layoutParams?.apply {
                    width = context.resources.getDimension(R.dimen.branded_category_belt_width_new).toInt()
                    height = context.resources.getDimension(R.dimen.branded_category_belt_height_new).toInt()
                }
            } else {
                tintView = findViewById(R.id.beltitem_category_tint)
                (findViewById<View>(R.id.beltitem_category_container) as? RelativeLayout)?.layoutParams?.apply {
                    // Only the width is forced here, and it is 0 if
                    // TileLayoutConfig.computeTileSizes has not run yet.
                    width = TileLayoutConfig.tileWidth
                }
            }
            subtitleView = findViewById(R.id.beltitem_category_subtitle)
        } else {
            if (CommonGlobal.isTV()) {
                (findViewById<View>(R.id.beltitem_category_container) as? RelativeLayout)?.layoutParams?.apply {
                    // Rectangular tiles on TV take both width and height from the shared config.
                    width = TileLayoutConfig.tileWidth
                    height = TileLayoutConfig.tileHeight
                }
            }
            categoryImageView = findViewById(R.id.beltitem_category_image)
        }

        // Runs the base-class setup only after the subviews above have been found.
        initViews(context)
    }

    override fun animateOverlay(isOnTop: Boolean) {
        val title = titleView
        val subtitle = subtitleView
        // The subtitle's selected state is updated even when no animation follows: it is always
        // true off TV, and true on TV only for the top tile.
        subtitle?.isSelected = isOnTop || !CommonGlobal.isTV()

        // Only circular tiles on TV, with both text views present, animate their text.
        if (!CommonGlobal.isTV() || !isCircular || subtitle == null || title == null) {
            return
        }

        val animSet = AnimatorSet()
        if (isOnTop) {
            animSet.playTogether(
                    ObjectAnimator.ofFloat(title, View.ALPHA, 1f),
                    ObjectAnimator.ofFloat(subtitle, View.ALPHA, 1f))
        } else {
            // ofFloat with one value animates from the current alpha, so repeated calls move
            // smoothly, for example from 1 to 0.45 for the title and to 0.5 for the subtitle.
            animSet.playTogether(
                    ObjectAnimator.ofFloat(title, View.ALPHA, 0.45f),
                    ObjectAnimator.ofFloat(subtitle, View.ALPHA, 0.5f))
        }
        animSet.interpolator = DecelerateInterpolator()
        animSet.duration = 250

        alphaAnimatorSet?.cancel()
        alphaAnimatorSet = animSet
        animSet.start()
    }

    override fun onRecycled() {
        // Tint fades apply only to circular tiles off TV.
        if (!isCircular || CommonGlobal.isTV()) return

        // Fade out the tint overlay
        fadeAnimator?.cancel()

        tintView?.let {
            // Fades the tint from 1 to 0.1 over 100 ms. Whether the fade ends or is cancelled, the
            // tint is left at 0.1 and INVISIBLE. When onStart cancels this fade, these handlers
            // run first, and the new fade then makes the tint visible again.
            fadeAnimator = ObjectAnimator.ofFloat(it, "alpha", 1f, 0.1f).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                        tintView?.alpha = 0.1f
                        tintView?.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        tintView?.alpha = 0.1f
                        tintView?.visibility = View.INVISIBLE
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                duration = 100
                start()
            }
        }
    }

    override fun onStart() {
        if (!isCircular || CommonGlobal.isTV()) return

        // Fade in the tint overlay
        fadeAnimator?.cancel()
        tintView?.let {
            // The fade starts at 0.1, and onAnimationStart makes the tint VISIBLE again because
            // onRecycled left it INVISIBLE.
            fadeAnimator = ObjectAnimator.ofFloat(it, "alpha", 0.1f, 1f).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {
                        tintView?.alpha = 0.1f
                        tintView?.visibility = View.VISIBLE
                    }
                })
                duration = 100
                start()
            }
        }
    }

    override fun bindItem(beltItem: ContentLink, badges: List<Badge>, uri: String?, data: TileCustomState?) {
        // Binding an equal ContentLink again does nothing, which avoids reloading the image and
        // restarting animations.
        if (this.beltItem == beltItem) {
            return
        }
        this.beltItem = beltItem

        // When realize() returns null, the new link is still stored but the views keep their old
        // content.
        val item = beltItem.realize() ?: return

        loadImage(item.tileImage)

        // If we don't have a src to show - set the title of the category
        if (!isCircular && item.logo?.src == null) {
            titleView?.text = item.title
            titleView?.visibility = View.VISIBLE
            subtitleView?.visibility = View.GONE
            return
        }

        imageView?.contentDescription = item.title
        titleView?.text = item.title
        titleView?.visibility = View.VISIBLE
        titleView?.isSelected = true

        // Joins at most two tags, so ["Drama","Comedy","Kids"] becomes "Drama  •  Comedy"; a
        // non-CategoryItem or missing tags gives an empty subtitle.
        val subtitle = (item as? CategoryItem)?.displayTags?.take(2)?.joinToString("  •  ")
        subtitleView?.text = subtitle ?: ""
        subtitleView?.isSelected = !CommonGlobal.isTV()
        subtitleView?.visibility = View.VISIBLE
    }

    override val selectionBorderView: View?
        get() = findViewById(if (isCircular) R.id.beltitem_category_circular_frame else R.id.beltitem_selection_border)

    override val imageView: AppCompatImageView?
        get() = categoryImageView ?: findViewById(R.id.beltitem_category_image)

    private fun loadImage(image: Image?) {
        if (isCircular) {
            // A null source leaves the image untouched. A source equal to loadedUrl, or a blank
            // one, is skipped, and because loadedUrl is set only on success, a failed URL is tried
            // again on the next bind.
            val src = image?.src ?: return
            if (src != loadedUrl && !src.isBlank()) {
                val rt = RoundedTransformationBuilder().cornerRadiusDp(
                        context.resources.getDimension(R.dimen.branded_category_image_inner_radius_new)
                ).oval(true).build()

                Picasso.get()
                        .load(src)
                        .resizeDimen(R.dimen.branded_category_image_container_size_new, R.dimen.branded_category_image_container_size_new)
                        .centerCrop()
                        .transform(rt)
                        .noPlaceholder()
                        .into(imageView, object : Callback {
                            override fun onSuccess() {
                                loadedUrl = src
                            }

                            override fun onError(e: Exception) {
                                // On failure the default tile drawable is shown, and the error is
                                // logged only in debug builds.
                                imageView?.setImageResource(R.drawable.bg_tile_default)
                                if (BuildConfig.DEBUG) {
                                    loggerCache.onNext("\ne::".plus(determineLogTag()).plus(" - ").plus("Error loading $src with Picasso"))
                                    determineLogTag()

                                }
                            }
                        })
            }
        } else {
            // Rectangular tiles load through the base helper with an empty callback; with
            // animateOnBind the image also fades to half opacity over 400 ms.
            loadTileImage(image?.src, false) {}
            if (animateOnBind) {
                categoryImageView?.animate()?.alpha(0.5f)?.setDuration(400)?.start()
            }
        }
    }
}
