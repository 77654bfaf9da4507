/*
 * Binds a show hero module's data into one RecyclerView item: title, season and episode counts,
 * logo, availability, background, expandable synopsis, a category and mood line, share, favourite,
 * sponsor and trailer controls. onCreateViewHolder does most of the binding and wires the click
 * listeners. onBindViewHolder only refreshes the shared view fields and the season counts. The
 * four button fields are filled by bindViews and then read by the listeners and by onEvent. While
 * the item is attached to a RecyclerView it is registered on the default EventBus, so a
 * DataRefreshEvent can redraw the favourite icon.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.showhero

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.extensions.isNotNullOrBlank
import com.github.chuross.recyclerviewadapters.ViewItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowHero
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.play.service.PreferencesHelper
import nz.co.obretor.ondemand.support.widget.ExpandableTextView
import nz.co.obretor.ondemand.tv.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import config.BuildConfig
import ui.ImageLoadCallback
import ui.ImageLoader
import ui.ViewVisibilityUtil

import events.DataRefreshEvent
import text.TextJoiner

class ShowHeroAdapter(context: Context,
                      val showHero: ShowHero,
                      val index: Int? = null) : ViewItem(context, R.layout.view_show_hero) {
    /**
     * These four fields point at views of the most recently bound holder, because bindViews
     * reassigns them. Each is null until bindViews runs, or when the layout lacks that view.
     */
    var favouriteButton: TextView? = null
    var favouriteIcon: AppCompatImageView? = null
    var trailerButton: TextView? = null
    var shareButton: TextView? = null

    /**
     * Labels are added in list order. Blank labels are dropped first. A maxCharacters of 0 means
     * no limit, and a negative value rejects every label.
     */
    fun joinLabels(labels: List<String>?, maxCharacters: Int): String {
        var result = ""

        // map is used only for its side effect: each call feeds the growing result back into
        // forEachLabel.
        labels?.filter { !it.isBlank() }?.map { result = forEachLabel(result, maxCharacters, it) }

        return result.trim()
    }

    private fun forEachLabel(result: String, maxCharacters: Int, label: String): String {
        var joined = result
        // A label is skipped when the current result's length plus the label's length exceeds a
        // nonzero limit. For example, with a limit of 20, a result of 5 characters and a label of
        // 6 make 11, so the label is added. A skipped label does not stop later, shorter labels
        // from being tried.
        if (!(maxCharacters != 0 && result.length + label.length > maxCharacters)) {
            joined = TextJoiner.join(", ", true, false, joined, label)
        }
        return joined
    }


    fun bindViews(holder: RecyclerView.ViewHolder) {
        // Called from both onCreateViewHolder and onBindViewHolder, so listeners and onEvent
        // always act on the latest holder's views.
        trailerButton = holder.itemView.findViewById<View>(R.id.show_hero_trailer_button) as TextView?
        favouriteButton = holder.itemView.findViewById<View>(R.id.show_hero_favourite) as TextView?
        favouriteIcon = holder.itemView.findViewById<View>(R.id.show_hero_favourite_icon) as AppCompatImageView?
        shareButton = holder.itemView.findViewById<View>(R.id.show_hero_share) as TextView?
    }

    fun bindSeasonCounts(holder: RecyclerView.ViewHolder) {
        // Without a show, the view is left as it is.
        val show = showHero.show ?: return

        val seasonEpisodeTextView: TextView?
        if (OnDemandApp.isFeatureEnabled("play-season-counts-from-named-video-lists")) {
            seasonEpisodeTextView = holder.itemView.findViewById<View>(R.id.show_hero_seasons_episodes) as TextView? ?: return
            // The view is hidden first and shown only when the description for this index is
            // non-empty. When the feature is off, it is always hidden.
            seasonEpisodeTextView.visibility = View.GONE
            val seasonAndEpisodeDescription = show.seasonAndEpisodeDescription(index)
            if (seasonAndEpisodeDescription.isNotEmpty()) {
                seasonEpisodeTextView.text = seasonAndEpisodeDescription
                seasonEpisodeTextView.visibility = View.VISIBLE
            }
        } else {
            seasonEpisodeTextView = holder.itemView.findViewById<View>(R.id.show_hero_seasons_episodes) as TextView?
            seasonEpisodeTextView?.visibility = View.GONE
        }
    }

    fun navigateToVideo(path: String, isNeedToOpenInTheaterModeDueToSurveyAd: Boolean, cta: String?) {
        val bundle = Bundle()
        // The path and cta travel as bundle extras. key.openfs is always true here.
        bundle.putString("key.path", path)
        bundle.putString("key.cta", cta)
        bundle.putBoolean("key.openfs", true)

        // The flag picks the LIVE_VIDEO screen over VIDEO. The event is handed to
        // OnDemandApp.postEvent rather than opening a screen directly.
        val event = NavigateEvent.forScreen(if (isNeedToOpenInTheaterModeDueToSurveyAd) NavigateEvent.Screen.LIVE_VIDEO else NavigateEvent.Screen.VIDEO)
        event.extras = bundle
        OnDemandApp.postEvent(event)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Recycled holders need the shared fields and the season counts refreshed. The other
        // bindings are made only in onCreateViewHolder.
        bindViews(holder)
        bindSeasonCounts(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = super<ViewItem>.onCreateViewHolder(parent, viewType)
        // A hero without a show returns an unbound holder with no button fields set.
        val show = showHero.show ?: return holder
        bindViews(holder)

        holder.itemView.findViewById<View>(R.id.show_hero_title)?.let {
            (it as TextView).text = show.title
        }

        bindSeasonCounts(holder)

        val logoImageView = holder.itemView.findViewById<View>(R.id.show_hero_logo) as AppCompatImageView?
        val logoImage = show.brandedCategoryLogo ?: show.logo
        val logoUrl = logoImage?.src
        if (logoUrl == null || logoUrl.isNullOrBlank()) {
            logoImageView?.visibility = View.GONE
        } else {
            logoImageView?.visibility = View.VISIBLE

            logoImage?.src.let { imageUrl ->
                if (imageUrl.isNotNullOrBlank()) {
                    Picasso.get()
                            .load(imageUrl)
                            .noPlaceholder()
                            .into(logoImageView, ImageCallback(logoImageView))
                } else {
                    logoImageView?.visibility = View.GONE
                }
            }
        }

        val availabilityView = holder.itemView.findViewById<TextView>(R.id.show_hero_availability)
        availabilityView?.text = show.availability
        // Availability text is shown only when it is non-blank.
        availabilityView.visibility = if (!show.availability.isNullOrBlank()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        holder.itemView.findViewById<View>(R.id.show_hero_background)?.let {
            val backgroundImageView = it as ImageView
            // The cover image URL may be null. Handling that is left to ImageLoader.loadImage.
            ImageLoader.loadImage(backgroundImageView, show.coverImage?.src)
        }

        val synopsisTextView = holder.itemView.findViewById<View>(R.id.show_hero_synopsis) as ExpandableTextView?
        synopsisTextView?.let { ViewVisibilityUtil.setVisible(it, true) }
        synopsisTextView?.fullText = show.synopsis
        // Tapping either the synopsis or the title toggles the synopsis between collapsed and
        // expanded.
        synopsisTextView?.setOnClickListener { synopsisTextView.toggle() }
        holder.itemView.findViewById<View>(R.id.show_hero_title)?.setOnClickListener { synopsisTextView?.toggle() }

        // When descriptiveCategories is present, each entry is looked up through MediaDataService.
        // Entries that are not a CategoryItem become empty strings, which joinLabels later drops
        // as blank. Otherwise, only categories whose realized item is a content descriptor
        // contribute their labels.
        val categoryNames = if (show.descriptiveCategories != null) {
            show.descriptiveCategories?.map {
                MediaDataService.shared.getMediaItem(it) as? CategoryItem
            }?.map {
                (it?.title ?: "").trim()
            }
        } else {

            show.categories?.filter {
                (it.realize() as? CategoryItem)?.isContentDescriptor == true
            }?.map {
                (it.label ?: "").trim()
            }
        }

        // Tablets and TV get 0, which means no length limit. Phones cap the category text at 100
        // characters.
        val categoryNamesLength = if (OnDemandApp.isTablet || BuildConfig.isTv) {
            0
        } else {
            100
        }
        val mergedCategoryNames = joinLabels(categoryNames, categoryNamesLength)

        val moods = show.moods

        val moodLabels = moods?.map {
            (it.label ?: "").trim()
        }

        // On tablet or TV, moods are also unlimited.
        val mergedMoodLabelsLength = if (OnDemandApp.isTablet || BuildConfig.isTv) {
            0
        } else {
            // Moods get what categories leave of the 100. For example, 40 characters of categories
            // leaves 60 for moods. When nothing is left, a negative limit lets no mood in.
            (100 - mergedCategoryNames.length).takeIf { it != 0 } ?: -1
        }

        var mergedMoodLabels = joinLabels(moodLabels, mergedMoodLabelsLength)

        var categoryStr = mergedCategoryNames
        // Moods follow the categories. The spaced bullet is inserted only when both parts are
        // non-empty, so a line of moods alone has no leading separator.
        if (mergedMoodLabels.isNotEmpty()) {

            if (mergedCategoryNames.isNotEmpty()) {
                mergedMoodLabels = " \u2022 $mergedMoodLabels"
            }

            categoryStr += mergedMoodLabels
        }

        holder.itemView.findViewById<View>(R.id.show_hero_category)?.let {
            val categoryTextView = it as TextView

            // The category view is hidden when the combined string is blank. Its text is set
            // separately just below.
            categoryTextView.visibility = if (categoryStr.isNotBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        holder.itemView.findViewById<View>(R.id.show_hero_category)?.let {
            val categoryTextView = it as TextView
            categoryTextView.text = categoryStr
        }

        shareButton?.let {
            // The item view's context is cast to Activity for the share intent, so this item must
            // be inflated within an Activity.
            it.setOnClickListener { ShareUtils.launchShareIntent(show, holder.itemView.context as Activity, holder.itemView) }
        }

        shareButton?.let {
            // Sharing is hidden only when the current profile explicitly returns false. A missing
            // profile or a null result leaves the button visible.
            it.visibility = if (OnDemandApp.profileManager().currentProfile()?.allowedSharing() != false) View.VISIBLE else View.GONE
        }

        val favouriteClickListener = { _: View ->
            favouriteIcon?.let { favouriteIcon ->
                val set = AnimatorSet()
                // The icon shrinks to zero on both axes together. It stays shrunk until onEvent
                // resets its scale and image after a DataRefreshEvent.
                val scaleX = ObjectAnimator.ofFloat(favouriteIcon, "scaleX", 1f, 0f)
                val scaleY = ObjectAnimator.ofFloat(favouriteIcon, "scaleY", 1f, 0f)

                set.playTogether(scaleX, scaleY)
                set.start()
            }

            showHero.show?.let {
                // The show is read from showHero at click time, and its favourite flag is flipped
                // through PreferencesHelper.
                PreferencesHelper.setFavourite(it, !it.isFavourite)
            }
        }

        favouriteButton?.let {
            // The favourite button and the icon share the same listener.
            it.setOnClickListener { view -> favouriteClickListener(view) }
        }

        val showIsFavourite = show.isFavourite

        favouriteIcon?.let {
            it.setImageResource(if (showIsFavourite) R.drawable.ic_favourites_new_added else R.drawable.ic_favourites_new)
        }

        favouriteIcon?.visibility = View.VISIBLE
        favouriteButton?.visibility = View.VISIBLE
        favouriteIcon?.setOnClickListener { view -> favouriteClickListener(view) }

        val sponsorImageView = holder.itemView.findViewById<View>(R.id.show_hero_sponsor) as ImageView?
        val sponsorImage = show.sponsorImageSrc

        // The sponsor view is visible only on tablets with a sponsor image. On phones the image is
        // still requested but the view stays hidden.
        sponsorImageView?.visibility = if (sponsorImage != null && OnDemandApp.isTablet) View.VISIBLE else View.GONE

        sponsorImage?.let {
            val sponsorImageSize = context.resources.getDimensionPixelSize(R.dimen.sponsor_image_size)
            if (sponsorImageView != null) {
                // The sponsor size is fetched in pixels, and the image is resized to that square,
                // fitted inside it and never enlarged.
                val urlStr = ImageLoader.scaledImageUrl(it, sponsorImageSize, false)

                if (urlStr.isNotNullOrBlank()) {
                    Picasso.get().load(urlStr)
                            .resize(sponsorImageSize, sponsorImageSize)
                            .centerInside()
                            .onlyScaleDown()
                            .into(sponsorImageView, ImageLoadCallback(urlStr, sponsorImage))
                }
            }
        }

        // The trailer button stays hidden unless the feature flag is on and the action has a
        // non-blank videoHref or link.
        trailerButton?.visibility = View.GONE

        if (OnDemandApp.isFeatureEnabled("mobile-ux-hero-cta")) {
            val watchAction = show.trailersAction
            if (watchAction != null) {
                if (watchAction.videoHref.isNotNullOrBlank() || watchAction.link.isNotNullOrBlank()) {
                    // A tap navigates only when both limelightMediaId and link are non-null. The
                    // link becomes the path and the action type's name becomes the cta.
                    trailerButton?.setOnClickListener { _ ->
                        watchAction.limelightMediaId?.let { _id ->
                            watchAction.link?.let { navigateToVideo(it, false, watchAction.actionType.name) }
                        }
                    }

                    trailerButton?.visibility = View.VISIBLE
                }
            }
        }

        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Registration lasts from attach to detach, so onEvent is delivered only while this item
        // is attached.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: DataRefreshEvent) {
        val show = showHero.show ?: return
        // The UI update is posted to the main looper, so the icon is changed on the main thread
        // whatever thread posted the event.
        Handler(Looper.getMainLooper()).post {
            // Every DataRefreshEvent redraws the icon from the show's current favourite state and
            // restores full scale, undoing the click animation.
            favouriteIcon?.setImageResource(if (show.isFavourite) R.drawable.ic_favourites_new_added else R.drawable.ic_favourites_new)
            favouriteIcon?.scaleX = 1f
            favouriteIcon?.scaleY = 1f
        }
    }

    /**
     * Load success needs no action. On failure, the image view is hidden.
     */
    class ImageCallback(private val img: AppCompatImageView?) : Callback {

        override fun onSuccess() {}

        override fun onError(e: Exception) {
            img?.visibility = View.GONE
        }
    }
}
