/*
 * Drives a home-page hero: a belt of featured tiles under a large panel showing the artwork,
 * title, synopsis, moods, badge, subtitle and rating of one item. onCreateViewHolder looks up and
 * sizes the panel views, installs the tile adapter on the grid, then renders position 0. showItem
 * fills the panel from featuredContent and is called from scroll callbacks, the auto-advance task
 * and BeltScrollListener. While the view is attached, a main-thread Handler reruns autoAdvanceTask
 * every INTERVAL, and the adapter stays registered on the app event bus and the global focus
 * listener. currentPosition suppresses redraws of the item already shown.
 */
package app.home.hero2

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
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import decorations.SideNavBeltDecoration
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
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltModuleAdapter
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R

class HomeHeroAdapter(
        context: Context,
        private val featuredContent: FeaturedContent,
        private val slotPresenter: SlotPresenter
): BaseModuleBeltItem(context, featuredContent, R.layout.view_tv_home_hero, R.id.home_hero_recycler_view) {

    /**
     * Index last rendered by showItem; -1 means nothing is shown yet, so any valid position
     * redraws.
     */
    private var currentPosition = -1

    /**
     * Main-looper handler, so the auto-advance runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Kept as one instance so it can be removed and re-added on the view tree observer without
     * stacking duplicates.
     */
    private val focusListener = GlobalFocusListener(this, 7)

    // Moves focus to the next tile every INTERVAL, wrapping back to the first tile at the end
    val autoAdvanceTask: Runnable = object: Runnable {
        override fun run() {
            // When the grid is gone nothing happens and the task is not reposted, because the
            // postDelayed at the end sits inside this let.
            gridViewRef?.get()?.let {
                val focusedView = it.getFocusedChild()
                // With no focused tile, the task focuses the grid and shows the first item; if
                // focus fails, nothing is shown but the task still reposts.
                if (focusedView == null) {
                    if (it.requestFocus()) {
                        showItem(FIRST_POSITION)
                    }
                }
                else {
                    // If either lookup fails, run returns before reposting, so the cycle stops
                    // until the view is attached again.
                    val focusedIndex = it.layoutManager?.getPosition(focusedView) ?: return
                    val itemCount = it.adapter?.itemCount ?: return
                    // Example: with 5 tiles and focus on index 3, focus moves right and index 4 is
                    // shown; at index 4 the else branch wraps to 0.
                    if (focusedIndex < itemCount - 1) {
                        val nextFocus = it.getFocusedChild()?.focusSearch(View.FOCUS_RIGHT) ?: return
                        if (nextFocus.requestFocus()) {
                            showItem(focusedIndex + 1)
                        }
                    }
                    else {
                        // The first tile may be recycled off-screen, so findViewByPosition returns
                        // null; the grid then scrolls back and BeltScrollListener focuses and
                        // shows it once scrolling stops.
                        val firstView = it.layoutManager?.findViewByPosition(FIRST_POSITION)
                        if (firstView != null) {
                            if (firstView.requestFocus()) {
                                showItem(FIRST_POSITION)
                            }
                        } else {
                        it.smoothScrollToPosition(FIRST_POSITION)
                        it.addOnScrollListener(BeltScrollListener(this@HomeHeroAdapter))
                        }
                    }
                }
                // Reposts itself, so a single post keeps the cycle going; every other post is
                // preceded by removeCallbacks so only one chain runs.
                handler.postDelayed(this, INTERVAL)
            }
        }
    }

    /**
     * Keeps the hero in step with manual scrolling; a null position is ignored.
     */
    override fun onItemScrolled(parent: View, position: Int?, index: Int) {
        super.onItemScrolled(parent, position, index)
        if (position != null) {
            showItem(position)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showItem(position: Int) {
        // Rejects positions past the end of the featured list; negative positions are not checked
        // here.
        if (position >= featuredContent.items.size) {
            Logger.e("No such position! position=$position")
            return
        }

        // Skips redrawing the current item; callers set currentPosition to -1 to force a redraw.
        if (position == currentPosition) return
        // The views exist only after onCreateViewHolder; an earlier call returns without recording
        // the position, so a later call still renders.
        if (!this::heroTitle.isInitialized) return

        currentPosition = position

        // A null result clears the texts, falls back to the placeholder image and hides the
        // metadata row.
        val resolvedLink = featuredContent.items[position].realize()

        val contentBrandArtworkUrl = resolvedLink?.coverImage?.src
        if (contentBrandArtworkUrl == null) {
            // Missing artwork sets the placeholder at once, with no crossfade.
            heroBackground.setImageResource(R.drawable.no_image)
        }
        else {
            heroBackgroundFadeIn.clearAnimation()
            heroBackground.clearAnimation()
            // The new image loads into a transparent layer; PosterLoadCallback fades it in only
            // after a successful load.
            heroBackgroundFadeIn.alpha = 0f
            heroBackgroundFadeIn.load(contentBrandArtworkUrl, false, false, PosterLoadCallback(this, contentBrandArtworkUrl))
        }

        heroTitle.text = resolvedLink?.title
        heroDescription.text = resolvedLink?.synopsis

        // Only Show items carry moods, badge, subtitle and rating.
        val resolvedShow = if(resolvedLink is Show) resolvedLink else null
        heroMoods.text = resolvedShow?.getMoodsString()
        val currentProfile = OnDemandApp.shared.userContext.currentConsumerProfile
        // Moods show only when non-empty and a non-child profile is active; with no profile they
        // stay hidden.
        heroMoods.visibility = if(heroMoods.text.isNotEmpty() && currentProfile != null && !currentProfile.isChildProfile()) View.VISIBLE else View.GONE

        if (resolvedShow != null) {

            // Set when a badge, subtitle or rating is visible, and decides the container's
            // visibility at the end.
            var hasAnyVisibleSubViews = false

            val badge = resolvedShow.badge
            if (badge?.label != null && !(badge.label as String).isBlank()) {
                showBadge.text = badge.displayLabel
                // NEW_EPISODE and unknown names get blue, unavailable_online in any letter case
                // grey, and LIVE, NEXT and EXPIRING_EPISODE red.
                val badgeDrawable = when {
                    badge.name == "NEW_EPISODE" -> R.drawable.badge_background_blue
                    "unavailable_online".equals(badge.name, true) -> R.drawable.badge_background_grey
                    badge.name == "LIVE" || badge.name == "NEXT" || badge.name == "EXPIRING_EPISODE" -> R.drawable.badge_background_red
                    else -> {
                        R.drawable.badge_background_blue
                    }
                }

                showBadge.setBackgroundResource(badgeDrawable)
                showBadge.visibility = View.VISIBLE
            }
            else {
                showBadge.visibility = View.GONE
            }
            hasAnyVisibleSubViews = showBadge.visibility == View.VISIBLE

            val subtitle = resolvedShow.buildSubtitle(false)
            showMetadata.text = subtitle
            showMetadata.visibility = if(showMetadata.text.isNotNullOrBlank()) View.VISIBLE else View.GONE
            // Tests the raw subtitle, because the rating branch below may append a separator to
            // the displayed text.
            hasAnyVisibleSubViews = hasAnyVisibleSubViews || subtitle.isNotNullOrBlank()

            val classification = resolvedShow.getWatchActionVideo()?.certification
            if (classification == null || classification.isBlank()) {
                showRatingBadge.text = ""
                showRatingBadge.visibility = View.GONE
            }
            else {
                // A bullet separator is added only when both a subtitle and a rating exist.
                if (subtitle.isNotNullOrBlank()) {
                    showMetadata.text = "$subtitle  \u2022  "
                }
                showRatingBadge.text = classification
                showRatingBadge.visibility = View.VISIBLE
                hasAnyVisibleSubViews = true

                val lp = showRatingBadge.layoutParams as? ConstraintLayout.LayoutParams
                // ConstraintLayout applies goneStartMargin when the rating's start target is gone;
                // it is 0 only when both badge and subtitle are hidden, else 6 passed through
                // toPx.
                lp?.goneStartMargin = if (showBadge.visibility == View.GONE) {
                    if (showMetadata.visibility == View.GONE) 0 else 6.toPx(context)
                } else {
                    6.toPx(context)
                }
                // Assigning the params back requests a layout, so the new margin takes effect.
                showRatingBadge.layoutParams = lp
            }

            showMetadataContainer.visibility = if (hasAnyVisibleSubViews) View.VISIBLE else View.GONE
        }
        else {
            showMetadataContainer.visibility = View.GONE
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Both attach paths check first, because EventBus throws when a subscriber that is already
        // registered is registered again.
        if (!OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.register(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The hero fields are overwritten on every call, so they always refer to the most recently
        // created holder.
        val vh = super.onCreateViewHolder(parent, viewType)

        heroBackground           = vh.itemView.findViewById(R.id.home_hero_background)
        heroBackgroundFadeIn     = vh.itemView.findViewById(R.id.home_hero_background_fade_in)
        heroTitle                = vh.itemView.findViewById(R.id.home_hero_title)
        heroMoods                 = vh.itemView.findViewById(R.id.home_hero_moods)
        heroDescription          = vh.itemView.findViewById(R.id.home_hero_description)

        vh.itemView.findViewById<View>(R.id.home_hero_gradient_new).visibility = View.VISIBLE
        vh.itemView.findViewById<View>(R.id.home_hero_gradient_old).visibility = View.GONE

        // Both image layers get the same size so they overlay exactly during the crossfade.
        val gradientWidth = heroBackground.resources.getDimensionPixelSize(R.dimen.side_navigation_gradient_width)
        heroBackground.layoutParams.width = gradientWidth
        val gradientHeight = heroBackground.resources.getDimensionPixelSize(R.dimen.side_navigation_gradient_height)
        heroBackground.layoutParams.height = gradientHeight

        heroBackgroundFadeIn.layoutParams.width = gradientWidth
        heroBackgroundFadeIn.layoutParams.height = gradientHeight

        val leftGuideline = vh.itemView.findViewById<Guideline>(R.id.home_hero_verticalGuideStart)
        leftGuideline.setGuidelineBegin(100.toPx(context))

        heroBeltTitle = vh.itemView.findViewById(R.id.home_hero_belt_title)
        heroBeltTitle.text = featuredContent.title ?: ""
        // The belt title shows only when non-empty and the feature toggle is on; its margin is set
        // only in that case.
        heroBeltTitle.visibility = if (heroBeltTitle.text.isNotNullOrEmpty() && FeatureToggles.CtvHomeHeroBeltName.isEnabled()) View.VISIBLE else View.GONE
        if (heroBeltTitle.visibility == View.VISIBLE) {
            heroBeltTitle.setMargins(context.dimenPx(R.dimen.side_navigation_belt_title_left_margin))
        }

        val recyclerView: HorizontalGridView = vh.itemView.findViewById(R.id.home_hero_recycler_view)

        val rvLayoutParams = LinearLayout.LayoutParams(recyclerView.layoutParams)
        // Height is one tile plus the padding_48 dimension.
        rvLayoutParams.height = TileLayoutConfig.tileHeight + recyclerView.resources.getDimensionPixelSize(R.dimen.padding_48)
        rvLayoutParams.setMargins(recyclerView.resources.getDimensionPixelSize(R.dimen.side_navigation_collapsed_width),
                recyclerView.resources.getDimensionPixelSize(R.dimen.padding_extra),
                0,
                0)
        recyclerView.layoutParams = rvLayoutParams

        recyclerView.setHasFixedSize(true)
        recyclerView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE)
        recyclerView.windowAlignmentOffset = 0

        // Prevents a second decoration from being added to a grid that already has one.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SideNavBeltDecoration())
        }

        recyclerView.adapter = ContentBeltModuleAdapter(recyclerView.context,
                this.featuredContent,
                ModulePresenter(featuredContent, this.slotPresenter),
                R.id.navigation_home,
                0,
                false,
                false)

        showMetadataContainer = vh.itemView.findViewById(R.id.home_hero_metadata_container)
        showBadge = vh.itemView.findViewById(R.id.home_hero_badge)
        showMetadata = vh.itemView.findViewById(R.id.home_hero_metadata)
        showRatingBadge = vh.itemView.findViewById(R.id.home_hero_rating)

        // Clears any pending auto-advance before posting, so only one chain runs.
        handler.removeCallbacks(autoAdvanceTask)
        handler.postDelayed(autoAdvanceTask, INTERVAL)

        // Render the first tile immediately. currentPosition is reset to -1 here, so this is never skipped.
        currentPosition = -1
        showItem(FIRST_POSITION)
        return vh
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Registers again after a detach has unregistered.
        if (!OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.register(this)
        }
        // Remove-then-add keeps exactly one focus listener on the tree across repeated attaches.
        holder.itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        holder.itemView.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        handler.removeCallbacks(autoAdvanceTask)
        handler.postDelayed(autoAdvanceTask, INTERVAL)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // Detaching stops event delivery, focus tracking and the auto-advance until the next
        // attach.
        if (OnDemandApp.shared.bus.isRegistered(this)) {
            OnDemandApp.shared.bus.unregister(this)
        }
        holder.itemView.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        handler.removeCallbacks(autoAdvanceTask)
    }

    /**
     * Assigned in onCreateViewHolder; heroTitle is the only one showItem checks before using them.
     */
    lateinit var heroBackground: ImageView
    lateinit var heroBackgroundFadeIn: ImageView
    lateinit var heroTitle: TextView
    lateinit var heroMoods: TextView
    lateinit var heroDescription: TextView
    lateinit var showMetadataContainer: View
    lateinit var showBadge: TextView
    lateinit var showMetadata: TextView
    lateinit var showRatingBadge: TextView
    lateinit var heroBeltTitle: TextView

    companion object {
        /**
         * Milliseconds passed to postDelayed, so 20 seconds between auto-advances.
         */
        const val INTERVAL = 20000L
        const val FIRST_POSITION = 0
    }

    @Subscribe
    fun onEvent(event: TileFocusEvent) {
        onTileFocus(event)
    }

    @Subscribe
    fun onEvent(event: JumpEvent) {
        onJumpTileEvent(event)
    }
}
