/*
 * Holds a caption track's numeric id together with its language code.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

data class CastVideoCaption(
    val trackId: Long,
    val languageCode: String
)
