/*
 * Binds a ContentLink into a RecyclerView row by choosing or reusing a tile view that matches the
 * item's class, the module's tile style and search mode, then placing it in the holder's
 * container. doBind writes the holder's contentLink, container, tileView, titleView and
 * unfocusedAlpha. applyFocusScale reads those fields to scale the tile's selection border and
 * image and to resize the title for the current focus. On TV the bind also adds a title under some
 * tiles and routes container clicks to setPosition; otherwise a TouchHandler is attached. The
 * focus scale picked during the bind is passed to a new FocusHandler each time.
 */
package nz.co.obretor.ondemand.play.ui.base.presenters

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

import com.welveza.core4.extensions.applyViewAttributes
import com.welveza.core4.extensions.setOnDebounceClickListener

import app.analytics.dpToPx

import listener.FocusHandler
import listener.SearchTitleView
import listener.TouchHandler

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.Competition
import nz.co.obretor.ondemand.common.model.embedded.HomePage
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.model.embedded.Sport
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.support.widget.tiles.BeltItemView
import nz.co.obretor.ondemand.support.widget.tiles.CategoryBeltItemView
import nz.co.obretor.ondemand.support.widget.tiles.FullWidthItemView
import nz.co.obretor.ondemand.support.widget.tiles.FullWidthLargeItemView
import nz.co.obretor.ondemand.support.widget.tiles.HomePortraitBeltItemView
import nz.co.obretor.ondemand.support.widget.tiles.SearchVideoItemView
import nz.co.obretor.ondemand.tv.R

import tileviews.MoreItemView
import tileviews.ProgrammeItemView

/**
 * Purpose of this class is to wrap all base functionality needed for a viewholder with the ability to bind the contents of the viewholder using a variety of methods.
 *
 */
abstract class TileViewHolder(itemView: View, @IdRes val containerId: Int, val titleVisible: Boolean = false, val searchMode: Boolean = false) : RecyclerView.ViewHolder(itemView) {

    /**
     * Set at the start of every doBind, before any early return; reading it before the first bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var contentLink: ContentLink
    /**
     * Looked up again from containerId on each bind; it stays null when the item view has no child
     * with that id, and every container step is then skipped.
     */
    var container: LinearLayout? = null

    /**
     * Kept across binds so doBind can reuse the previous tile when its class, and in most branches
     * its href, still match.
     */
    var tileView: BeltItemView? = null
    /**
     * Created on the first TV bind that needs a title and reused after that; it is re-added to the
     * container on each such bind.
     */
    var titleView: SearchTitleView? = null
    var lastItemId: Long = 0
    var unfocusedAlpha = 0f
    val focusedAlpha = 1f
    /**
     * doBind calls this with the bound position when the container is clicked on TV.
     */
    abstract fun setPosition(position: Int)
    /**
     * Reads focus from itemView rather than from a parameter, so it can run at bind time as well
     * as on focus changes. For example, with focusedScale 1.08 a focused holder draws its border
     * and image at 108% with border alpha 1. An unfocused one goes back to 1.0 with border alpha
     * unfocusedAlpha. Nothing happens while tileView is null, and that includes the title.
     */
    fun applyFocusScale(focusedScale: Float) {
        var scale = focusedScale
        tileView?.let {
            val hasFocus = itemView.hasFocus()

            if (!hasFocus) {
                scale = 1f
            }

            // The pivot is placed at the measured centre so the view grows evenly on all sides;
            // before the first measure both sizes are 0 and the pivot sits at the top-left corner.
            it.selectionBorderView?.run {
                pivotX = measuredWidth.toFloat() / 2
                pivotY = measuredHeight.toFloat() / 2
                scaleX = scale
                scaleY = scale
                alpha = if (hasFocus) focusedAlpha else unfocusedAlpha
            }
            it.imageView?.run {
                pivotX = measuredWidth.toFloat() / 2
                pivotY = measuredHeight.toFloat() / 2
                scaleX = scale
                scaleY = scale
            }
            // The title's line limits follow focus, so a focused tile can show a longer title and
            // an unfocused one keeps a single line.
            titleView?.apply {
                maxLines = if (hasFocus) 3 else 1
            }
            titleView?.apply {
                setSingleLine(!(hasFocus))
            }
        }
    }

    companion object {

        /**
         * Generated once when the companion is initialised, so every tile bound here shares this
         * one id.
         */
        val viewId = View.generateViewId()

        /**
         * Binds values from a content link, choosing the tile view that fits the item and its module.
         *
         * @param contentLink ContentLink Contains Type and href to data.
         */
        fun doBind(holder: TileViewHolder, contentLink: ContentLink,
                        item: BaseMediaItem?,
                        position: Int,
                        suppressedBadges: List<Badge> = listOf(),
                        module: Module? = null,
                        animate: Boolean = false,
                        compact: Boolean = false,
                        state: TileCustomState? = null,
                        onFocusChange: (Boolean) -> Unit = {},
                        addPadding:Boolean = true) {

            // Stored before any return, so the holder holds the new link even when no tile is
            // produced.
            holder.contentLink = contentLink
            // A passed item takes precedence; only when it is null is the link realised into an
            // item.
            var mediaItem = item ?: contentLink.realize()

            val context: Context = holder.itemView.context ?: return
            holder.container = holder.itemView.findViewById(holder.containerId)

            // With no module, all three style flags are false; the compact movie layout needs both
            // movie tiles and compact.
            var movieTile = (module?.let { it.hasMovieTiles() }?: false)
            var areaTileCircle = (module?.let { it.hasCircularTiles() }?:false)
            var roadBlock = (module?.let { it.hasLargeLandscapeTiles()} ?: false)
            var movieTileCompact = movieTile && compact


            // Focus scale: circular tiles use 1.05, non-compact movie tiles 1.04, everything else
            // 1.08. For example, a movie-tile module with compact=true gets 1.08. Some branches
            // below reset it to 1.0.
            var scale: Float = if (areaTileCircle) 1.05f else {
                if(movieTile && !compact) 1.04f else 1.08f
            }
            // The order of checks matters: the internal More type wins first, then a roadblock
            // module outside search for any item class, and only then the item's class. The third
            // MoreItemView argument is true only outside search when the module is a roadblock or
            // compact movie module.
            val tile = if(contentLink.type == ":Internal:More:") {
                MoreItemView(context,movieTile, !holder.searchMode && (roadBlock || movieTileCompact)  )
            }else if (!holder.searchMode && roadBlock) {
                scale = 1.0f
                (if ((holder.tileView as? FullWidthLargeItemView)?.beltItem?.href == contentLink.href) {
                    holder.tileView
                } else {
                    FullWidthLargeItemView(context, animate)
                });
            }else if (mediaItem is Programme) {
                // Programme tiles are never reused; a new view is built on every bind.
                ProgrammeItemView(context, null)

            } else if (mediaItem is Show || mediaItem is HomePage) {
                if(movieTileCompact) {
                    (if (holder.tileView is HomePortraitBeltItemView) {
                        holder.tileView
                    } else {
                        HomePortraitBeltItemView(context)
                    })
                }else {
                    (if (holder.tileView is FullWidthItemView && (holder.tileView as? FullWidthItemView)?.portrait == movieTile) {
                        holder.tileView
                    } else {
                        FullWidthItemView(context, movieTile)
                    })
                }
            } else if (mediaItem is Channel) {
                // Channel tiles are always built new, with the default constructor.
                FullWidthItemView(context)
            } else if (mediaItem is CategoryItem) {
                // A new category tile is built when the old tile is not a category tile or its
                // circular flag differs from the module's; otherwise the old one is kept.
                if (holder.tileView !is CategoryBeltItemView || (holder.tileView as? CategoryBeltItemView)?.isCircular != areaTileCircle) CategoryBeltItemView(context, areaTileCircle, animate) else holder.tileView
            } else if (mediaItem is SportsVideo || mediaItem is NewsVideo) {
                // Outside search with no module these videos get the large tile; in search they
                // get the search tile; inside a module they get a full-width tile.
                if(!holder.searchMode && module == null ) {
                    scale = 1.0f
                    (if ((holder.tileView as? FullWidthLargeItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        FullWidthLargeItemView(context, animate)
                    })
                }else if(holder.searchMode) {
                    scale = 1.0f
                    (if ((holder.tileView as? SearchVideoItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        SearchVideoItemView(context, movieTile)
                    })
                }else
                {
                    (if((holder.tileView as? FullWidthItemView)?.beltItem?.href == contentLink.href) {holder.tileView} else  {FullWidthItemView(context, movieTile)})
                }
            } else if (mediaItem is ShowVideo) {
                if(holder.searchMode) {
                    scale = 1.0f
                    (if ((holder.tileView as? SearchVideoItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        SearchVideoItemView(context, movieTile)
                    })
                }else {
                    (if ((holder.tileView as? FullWidthItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        FullWidthItemView(context, movieTile)
                    })
                }
            } else if (mediaItem is Sport || mediaItem is Competition) {
                if (!holder.searchMode && module == null) {
                    scale = 1.0f
                    (if ((holder.tileView as? FullWidthLargeItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        FullWidthLargeItemView(context, animate)
                    })
                }else {
                    (if ((holder.tileView as? FullWidthItemView)?.beltItem?.href == contentLink.href) {
                        holder.tileView
                    } else {
                        FullWidthItemView(context, movieTile)
                    })
                }
            } else if (contentLink.type == "show") {
                (if (holder.tileView is FullWidthItemView && (holder.tileView as? FullWidthItemView)?.portrait == movieTile) {
                    holder.tileView
                } else {
                    FullWidthItemView(context, movieTile)
                })
            } else {
                // Unmatched types return before tileView or the container is touched, so the row
                // keeps showing its previous tile.
                return
            }

            holder.tileView = tile

            //Full width tiles are not scaled on focus
            if(tile is FullWidthItemView)
                // Because this runs after the branch, the 1.04 or 1.08 chosen above is dropped for
                // every FullWidthItemView, whichever branch built it.
                scale = 1.0f

            tile?.id = viewId

            // On TV, children are left unclipped so scaled content can draw outside the tile's
            // bounds.
            if (CommonGlobal.isTV()) {
                holder.tileView?.apply {
                    clipChildren = false
                }
            }

            //Circular area tiles keep a faint selection border when unfocused
            holder.unfocusedAlpha = if(areaTileCircle)
                0.15f
            else
                0.0f

            holder.container?.apply {
                clipChildren = false
                clipToPadding = false
                // Clearing first detaches a reused tile, and any old title, from this container.
                // Adding a view that still has a parent would throw.
                removeAllViews()
                addView(holder.tileView, LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            holder.tileView?.let {
                // A missing module or module title is passed as an empty string.
                it.bindItem(contentLink, suppressedBadges, module?.title?:"", state)
            }


            if (CommonGlobal.isTV()) {
                // More tiles, non-circular category tiles and full-width tiles get a title;
                // circular area tiles do not.
                var showsTitle = holder.tileView is MoreItemView || (holder.tileView is CategoryBeltItemView && !areaTileCircle) || holder.tileView is FullWidthItemView
                if (showsTitle) {
                    //Tiles other than circle tiles show a text view below them
                    if (holder.titleView == null) {
                        holder.titleView = SearchTitleView(holder.itemView.context)
                    }
                    var text = ""
                    // Full-width and category tiles show the item title; others use the tile's
                    // trimmed label. A blank label on a module titled "Drama" gives "More Drama",
                    // and with no module the result is "More " with a trailing space.
                    if (holder.tileView is FullWidthItemView || holder.tileView is CategoryBeltItemView) {
                        text = mediaItem?.title ?: ""
                    } else {
                        text = (holder.tileView?.beltItem?.label ?: "").trim()
                        if (text == "") {
                            text = "More ${module?.title ?: ""}"
                        }
                    }

                    holder.titleView?.let {
                        // The style is applied first so the explicit settings that follow override
                        // it.
                        it.applyViewAttributes(0, R.style.SearchTitle)
                    }
                    holder.titleView?.apply tvApply@ {
                        setText(text)
                        maxLines = 1
                        setSingleLine(false)
                        setGravity(Gravity.START)
                        // INVISIBLE still reserves the title's space, so row height does not
                        // depend on titleVisible.
                        visibility = if (holder.titleVisible) View.VISIBLE else View.INVISIBLE
                        ellipsize = TextUtils.TruncateAt.END

                        val margin = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        // An 8 dp top margin separates the title from the tile above it.
                        margin.setMargins(0, dpToPx(context, 8), 0, 0)
                        layoutParams = margin
                    }
                    holder.container?.addView(holder.titleView)

                    // The focus state is set after binding so that a recycled view that already
                    // has focus is drawn focused straight away.
                    holder.tileView?.setInitialFocusState(holder.itemView.hasFocus())
                    holder.applyFocusScale(scale)

                } else if (holder.tileView is SearchVideoItemView) {
                    holder.tileView?.setInitialFocusState(holder.itemView.hasFocus())
                    holder.applyFocusScale(scale)

                }


                //Re-apply the container's layout params so the tiles are re-measured
                if(holder.searchMode) {

                    try {
                        holder.container?.run {
                            // The height is reset to WRAP_CONTENT so the container fits the new
                            // tile; when layoutParams is null this block has no effect. Any
                            // exception is ignored and the bind continues.
                            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            layoutParams = layoutParams
                        }
                    } catch (e: Exception) {

                    }
                }

            }

            holder.itemView.run {
                isFocusable = true
                // Each bind replaces the previous listener. The final scale, after every reset
                // above, is wrapped in a FloatRef for the handler.
                onFocusChangeListener = FocusHandler(holder, Ref.FloatRef().also { it.element = scale }, onFocusChange, module)
            }

            // Only position 0 gets the padding_less left margin; every other position is set to 0,
            // so a recycled holder that was once first loses its margin.
            if(addPadding) {
                (holder.container?.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                    val resource = holder.itemView.resources
                    leftMargin = if (position == 0 && resource != null) {
                        resource.getDimension(R.dimen.padding_less).toInt()
                    } else 0
                }
            }
            if (CommonGlobal.isTV()) {
                holder.container?.run {
                    // On TV the click goes to the tile's presenter through the holder's position
                    // hook (belt tiles: TilePresenter.itemClicked; grid tiles: the grid adapter).
                    setOnDebounceClickListener {
                        // The position is captured when the bind runs, so a click reports that
                        // value until the holder is bound again.
                        holder.setPosition(position)
                    }
                }
            } else {
                // Outside TV, touches on the container go to a TouchHandler built from this
                // holder.
                holder.container?.setOnTouchListener(TouchHandler(holder))
            }
        }
    }
}
