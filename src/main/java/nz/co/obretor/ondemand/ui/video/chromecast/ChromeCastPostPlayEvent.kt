/*
 * Lists the post-play states: no change, hide, or show with a title and a cover image URL.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

sealed class ChromeCastPostPlayEvent {
    object None : ChromeCastPostPlayEvent()

    object HidePostPlay : ChromeCastPostPlayEvent()

    data class ShowPostPlay(val title: String, val coverImageUrl: String) : ChromeCastPostPlayEvent()
}
