/*
 * Shows a home-screen hero area (background image, title, synopsis, moods, badge, metadata line
 * and rating) above a horizontal grid of featured-content tiles, and refills the hero for
 * whichever tile is current. onCreateViewHolder binds the views, sets up the grid and adapter,
 * starts a 20-second auto-advance timer on a main-thread handler and shows item 0. showPosition is
 * the one place that fills the hero; it is driven by onItemScrolled and by the autoAdvance
 * runnable, and skips repeats through the shared currentPosition. Attach and detach callbacks
 * start and stop the timer, the global focus listener and event-bus registration together.
 */
package app.home.hero

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import app.focus.GlobalFocusListener
import app.player.JumpEvent
import app.show.click.buildSubtitle
import app.tv.belt.BaseModuleBeltItem
import app.toggles.FeatureToggles
import com.welveza.core4.extensions.dimenPx
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import com.orhanobut.logger.Logger
import com.squareup.picasso.Callback
import decorations.SideNavBeltDecoration
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltModuleAdapter
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

/**
 * Hands the base belt item the hero layout and the id of the grid inside it, so the base class
 * builds that grid for the featured content.
 */
class HomeHeroHolder(
    context: Context,
    private val featuredContent: FeaturedContent,
    private val slotPresenter: SlotPresenter) :
    BaseModuleBeltItem(
        context,
        featuredContent,
        R.layout.view_tv_home_hero,
        R.id.home_hero_recycler_view)
{
    companion object {
        /**
         * Index of the first hero item, used for the initial display and for wrapping around after
         * the last item.
         */
        private const val START_POSITION = 0
    }

    /**
     * heroBackground and heroBackgroundFadeIn are stacked and crossfaded: the new image loads into
     * the fade-in view, which fades to opaque while this one fades out.
     */
    lateinit var heroBackground: ImageView
    lateinit var heroBackgroundFadeIn: ImageView
    private lateinit var heroTitle: TextView
    private lateinit var heroMoods: TextView
    private lateinit var heroDescription: TextView
    private lateinit var showMetadataContainer: View
    private lateinit var showBadge: TextView
    private lateinit var showMetadata: TextView
    private lateinit var showRatingBadge: TextView
    private lateinit var heroBeltTitle: TextView
    /**
     * Index currently shown in the hero; -1 means nothing yet, so the first showPosition call for
     * any index is not skipped.
     */
    private var currentPosition = -1
    /**
     * Bound to the main looper so autoAdvance runs on the UI thread, where focus and view changes
     * are allowed.
     */
    val handler = Handler(Looper.getMainLooper())
    private val focusListener = GlobalFocusListener(this, 5)

    // Moves focus to the next hero item every 20 seconds, wrapping back to the start.
    val autoAdvance: Runnable = object : Runnable {
        override fun run() {
            // The grid is held through a reference that may be cleared; if it is gone this returns
            // before the repost at the end, so the cycle stops until it is posted again on create
            // or attach.
            val gridView = gridViewRef?.get() ?: return
            val v = gridView.focusedChild
            // No tile has focus, for example after focus moved elsewhere: focus the grid and show
            // the first item.
            if (v == null) {
                if (gridView.requestFocus()) {
                    showPosition(START_POSITION)
                }
            } else {
                val previousItem = gridView.layoutManager?.getPosition(v) ?: return
                val adapter = gridView.adapter ?: return
                // With 5 items, focus on index 2 moves right to index 3 and shows it; focus on
                // index 4 falls to the else branch and wraps to index 0.
                if (previousItem < adapter.itemCount - 1) {
                    val nextView = gridView.focusedChild?.focusSearch(View.FOCUS_RIGHT) ?: return
                    if (nextView.requestFocus()) {
                        showPosition(previousItem + 1)
                    }
                } else {
                    // The first tile's view may have been recycled off-screen, in which case this
                    // is null and the grid has to scroll back before it can be focused.
                    val firstView = gridView.layoutManager?.findViewByPosition(START_POSITION)
                    if (firstView != null) {
                        if (firstView.requestFocus()) {
                            showPosition(START_POSITION)
                        }
                    } else {
                    gridView.smoothScrollToPosition(START_POSITION)
                    // Waits for the smooth scroll to finish, then focuses and shows item 0 once
                    // the view exists again.
                    gridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                if (recyclerView.layoutManager?.findViewByPosition(START_POSITION)?.requestFocus() == true) {
                                    showPosition(START_POSITION)
                                }
                                // Removes itself after the first idle state so later scrolls do
                                // not keep jumping back to the start.
                                recyclerView.removeOnScrollListener(this)
                            }
                        }
                    })
                    }
                }
            }
            // Reposts itself even when a focus request failed, so the timer keeps running while
            // the view is attached.
            handler.postDelayed(this, 20000L)
        }
    }

    /**
     * Keeps the hero in step with the grid as it scrolls; a null position leaves the hero
     * unchanged.
     */
    override fun onItemScrolled(itemView: View, position: Int?, relativeScrollX: Int) {
        super.onItemScrolled(itemView, position, relativeScrollX)

        position?.let {
            showPosition(it)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showPosition(position: Int) {
        // Guards against a stale position from the grid after the item list shrank.
        if (position >= featuredContent.items.size) {
            Logger.e("No such position! position=$position")
            return
        }

        // Repeated scroll callbacks for the same tile would otherwise restart the image crossfade.
        if (position == currentPosition) {
            return
        }

        // Make sure views are initialised first.
        if (!::heroTitle.isInitialized) {
            return
        }

        // Set only after the guards, so an early return does not mark a position as shown.
        currentPosition = position

        // Each featured item is treated as a ContentLink and realized; a null result leaves title
        // and synopsis null and hides the metadata container further down.
        val show = (featuredContent.items[position] as ContentLink).realize()

        show
            ?.coverImage
            ?.src
            ?.let { path ->
                heroBackgroundFadeIn.clearAnimation()
                heroBackground.clearAnimation()

                // Hidden until the new image loads, so the old background stays visible during
                // loading and on error.
                heroBackgroundFadeIn.alpha = 0.0f

                heroBackgroundFadeIn.load(path, false, false, object: Callback {
                    override fun onSuccess() {
                        // Reset again because another crossfade may have changed the alpha while
                        // this image was loading.
                        heroBackgroundFadeIn.alpha = 0.0f
                        heroBackgroundFadeIn?.animate()
                                ?.alpha(1.0f)
                                ?.setDuration(500)
                                ?.setListener(HeroFadeOutListener(this@HomeHeroHolder))
                                ?.start()
                        // Both views animate over 500 ms, one from 0 to 1 and the other from 1 to
                        // 0, and each gets a listener holding this holder.
                        heroBackground.alpha = 1.0f
                        heroBackground?.animate()
                                ?.alpha(0.0f)
                                ?.setDuration(500)
                                ?.setListener(HeroSwapListener(this@HomeHeroHolder))
                                ?.start()
                    }
    
                    override fun onError(e: Exception) {
                        Logger.e("Image load error, path=$path, exception=$e")
                    }
                })
            } ?: heroBackground.setImageResource(R.drawable.no_image)

        heroTitle.text = show?.title
        heroDescription.text = show?.synopsis

        // Only Show items carry moods; any other type gives null, which the check below treats as
        // empty and hides.
        heroMoods.text = (show as? Show)?.getMoodsString()

        val currentConsumerProfile: ConsumerProfile? = OnDemandApp.shared.userContext.currentConsumerProfile
        var showWatchable = false
        // Moods appear only when there is text and a non-child consumer profile; a missing profile
        // also hides them.
        heroMoods.visibility = if (heroMoods.text.isNotEmpty() && currentConsumerProfile != null && !currentConsumerProfile.isChildProfile()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        (show as? Show)?.let { showObj ->
            showObj.badge?.let { badge ->
                if (!badge.label.isNullOrBlank()) {
                    showBadge.text = badge.displayLabel
                    // "NEW_EPISODE" and the fallback use blue, "unavailable_online" (matched
                    // ignoring case) grey, and "LIVE", "NEXT" and "EXPIRING_EPISODE" red; those
                    // names must match exactly.
                    showBadge.setBackgroundResource(when {
                        badge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
                        "unavailable_online".equals(badge.name, true) -> R.drawable.badge_background_grey
                        badge.name == "LIVE" ||
                                badge.name == "NEXT" ||
                                badge.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
                        else -> R.drawable.badge_background_blue
                    })
                    showBadge.visibility = View.VISIBLE
                } else {
                    showBadge.visibility = View.GONE
                }
                // Tracks whether any of badge, metadata or rating is shown, which decides the
                // container's visibility at the end.
                showWatchable = showBadge.visibility == View.VISIBLE
            } ?: run {
                showBadge.visibility = View.GONE
            }

            val metaData = showObj.buildSubtitle()
            showMetadata.text = metaData
            showMetadata.visibility = if (showMetadata.text.isNotNullOrBlank()) View.VISIBLE else View.GONE
            showWatchable = showWatchable || metaData.isNotNullOrBlank()

            (showObj.getWatchActionVideo()?.certification)?.let { certification ->
                if (!certification.isNullOrBlank()) {
                    if (metaData.isNotNullOrBlank()) {
                        // Appends a bullet separator so the metadata reads as continuing into the
                        // rating badge that follows.
                        showMetadata.text = "$metaData  •  "
                    }
                    showRatingBadge.text = certification
                    showRatingBadge.visibility = View.VISIBLE
                    val layoutParams = showRatingBadge.layoutParams as? ConstraintLayout.LayoutParams
                    layoutParams?.let {
                        // goneStartMargin is the margin used when the badge's start anchor is
                        // gone: 6 dp if the badge or metadata is still visible, 0 if both are gone
                        // so the rating sits flush.
                        val metaVisible = when (showBadge.visibility) {
                            View.GONE -> {
                                when (showMetadata.visibility) {
                                    View.GONE -> 0
                                    else -> 6.toPx(context)
                                }
                            }
                            else -> 6.toPx(context)
                        }
                        it.goneStartMargin = metaVisible
                    }
                    showRatingBadge.layoutParams = layoutParams
                    showWatchable = true
                } else {
                    showRatingBadge.text = ""
                    showRatingBadge.visibility = View.GONE
                }
            } ?: run {
                showRatingBadge.text = ""
                showRatingBadge.visibility = View.GONE
            }

            // The whole metadata row is hidden unless at least one of its three parts is visible.
            showMetadataContainer.visibility = if (showWatchable) View.VISIBLE else View.GONE
        } ?: run {
            showMetadataContainer.visibility = View.GONE
        }
    }

    /**
     * Registers for bus events as soon as the belt joins a list; the isRegistered check avoids
     * registering twice.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (!OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.register(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        heroBackground = vh.itemView.findViewById(R.id.home_hero_background)
        heroBackgroundFadeIn = vh.itemView.findViewById(R.id.home_hero_background_fade_in)
        heroTitle = vh.itemView.findViewById(R.id.home_hero_title)
        heroMoods = vh.itemView.findViewById(R.id.home_hero_moods)
        heroDescription = vh.itemView.findViewById(R.id.home_hero_description)
        // Shows the new gradient overlay and hides the old one.
        vh.itemView.findViewById<View>(R.id.home_hero_gradient_new).visibility = View.VISIBLE
        vh.itemView.findViewById<View>(R.id.home_hero_gradient_old).visibility = View.GONE
        // Both background views get the same width and height so the crossfade lines up exactly.
        val gradientWidth = heroBackground.resources.getDimensionPixelSize(R.dimen.side_navigation_gradient_width)
        heroBackground.layoutParams.width = gradientWidth
        heroBackground.layoutParams.height = heroBackground.resources.getDimensionPixelSize(R.dimen.side_navigation_gradient_height)
        heroBackgroundFadeIn.layoutParams.width = gradientWidth
        heroBackgroundFadeIn.layoutParams.height = heroBackground.resources.getDimensionPixelSize(R.dimen.side_navigation_gradient_height)
        // Places the text block's start guideline 100 dp from the left edge.
        vh.itemView.findViewById<Guideline>(R.id.home_hero_verticalGuideStart).setGuidelineBegin(100.toPx(context))

        heroBeltTitle = vh.itemView.findViewById(R.id.home_hero_belt_title)
        heroBeltTitle.text = featuredContent.title ?: ""
        // The belt title is shown only when the content has a title and the CtvHomeHeroBeltName
        // toggle is on; its left margin is set only in that case.
        heroBeltTitle.visibility =
            if (heroBeltTitle.text.isNotNullOrEmpty() && FeatureToggles.CtvHomeHeroBeltName.isEnabled()
            ) View.VISIBLE else View.GONE
        if (heroBeltTitle.visibility == View.VISIBLE) {
            context.dimenPx(R.dimen.side_navigation_belt_title_left_margin)
                .also { heroBeltTitle.setMargins(it) }
        }

        vh.itemView.findViewById<HorizontalGridView>(R.id.home_hero_recycler_view).let {
            with(it) {
                val lp = LinearLayout.LayoutParams(layoutParams)
                // Grid height is one tile plus padding_48, and its left margin clears the
                // collapsed side navigation.
                lp.height = TileLayoutConfig.tileHeight + resources.getDimensionPixelSize(R.dimen.padding_48)
                lp.setMargins(resources.getDimensionPixelSize(R.dimen.side_navigation_collapsed_width) ,
                    resources.getDimensionPixelSize(R.dimen.padding_extra) , 0 , 0)
                layoutParams = lp
                setHasFixedSize(true)
                setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE)
                windowAlignmentOffset = 0
                // Added only when the grid has no decoration yet, so it is not stacked if the grid
                // already has one.
                if (itemDecorationCount == 0) {
                    addItemDecoration(SideNavBeltDecoration())
                }
                adapter = ContentBeltModuleAdapter(context, featuredContent, ModulePresenter(featuredContent, slotPresenter), R.id.navigation_home, 0, false, false)
            }
        }

        showMetadataContainer = vh.itemView.findViewById(R.id.home_hero_metadata_container)
        showBadge = vh.itemView.findViewById(R.id.home_hero_badge)
        showMetadata = vh.itemView.findViewById(R.id.home_hero_metadata)
        showRatingBadge = vh.itemView.findViewById(R.id.home_hero_rating)

        // Removing first keeps only one pending autoAdvance, however often this runs.
        handler.removeCallbacks(autoAdvance)
        handler.postDelayed(autoAdvance, 20000L)

        // Reset so a recreated view is filled again even if item 0 was the last one shown.
        currentPosition = -1
        showPosition(START_POSITION)
        return vh
    }

    /**
     * Restarts the 20-second countdown on every attach; the focus listener is removed before being
     * added so it is never registered twice on the same tree.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        handler.removeCallbacks(autoAdvance)
        handler.postDelayed(autoAdvance, 20000L)
        holder.itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        holder.itemView.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        if (!OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.register(this)
        }
    }

    /**
     * Stops the timer, focus listener and bus events while off-screen, so nothing updates detached
     * views.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        handler.removeCallbacks(autoAdvance)
        holder.itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        if (OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.unregister(this)
        }
    }

    /**
     * Both handlers just forward bus events to onTileFocus and onJumpTileEvent; they are delivered
     * only while registered, between attach and detach.
     */
    @Subscribe
    fun onEvent(event: TileFocusEvent) {
        onTileFocus(event)
    }
    
    @Subscribe
    fun onEvent(event: JumpEvent) {
        onJumpTileEvent(event)
    }
}
