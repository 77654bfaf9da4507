/*
 * When built with showControls true, invoking it shows the thumbnail group and refreshes
 * thumbnails; otherwise it does nothing.
 */
package nz.co.obretor.ondemand.player

internal class LoadThumbnailsShowControls(
    private val showControls: Boolean,
    private val holder: VideoPlayerControlsHolderTV
) : () -> Unit {

    override fun invoke() {
        if (showControls) {
            holder.thumbnailGroup?.setVisibility(android.view.View.VISIBLE)
            holder.refreshThumbnails()
        }
    }
}
