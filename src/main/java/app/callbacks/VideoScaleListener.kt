/*
 * Once the video is prepared, it stretches the VideoView along one axis so the video's aspect
 * ratio fills the view's.
 */
package app.callbacks

import android.media.MediaPlayer
import android.widget.VideoView

class VideoScaleListener(val videoView: VideoView) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        val videoRatio = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()
        val screenRatio = videoView.width.toFloat() / videoView.height.toFloat()
        
        // For example, a 1920x800 video (ratio 2.4) in a 1920x1080 view (about 1.78) gives a scale
        // of about 1.35 and widens scaleX. A narrower video instead enlarges scaleY by 1/scale.
        val scale = videoRatio / screenRatio
        if (scale >= 1f) {
            videoView.scaleX = scale
        } else {
            videoView.scaleY = 1f / scale
        }
    }
}
