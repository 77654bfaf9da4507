package app.home.hero

import android.view.View
import com.squareup.picasso.Callback

/**
 * Channel tile cover: a loaded cover hides the text fallback tile; a cover that fails to load
 * shows the fallback tile with the channel's name instead.
 */
internal class ChannelCoverLoadCallback(
    private val viewHolder: ChannelViewHolder,
    private val title: String?
) : Callback {

    override fun onSuccess() {
        viewHolder.fallbackTile?.visibility = View.GONE
    }

    override fun onError(e: Exception?) {
        viewHolder.fallbackTile?.let {
            it.text = title
            it.visibility = View.VISIBLE
        }
    }
}
