/*
 * Fills the title and message views of the empty-favourites row from a FeaturedFavourites module,
 * replacing the first "{star}" token in the message with the favourite-off icon.
 */
package moduleview

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

class EmptyFavouritesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Modules of any other type leave the views untouched, and a null message clears the message
     * text.
     */
    fun bind(module: Module) {
        if (module is FeaturedFavourites) {
            val textView = itemView.findViewById<TextView>(EmptyItemLayout.TITLE_ID)
            val messageView = itemView.findViewById<TextView>(EmptyItemLayout.MESSAGE_ID)

            textView.setText(module.noFavouritesTitle)

            var message: CharSequence? = module.noFavouritesMessage
            if (message != null) {
                val index = message.indexOf("{star}")
                if (index >= 0) {
                    // Replace the "{star}" placeholder with the favourite icon.
                    val spannable = SpannableStringBuilder(message)
                    // The end index adds 6, the length of "{star}". In "Tap {star} to save" the
                    // index is 4, so the icon covers characters 4 to 10, and any later occurrences
                    // stay as plain text.
                    spannable.setSpan(
                        ImageSpan(itemView.context, R.drawable.ic_favourite_off),
                        index, index + 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    message = spannable
                }
            }

            messageView.setText(message)
        }

    }

    companion object
}
