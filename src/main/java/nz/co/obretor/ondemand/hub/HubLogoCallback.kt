/*
 * Picasso callback for the brand logo: on success it hides the category name, and on failure it
 * hides the logo view.
 */
package nz.co.obretor.ondemand.hub

import android.view.View
import com.squareup.picasso.Callback

class HubLogoCallback(private val controller: HubControllerTV) : Callback {
    override fun onSuccess() {
        controller.categoryNameView.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        controller.brandLogoView.visibility = View.GONE
    }
}
