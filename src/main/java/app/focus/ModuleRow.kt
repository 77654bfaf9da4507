/*
 * Extends TvModuleBeltItem for a TV belt with configurable upward focus and caller callbacks. When
 * an item scrolls into focus, onItemScrolled sets where focus goes on moving up and reports the
 * media item at that position through onItemFocused. Reaching the more link forwards it to
 * onLinkSelected. After each bind, the title and grid margins are adjusted, and movie-tile modules
 * get extra bottom space.
 */
package app.focus

import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.toPx
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView
import app.tv.belt.TvModuleBeltItem
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.SlotPresenter
import nz.co.obretor.ondemand.tv.R

/**
 * nextFocusEnabled is nullable; only true turns on custom upward focus, so null behaves like
 * false. Both callbacks are optional and are skipped when null.
 */
class ModuleRow(context: Context,
                module: Module,
                slotPresenter: SlotPresenter,
                private val nextFocusEnabled: Boolean? = false,
                private val focusUpId: Int? = null,
                position: Int? = null,
                private val onItemFocused: ((BaseMediaItem) -> Unit)? = null,
                private val onLinkSelected: ((ContentLink) -> Unit)? = null)
    : TvModuleBeltItem(context, module, slotPresenter, null, position) {

    override fun getAdapterId(): Int = 2

    /**
     * Forwards the link to the link callback, if one is set.
     */
    override fun onMoreLinkReached(link: ContentLink) {
        onLinkSelected?.invoke(link)
    }

    /**
     * Updates the upward focus target of the view and reports the media item at the given position.
     */
    override fun onItemScrolled(view: View, pos: Int?, indexInBelt: Int) {
        // The base belt handling runs before the focus settings below are applied.
        super.onItemScrolled(view, pos, indexInBelt)

        // Example: enabled with focusUpId 0 or null points up-focus at the view's own id, so focus
        // stays put. Disabled sets NO_ID and leaves the choice to the default focus search.
        if (nextFocusEnabled == true) {
            if (focusUpId != null && focusUpId > 0) {
                view.nextFocusUpId = focusUpId
            } else {
                view.nextFocusUpId = view.id
            }
        } else {
            view.nextFocusUpId = View.NO_ID
        }

        // Find out the media item that has been focused
        if (view.layoutParams is RecyclerView.LayoutParams) {
            // pos is checked against module.items. The item is cast to ContentLink, so any other
            // type throws. realize() may give null, and then nothing is reported.
            if (pos != null && pos < module.items.size) {
                val movieItem = (module.items[pos] as ContentLink).realize()
                movieItem?.let {
                    onItemFocused?.invoke(it)
                }
            }
        } else {
            Logger.e("Focused child is not the top level item")
        }
    }

    /**
     * Allow custom tweaks to the view after the viewholder is bound by the RecyclerView's adapter
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        super.onBindViewHolder(holder, pos)
        val moduleTitle = holder.itemView.findViewById<TextView>(R.id.module_title)
        val isMovieModule = module.hasMovieTiles()

        // The title margin comes from the side_navigation_categories_belt_title_left_margin
        // dimension resource.
        moduleTitle.setMargins(context.resources.getDimensionPixelSize(R.dimen.side_navigation_categories_belt_title_left_margin))

        val moviesRecyclerView = holder.itemView.findViewById<HorizontalGridView>(R.id.module_recycler_view)
        // 8 is converted to pixels with toPx and negated for the grid's start margin. The bottom
        // margin is 12 converted the same way for movie-tile modules, and 0 otherwise.
        val horizontalMarginPx = -8.toPx(context)
        val bottomMarginPx = if (isMovieModule) 12.toPx(context) else 0
        moviesRecyclerView.setMargins(start = horizontalMarginPx, bottom = bottomMarginPx)
    }
}
