/*
 * Picasso callback that, on a successful load, optionally makes the ImageView visible and then
 * runs the optional action; load errors are ignored.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback

class ThumbnailImageCallback(
    private val updateImageViewVisibility: Boolean,
    private val imageView: ImageView,
    private val doOnSuccess: (() -> Unit)? = null
) :
    Callback {
    override fun onSuccess() {
        if (updateImageViewVisibility) {
            imageView.visibility = View.VISIBLE
        }
        doOnSuccess?.invoke()
    }

    override fun onError(e: Exception) {
    }
}
