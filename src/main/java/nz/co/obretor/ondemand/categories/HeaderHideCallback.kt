/*
 * Picasso load callback: a loaded image hides the category name and the sub-hub title, while a
 * failed load hides the brand logo instead.
 */
package nz.co.obretor.ondemand.categories

import android.view.View
import com.squareup.picasso.Callback

class HeaderHideCallback(val controller: CategoriesController): Callback {
    override fun onSuccess() {
        controller.categoryNameView.visibility = View.GONE
        controller.subHubTitleContainer.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        controller.brandLogoView.visibility = View.GONE
    }
}
