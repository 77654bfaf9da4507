/*
 * Holds the views of one channel tile and sizes them once in init, using a width dimension and
 * TileLayoutConfig.aspectRatio. The image container is w by h, the selection ring is larger on
 * each axis by twice the border width, and the ring, container and progress background all pivot
 * around their centres so they scale evenly. The focus job, the channel and the two coroutine
 * scopes are per-holder state that callers set and use.
 */
package app.home.hero

import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.ProgressView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class ChannelViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    /**
     * Handle of a running coroutine, kept so it can be checked or cancelled later; null when there
     * is none.
     */
    internal var focusState: Job? = null
    internal var channel: Channel? = null
    internal val imageContainer: FrameLayout = itemView.findViewById(R.id.channel_image_container)
    internal val progressBackground: View = itemView.findViewById(R.id.channel_progress_background)
    internal val selectionRing: View = itemView.findViewById(R.id.channel_selection_border)
    internal val tileImage: ImageView = itemView.findViewById(R.id.channel_tile_image)
    internal val logo: AppCompatImageView = itemView.findViewById(R.id.channel_logo)
    internal val progress: ProgressView = itemView.findViewById(R.id.channel_progress)
    internal val title: TextView = itemView.findViewById(R.id.channel_title)
    internal val caption: TextView = itemView.findViewById(R.id.channel_caption)
    internal val fallbackTile: TextView? = itemView.findViewById(R.id.channel_tile_fallback)

    /**
     * Default runs off the main thread, so work launched in hoverScale must switch to Main before
     * it touches views; selectedScale already runs on Main.
     */
    internal val hoverScale: CoroutineScope = CoroutineScope(Dispatchers.Default)
    internal val selectedScale: CoroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        // Drawing of the tile image is clipped to the view's outline.
        tileImage.setClipToOutline(true)
        val display = (OnDemandApp.shared.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getRealSize(size)

        val w = itemView.context.resources.getDimensionPixelSize(R.dimen.side_navigation_channel_belt_tile_width)
        // The height is the width times the aspect ratio, truncated. For example, w = 200 and
        // ratio 0.5625 give dh = 112.5 and h = 112.
        val dh = w * TileLayoutConfig.aspectRatio
        val h = dh.toInt()

        // The border appears on both sides, so the ring grows by twice the dimension on each axis.
        val bw = 2 * itemView.context.resources.getDimensionPixelSize(R.dimen.channel_tile_border)

        imageContainer.layoutParams.width = w
        imageContainer.layoutParams.height = h

        selectionRing.layoutParams.width = w + bw
        selectionRing.layoutParams.height = h + bw

        selectionRing.pivotX = (w + bw) / 2f
        // The unrounded dh is used here. With dh = 112.5 and bw = 8, the ring is 120 tall but its
        // pivotY is 60.25.
        selectionRing.pivotY = (dh + bw) / 2f

        imageContainer.pivotX = w / 2f
        imageContainer.pivotY = dh / 2f

        // The progress background scales around the same point as the image container.
        progressBackground.pivotX = imageContainer.pivotX
        progressBackground.pivotY = imageContainer.pivotY

        itemView.invalidate()
    }

    companion object {
        internal const val defaultValue = 0
    }
}
