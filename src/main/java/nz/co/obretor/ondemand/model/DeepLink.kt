package nz.co.obretor.ondemand.model

import android.net.Uri

/**
 * Model for Deep Link
 */
data class DeepLink(
    val uri: Uri?,
    val showId: Long? = null,
    val season: String? = null,
    val videoId: Long? = null,
    val autoPlay: Boolean = true,
    val goToLiveTv: Boolean = false
)
