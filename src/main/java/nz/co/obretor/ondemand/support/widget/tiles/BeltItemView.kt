/*
 * Provides the shared base for belt tiles: subclasses inflate their own layout, supply the image
 * view and selection border, call initViews once their views exist, and then receive bindItem
 * calls. loadTileImage is the common image path. A null or blank URL shows a fallback drawable.
 * Otherwise the URL goes through TvnzUrl.tileImage, passes a short repeat-request throttle, and is
 * loaded by Picasso into imageView, with onComplete reporting whether an image was shown. The
 * throttle relies on loadedUrl and lastLoadTime, which persist across binds of the same view.
 */
package nz.co.obretor.ondemand.support.widget.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.util.TvnzUrl
import nz.co.obretor.ondemand.play.ui.base.presenters.TileCustomState
import nz.co.obretor.ondemand.tv.R

abstract class BeltItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set only in the Picasso success callback, so a URL that failed to load is never treated as
     * already loaded by the throttle.
     */
    var loadedUrl: String? = null
    /**
     * Epoch milliseconds of the load that opened the current 500 ms window; 0 means no load has
     * happened yet.
     */
    private var lastLoadTime: Long = 0

    open fun initViews(context: Context) {
        statusRibbon = findViewById(R.id.beltitem_icon_statusribbon)
        statusIcon = findViewById(R.id.beltitem_icon_status)
        // Makes the ribbon a square 20% of the tile width, truncated to whole pixels; for example,
        // a tileWidth of 450 gives a 90 x 90 ribbon.
        if (statusRibbon != null) {
            (TileLayoutConfig.tileWidth * .20f).toInt().apply {
                statusRibbon!!.layoutParams.run {
                    width = this@apply
                    height = this@apply
                }
            }
        }
        if (CommonGlobal.isTV) {
            // Only on TV, the image is clipped to its outline; runCatching keeps any failure from
            // escaping initViews.
            imageView?.runCatching {
                clipToOutline = true
            }
        }
    }

    var statusRibbon: FrameLayout? = null
    var statusIcon: AppCompatImageView? = null

    open fun onRecycled() {}

    abstract fun bindItem(
        beltItem: ContentLink,
        activeBadges: List<Badge>,
        subtitle: String?,
        customState: TileCustomState?
    )

    abstract val imageView: AppCompatImageView?

    open fun onStart() {}

    open fun onStop() {}


    open fun setInitialFocusState(hasFocus: Boolean) {
    }

    open fun animateOverlay(hasFocus: Boolean) {
    }

    abstract var beltItem: ContentLink?

    abstract val selectionBorderView: View?

    fun loadTileImage(
        imageUrlOrig: String?,
        isPortrait: Boolean,
        onComplete: (Boolean) -> Unit
    ) {
        // Null and blank URLs show the orientation's placeholder and still report failure, so
        // callers can react as they would to a failed load.
        if (imageUrlOrig == null || imageUrlOrig.isBlank()) {
            if (isPortrait) {
                imageView!!.setImageResource(R.drawable.bg_belt_tile_portrait)
            } else {
                imageView!!.setImageResource(R.drawable.bg_tile_default)
            }
            onComplete(false)
            return
        }

        val imageUrl = TvnzUrl.tileImage(imageUrlOrig, isPortrait)
        if (imageUrl == null) {
            return
        }

        // Within 500 ms of the last load, a request for the already loaded URL is skipped
        synchronized(this) {
            val currentTime = lastLoadTime
            val newTime = Date().time
            // Example: a load at 10,000 ms opens the window; a call at 10,300 ms for the same URL
            // returns. A call at 10,300 ms for a different URL proceeds but leaves lastLoadTime at
            // 10,000, and a call at 10,600 ms starts a new window.
            if (currentTime > 0 && newTime - currentTime < 500L) {
                if (imageUrl == loadedUrl) {
                    return
                }
            } else {
                lastLoadTime = newTime
            }
        }

        // Clears the previous picture first, so a reused tile does not show old artwork while the
        // new request is pending.
        imageView?.setImageDrawable(null)

        // A height of 0 lets Picasso scale to 1000 px wide while keeping the aspect ratio.
        Picasso.get().load(imageUrl)
            .resize(1000, 0)
            .noPlaceholder()
            .into(imageView, object : Callback {
                override fun onSuccess() {
                    loadedUrl = imageUrl
                    onComplete(true)
                }

                // On failure, the same placeholders as the blank-URL case are shown, and the
                // failure is reported.
                override fun onError(e: Exception) {
                    if (isPortrait) {
                        imageView?.setImageResource(R.drawable.bg_belt_tile_portrait)
                    } else {
                        imageView?.setImageResource(R.drawable.bg_tile_default)
                    }
                    onComplete(false)
                }
            })
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
