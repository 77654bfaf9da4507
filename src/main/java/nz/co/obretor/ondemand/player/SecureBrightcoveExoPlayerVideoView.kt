/*
 * Brightcove ExoPlayer video view that, after initialisation, marks its render view as secure when
 * it is a `SurfaceView`, keeping playback out of screenshots and off non-secure displays.
 */
package nz.co.obretor.ondemand.player

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.player.view.RenderView

internal class SecureBrightcoveExoPlayerVideoView:
        BrightcoveExoPlayerVideoView {

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null,
                defStyleAttr: Int = 0) : super(context, attributeSet, defStyleAttr)

    override fun init(context: Context) {
        super.init(context)
        (renderView as? SurfaceView)?.setSecure(true)
    }
}
