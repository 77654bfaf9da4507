/*
 * Binds one channel's programme list into schedule rows on a RecyclerView. Each bind sets D-pad
 * focus routing, a "now" badge, dimming for rows that are not available online, feature icons and
 * a synopsis that may start with a rating. onCreateViewHolder builds every row from one layout.
 * onBindViewHolder then fills the row and attaches a focus listener that gets the holder, its
 * position and this adapter. Focus styling is reapplied on each bind because rows are recycled
 * while scrolling.
 */
package app.schedule

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.util.inflateWithoutAdd
import nz.co.obretor.ondemand.tv.R

/**
 * blockLeftFocus only affects the first row: when true, Left stays on that row, and when false,
 * Left goes to the side navigation menu.
 */
class ProgrammeAdapter(val channelId: String, @ColorInt brandColor: Int, private val programmes: List<Programme>, val blockLeftFocus: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = programmes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // For blacklisting items from being focused when hitting D-PAD Left
        // Only block on the first item
        when (position) {
            // Pointing nextFocusLeftId at the view's own id keeps focus in place. Other positions
            // get -1 so a recycled holder drops any override from an earlier position.
            0 -> if (blockLeftFocus) {
                holder.itemView.nextFocusLeftId = holder.itemView.id
            } else {
                holder.itemView.nextFocusLeftId = R.id.side_navigation_menu_container
            }
            else -> holder.itemView.nextFocusLeftId = -1
        }
        // With a single programme, position 0 matches both checks, so that row blocks both Left
        // and Right.
        when (position) {
            // For blacklisting items from being focused when hitting D-PAD Right
            programmes.size - 1 -> holder.itemView.nextFocusRightId = holder.itemView.id
            else -> holder.itemView.nextFocusRightId = -1
        }

        val programme = programmes[position]
        val isFirstShow = position == 0
        val isAvailableOnline = programme.isAvailableOnline

        (holder as ProgrammeViewHolder).apply {
            titleView.text = programme.title

            // Start of Setup text and views
            nowBadge.setText(R.string.schedule_now)
            nowBadge.isAllCaps = true
            nowBadge.background = GradientDrawable().apply {
                cornerRadius = nowBadge.resources.getDimension(R.dimen.badge_corner_radius)
                setColor(ContextCompat.getColor(nowBadge.context, com.brightcove.ima.R.color.white))
            }
            // These padding values are raw pixels, not dp.
            nowBadge.setPadding(15,5,15,5)
            nowBadge.typeface = ResourcesCompat.getFont(nowBadge.context, R.font.blacksans_condensedbold)
            nowBadge.setTextColor(ContextCompat.getColor(nowBadge.context, R.color.tv_blue_mid))
            nowBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)

            nowBadge.visibility = View.VISIBLE

            // The badge shows only on the first row, and only when that programme is available
            // online.
            nowBadge.visibility = if (isFirstShow && isAvailableOnline) View.VISIBLE else View.GONE

            dimmableViews.apply {
                // Alpha is reset to 1 in this branch because a recycled holder may still carry the
                // 0.6 dimming from an unavailable programme.
                if (isAvailableOnline) {
                    unavailableOverlay.visibility = View.GONE
                    forEach {
                        it.alpha = 1F
                    }
                } else {
                    unavailableOverlay.visibility = View.VISIBLE
                    forEach {
                        it.alpha = .6F
                    }
                }
            }
            // End of Setup text and view

            timeView.text = programme.timeText()
            captionedIcon.visibility = if (programme.captioned) View.VISIBLE else View.GONE
            audioDescriptionIcon.visibility = if (programme.audioDescriptioned) View.VISIBLE else View.GONE
            hdIcon.visibility = if (programme.hd) View.VISIBLE else View.GONE

            // Null parts count as empty, so certification "PG" with a null advisory gives "PG".
            // When both are null the text is empty and the plain-synopsis branch is taken.
            val ratingText = (programme.certification ?: "") + (programme.audienceAdvisory ?: "")
            synopsisView.text = if (ratingText.isEmpty()) {
                // Drop leading whitespace from the synopsis
                programme.synopsis?.run {
                    // The accumulator stays empty until the first non-whitespace char c. Since
                    // every char before it is whitespace, indexOf(c) finds that same position, and
                    // the slice from there is kept unchanged. For example, "  Hi" becomes "Hi", an
                    // all-whitespace synopsis gives "", and a null synopsis leaves the text null.
                    fold("") { acc: CharSequence, c: Char ->
                        if (acc.isEmpty() && !c.isWhitespace()) subSequence(
                            indexOf(c),
                            length
                        ) else acc
                    }.toString()
                }
            } else {
                // A null synopsis still leaves the rating followed by a trailing space.
                val spannableText = "$ratingText ${programme.synopsis ?: ""}"

                val spannableString = SpannableStringBuilder(spannableText)

                // On API 26 and 27 no span is applied, so the rating appears unstyled.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                        && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                    // The span ends before the separating space, so only the rating characters are
                    // bold and coloured.
                    spannableString.setSpan(
                        StyledTextSpan(
                            itemView.context,
                            R.style.TextAppearance_Bold,
                            false,
                            ContextCompat.getColor(itemView.context, R.color.tv_blue_mid)
                        ),
                        0, ratingText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }

                spannableString
            }

            // If this item is already focused, apply its focusedUI
            // This deals with programme items being scrolled on and off the screen and bound.
            updateFocusState(itemView.hasFocus(), isFirstShow, channelId, programme)

            // And handle the focus on this item
            itemView.setOnFocusChangeListener(ProgrammeFocusListener(this, position, this@ProgrammeAdapter))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = with(parent) {
            inflateWithoutAdd(R.layout.view_programme_item)
        }
        return ProgrammeViewHolder(root)
    }
}
