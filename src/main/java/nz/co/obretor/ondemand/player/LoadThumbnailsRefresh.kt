/*
 * A function object that refreshes the holder's thumbnails each time it is invoked.
 */
package nz.co.obretor.ondemand.player

internal class LoadThumbnailsRefresh(private val holder: VideoPlayerControlsHolderTV) :
    () -> Unit {

    override fun invoke() {
        holder.refreshThumbnails()
    }
}
