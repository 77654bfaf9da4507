/*
 * Binds content links that realize to channels into focusable TV tiles showing the channel logo,
 * the programme now playing with its progress, a cover image and a selection ring.
 * onCreateViewHolder builds each tile once and gives it a focus listener that animates the scale,
 * while onBindViewHolder fills the tile and sets the same scale at once. While a programme is
 * playing, each holder runs one coroutine, kept in focusState, which is cancelled before a rebind
 * launches another and when the view is recycled. onChannelClick tracks FOLLOW_LINK analytics in
 * two property sets, preferring the item's bundles over the module's, and then posts navigation to
 * the live channel screen.
 */
package nz.co.obretor.ondemand.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.chuross.recyclerviewadapters.ItemAdapter
import app.home.hero.ChannelCoverLoadCallback
import app.home.hero.ClickHandler
import app.home.hero.ChannelLogoLoadCallback
import app.home.hero.ChannelViewHolder
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.common.util.loadByUrl
import nz.co.obretor.ondemand.common.util.loadSvg
import nz.co.obretor.ondemand.tv.R

/**
 * The module supplies fallback analytics, parent properties and its position for click tracking.
 */
class ChannelBeltAdapter(context: Context, val module: Module) : ItemAdapter<ContentLink, RecyclerView.ViewHolder>(context) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is a hard cast, so a holder of any other type throws ClassCastException.
        val viewHolder = holder as ChannelViewHolder
        val progressView = viewHolder.progress
        val logo = viewHolder.logo

        val link = get(position)
        // Links that do not realize to a Channel end the bind early, leaving the views untouched.
        val channel = link.realize() as? Channel ?: return

        viewHolder.channel = channel

        // Fallback logo resource for the channel, -1 when there is none
        val channelId = channel.channelId
        // For example "tvnz-2" gives the TVNZ 2 drawable, and an unknown id gives -1, which the
        // catch below checks before using it.
        val logoDefault = when (channelId) {
            "tvnz-1" -> R.drawable.tvnz1_logo_white_large
            "tvnz-2" -> R.drawable.tvnz2_logo_white_large
            "tvnz-duke" -> R.drawable.duke_logo_white_large
            else -> -1
        }

        channel.channelLogoOnDarkUrl?.src?.let { src ->
            try {
                // Use the svg image loader if the channel icon is svg
                if (!src.contains(".svg", false)) {
                    // The check is case-sensitive, so a URL ending in ".SVG" takes this non-svg
                    // path.
                    logo.loadByUrl(src, callback = ChannelLogoLoadCallback(logoDefault, viewHolder))
                } else {
                    logo.loadSvg(src, logoDefault)
                }
            } catch (e: Exception) {
                // This only handles exceptions thrown while starting the load; with no fallback
                // resource the logo is left as it is.
                if (logoDefault != -1) logo.setImageResource(logoDefault)
            }
        }

        val programme = channel.getProgrammeNowPlaying()
        if (programme != null) {
            viewHolder.title.text = programme.title
            viewHolder.caption.text = programme.timeText()
            progressView.updateProgress(channel.channelId, channel.getProgrammeNowPlaying())
            progressView.visibility = View.VISIBLE

            // Cancelling first keeps at most one pollProgress job per holder when it is rebound.
            viewHolder.focusState?.cancel()
            // hoverScale is used as the coroutine scope, and the job is stored so that a rebind or
            // onViewRecycled can cancel it.
            viewHolder.focusState = viewHolder.hoverScale.launch { pollProgress(viewHolder) }
        } else {
            progressView.visibility = View.GONE
        }

        val title = channel.channelName ?: channel.title
        // isDefault stays true when the holder has no fallbackTile, which stops the block below
        // from showing one.
        var isDefault = true

        viewHolder.fallbackTile?.let { tile ->
            tile.text = title
            isDefault = false
        }

        viewHolder.tileImage.contentDescription = "$title TV channel cover image"

        val coverUrl: String? = channel.tileImage?.src
        // The fallback tile is made visible only when the cover URL is null or blank and a
        // fallback tile exists.
        if (coverUrl.isNullOrBlank() && !isDefault) {
            viewHolder.fallbackTile?.visibility = View.VISIBLE
        }

        // The load is requested even for a null or blank URL; the callback gets the holder and
        // title.
        viewHolder.tileImage.load(coverUrl,
                callback = ChannelCoverLoadCallback(viewHolder, title))

        // Match the tile's scale and selection ring to its current focus
        val focused = viewHolder.itemView.hasFocus()
        // 1.04 matches the focus listener in onCreateViewHolder, so a rebound tile that already
        // has focus looks the same as one that animated into focus.
        val scale = if (focused) 1.04f else 1f
        viewHolder.selectionRing.scaleX = scale
        viewHolder.selectionRing.scaleY = scale
        viewHolder.imageContainer.scaleX = scale
        viewHolder.imageContainer.scaleY = scale
        viewHolder.progressBackground.scaleX = scale
        viewHolder.progressBackground.scaleY = scale
        viewHolder.selectionRing.alpha = if (focused) 1f else 0f

        // A new handler is made on each bind, capturing this adapter with the position and channel
        // bound at that time.
        viewHolder.itemView.setOnClickListener(ClickHandler(this, position, channel))

    }

    /**
     * A channel tile was clicked: the FOLLOW_LINK analytics are tracked and the channel's live
     * player opens.
     */
    fun onChannelClick(position: Int, channel: Channel) {
        // An out-of-range position gives null, which skips all analytics, but navigation below
        // still happens.
        val item = all.getOrNull(position)
        if (item != null) {
            // + 1 to make the position 1-indexed for the analytics event
            val itemPosition = position + 1

            // The item's own bundle is used when its analytics list is non-empty and has a
            // FOLLOW_LINK event; otherwise the module's list is searched.
            val analyticsBundle = (if (!item.analytics.isNullOrEmpty())
                SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, item.analytics!!) else null)
                    ?: SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, module.analytics)
            analyticsBundle?.let { bundle ->
                val properties = bundle.properties
                // putAll lets the parent's combined properties overwrite keys the bundle already
                // has; a null property map skips this.
                module.parent?.let { parent ->
                    properties?.putAll(parent.combineAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK))
                }
                // The position is written only if the key is already present, so position 0 is
                // tracked as "1".
                if (properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v1) == true) {
                    properties.put(AnalyticsProperty.ITEM_POSITION.v1, itemPosition.toString())
                }
                // A null module position counts as -1, so it is written only when it is positive
                // and the key exists.
                if ((module.position ?: -1) > 0 && properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v1) == true) {
                    properties.put(AnalyticsProperty.MODULE_POSITION.v1, module.position.toString())
                }
                Segment.shared.track(OnDemandApp.shared.baseContext, bundle)
            }

            // The second property set follows the same steps, passing true to the lookup, the
            // parent merge and the tracking call.
            val v2AnalyticsBundle = (if (!item.analyticsV2.isNullOrEmpty())
                SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, item.analyticsV2!!) else null)
                    ?: SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, module.analyticsV2, true)
            v2AnalyticsBundle?.let { bundle ->
                val properties = bundle.properties
                module.parent?.let { parent ->
                    properties?.putAll(parent.combineAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK, true))
                }
                if (properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v2) == true) {
                    properties.put(AnalyticsProperty.ITEM_POSITION.v2, itemPosition.toString())
                }
                if ((module.position ?: -1) > 0 && properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v2) == true) {
                    properties.put(AnalyticsProperty.MODULE_POSITION.v2, module.position.toString())
                }
                Segment.shared.track(OnDemandApp.shared.baseContext, bundle, true)
            }
        }
        // Navigation is posted after tracking, whether or not any bundle was found.
        OnDemandApp.shared.bus.post(NavigateEvent.push(NavigateEvent.Screen.LIVE_CHANNEL, channel.channelId))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = parent.inflateWithoutAdd(R.layout.view_channel_tile)

        val holder = ChannelViewHolder(rootView)
        // The listener is attached once per holder and refers to the holder rather than a
        // position, so it stays valid across rebinds.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            val scale = if (hasFocus) 1.04f else 1f
            holder.selectionRing.animate().scaleX(scale).scaleY(scale).alpha(if (hasFocus) 1f else 0f)
            holder.imageContainer.animate().scaleX(scale).scaleY(scale)
            holder.progressBackground.animate().scaleX(scale).scaleY(scale)
        }
        return holder
    }

    /**
     * Every instance returns the same id, 1.
     */
    override fun getAdapterId(): Int {
        return 1
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        // Holders of other types are ignored; for channel tiles the polling job is cancelled so it
        // stops running for a view about to be reused.
        val viewHolder = holder as? ChannelViewHolder ?: return
        viewHolder.focusState?.cancel()
    }
}
