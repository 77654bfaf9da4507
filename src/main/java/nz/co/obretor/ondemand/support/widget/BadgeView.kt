/*
 * Renders a Badge as a small styled label, choosing text size, font, background drawable and text
 * colours from the badge's upper-cased name, from CommonGlobal.isTV() and from the compressed
 * flag. setBadge is the main path. It keeps the last badge so that repeat calls with the same
 * instance do nothing. applyStyle sets a drawable and text directly and leaves that stored badge
 * untouched, so a later setBadge with the same instance still returns early.
 */
package nz.co.obretor.ondemand.support.widget

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.brightcove.ima.R
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.Badge

class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = DEFAULT_STYLE
) : AppCompatTextView(context, attrs, defStyleAttrs) {

    /**
     * Compared by reference in setBadge, so an equal but distinct Badge instance still restyles
     * the view.
     */
    private var badge: Badge? = null

    init {
        // Converts dp to pixels, and the added 0.5 rounds to the nearest pixel before truncation;
        // at density 2.0, 8.5*2+0.5=17.5 gives 17px and 2.5*2+0.5=5.5 gives 5px.
        val xPadding = (8.5 * resources.displayMetrics.density + 0.5f).toInt()
        val yPadding = (2.5 * resources.displayMetrics.density + 0.5f).toInt()
        setPadding(xPadding, yPadding, xPadding, yPadding)

        // In the layout editor this shows a sample label, which takes the grey
        // "unavailable_online" branch of setBadge.
        if (this.isInEditMode) {
            setBadge(Badge("TEST", "unavailable_online"), emptyList(), false)
        }
    }

    fun applyStyle(@DrawableRes drawableResource: Int, text: String) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, if (CommonGlobal.isTV()) 8f else 12f)
        setBackground(ContextCompat.getDrawable(context, drawableResource))
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setText(text)
        setVisibility(View.VISIBLE)
    }

    fun setBadge(
        badge: Badge?,
        avoidBadges: List<Badge>? = emptyList(),
        isCompressed: Boolean
    ) {

        // Nothing to do if the badge hasn't changed.
        if (this.badge === badge) return else this.badge = badge

        // Matching uses equality, not identity, and a null list counts as empty; the new badge is
        // already stored, so repeating the call with it returns early and the view stays hidden.
        if ((avoidBadges ?: emptyList()).any { it == badge }) {
            this.visibility = GONE
            return
        }

        badge?.let {
            visibility = View.VISIBLE

            // A null name or label ends the call here, after visibility has already been set to
            // VISIBLE.
            val type = it.name?.uppercase() ?: return
            val text = it.displayLabel ?: return
            val textSize: Float
            // Right inset (dp) of the second layer in the two-tone backgrounds
            val insetDp: Int
            if (CommonGlobal.isTV()) {
                textSize = 9f
                insetDp = 38
            } else if (isCompressed) {
                textSize = 10f
                insetDp = 48
            } else {
                textSize = 12f
                insetDp = 58
            }

            setTextSize(if (CommonGlobal.isTV()) TypedValue.COMPLEX_UNIT_DIP else TypedValue.COMPLEX_UNIT_SP, textSize)
            setTypeface(ResourcesCompat.getFont(context, nz.co.obretor.ondemand.tv.R.font.blacksans_condensedbold))

            // Touch up layout for New and Expiring labels
            if (!CommonGlobal.isTV() && type == "NEW_EPISODE" && text.length > 3) {
                // Spaces are doubled, then the first four characters are coloured white and the
                // rest blue; the length check above keeps index 4 inside the text.
                val badgeText = text.replace(" ", "  ")
                val spannable = SpannableString(badgeText)
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, nz.co.obretor.ondemand.tv.R.color.White)), 0, 4, 0)
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, nz.co.obretor.ondemand.tv.R.color.tv_blue_mid)), 4, badgeText.length, 0)
                // Layer 1 gets a right inset of insetDp scaled by density and truncated, e.g. 58dp
                // at density 2.0 gives 116px.
                val drawable = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.badge_background_blue_and_white) as LayerDrawable?
                drawable?.setLayerInset(1, 0, 0, (insetDp * resources.displayMetrics.density).toInt(), 0)
                background = drawable
                setText(spannable)
            } else if (!CommonGlobal.isTV() && type == "EXPIRING_EPISODE" && text.length > 10) {
                val badgeText = text.replace(" ", "  ")
                val spannable = SpannableString(badgeText)
                // Nine white characters here; the length check above of more than 10 keeps index 9
                // inside the text.
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, nz.co.obretor.ondemand.tv.R.color.White)), 0, 9, 0)
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, nz.co.obretor.ondemand.tv.R.color.TvnzRed)), 9, badgeText.length, 0)
                val drawable = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.badge_background_red_and_white) as LayerDrawable?
                drawable?.setLayerInset(1, 0, 0, (insetDp * resources.displayMetrics.density).toInt(), 0)
                background = drawable
                setText(spannable)
            } else if (type == "LIVE" || (type == "NEXT" || type == "EXPIRING_EPISODE") && (isCompressed || CommonGlobal.isTV())) {
                background = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.badge_background_red)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                setText(text)
            } else if ("unavailable_online".equals(type, ignoreCase = true)) {
                val color = if (CommonGlobal.isTV()) R.color.black_semi_trans else R.color.white
                background = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.badge_background_grey)
                setTextColor(ContextCompat.getColor(context, color))
                setText(text)
            } else if (!isCompressed || CommonGlobal.isTV()) {
                background = ContextCompat.getDrawable(context, nz.co.obretor.ondemand.tv.R.drawable.badge_background_blue)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                setText(text)
            }

            // Hides the view when the chosen branch set empty text, such as an empty displayLabel.
            if (this.text.length == 0) {
                visibility = View.GONE
            }
        } ?: run {
            // A null badge hides the view.
            visibility = View.GONE
        }
    }

    companion object {

        /**
         * Passed to the superclass as the default style attribute when none is given.
         */
        const val DEFAULT_STYLE = 0
    }
}
