/*
 * Reacts to focus changes for many different screens from one listener class: kind picks the
 * branch and the type that target is cast to, so every caller must pass a matching pair. The
 * branches toggle hint or border visibility, restyle text, hide the keyboard, or run
 * scale-and-fade animations on tiles. Nothing is kept between calls; each branch works only from
 * target, the view and hasFocus.
 */
package app.focus

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import nz.co.obretor.ondemand.tv.R

import app.home.hero.BackToTopItem
import app.home.hero.ChannelViewHolder
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.categories.CategoriesController
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.util.blacksans_bold
import nz.co.obretor.ondemand.common.util.blacksans_regular
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.hub.HubControllerTV
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.news.NewsController
import nz.co.obretor.ondemand.profile.ChooseContentRestrictionController
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.profile.SwitchProfileController
import nz.co.obretor.ondemand.sports.SportsController

class FocusChangeHandler(
    val target: Any,
    val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // A target of the wrong type for its kind throws ClassCastException, and any unlisted kind
        // falls through to the sports controller branch.
        when (kind) {
            0 -> {
                val controller = target as CategoriesController
                // The navigation hint shows only while the watched view holds focus; the hub, news
                // and sports branches follow the same rule.
                controller.navigateHintSelection?.visibility = (if (!hasFocus) View.GONE else View.VISIBLE)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val arr = target as Array<EditText>
                // The date fields hide the keyboard once none of them holds focus any more.
                if (arr.none { it.hasFocus() } && view != null) {
                    com.google.android.material.internal.ViewUtils.hideKeyboard(view)
                }
            }
            2 -> {
                // In this variant the target is the dialog row itself, and its selection frame is
                // looked up again on each change.
                val dialogView = target as View
                // The selection frame of a dialog row shows only while the row has focus.
                dialogView.findViewById<android.widget.FrameLayout>(R.id.dialogSingleChoiceItem_selection)?.visibility =
                    if (hasFocus) View.VISIBLE else View.INVISIBLE
            }
            3 -> {
                val adapter = target as BackToTopItem
                // Scale around the centre of each view
                adapter.selectionBorder?.let {
                    it.pivotX = it.measuredWidth / 2f
                    it.pivotY = it.measuredHeight / 2f
                }

                adapter.backToTopImage?.let {
                    it.pivotX = it.measuredWidth / 2f
                    it.pivotY = it.measuredHeight / 2f
                }

                // Gaining focus enlarges the border and image by 8% and fades the border in;
                // losing focus returns both to normal size and hides the border, all over 250 ms
                // with deceleration.
                val animatorSet = AnimatorSet()
                val zoomFactor = if (hasFocus) 1.08f else 1.0f

                val animatorX = ObjectAnimator.ofFloat(adapter.selectionBorder, View.SCALE_X, zoomFactor)
                val animatorY = ObjectAnimator.ofFloat(adapter.selectionBorder, View.SCALE_Y, zoomFactor)
                val animatorBTTX = ObjectAnimator.ofFloat(adapter.backToTopImage , View.SCALE_X, zoomFactor)
                val animatorBTTY = ObjectAnimator.ofFloat(adapter.backToTopImage , View.SCALE_Y, zoomFactor)
                val alphaAnimator = ObjectAnimator.ofFloat(adapter.selectionBorder, View.ALPHA, if (hasFocus) 1f else 0f)

                animatorSet.playTogether(animatorX, animatorY, animatorBTTX, animatorBTTY, alphaAnimator)
                animatorSet.setInterpolator(DecelerateInterpolator())
                animatorSet.duration = 250
                animatorSet.start()

                if (hasFocus) {
                    // This runs only on focus gain, after the animation has started, and only when
                    // onDismiss is set.
                    adapter.onDismiss?.invoke()
                }
            }
            4 -> {
                val holder = target as ChannelViewHolder

                if (hasFocus) {
                    // A tile focus event is posted on the app-wide bus on gain only, before any
                    // animation starts.
                    OnDemandApp.shared.bus.post(TileFocusEvent())
                }

                // The ring fade takes 100 ms, so it finishes well before the 250 ms scale of the
                // ring, image and progress background to 104%.
                ObjectAnimator.ofFloat(holder.selectionRing, View.ALPHA, if (hasFocus) 1f else 0f).apply {
                    duration = 100
                    start()
                }

                val zoomFactor = if (hasFocus) 1.04f else 1.0f

                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(holder.selectionRing, View.SCALE_X, zoomFactor),
                        ObjectAnimator.ofFloat(holder.selectionRing, View.SCALE_Y, zoomFactor),
                        ObjectAnimator.ofFloat(holder.imageContainer, View.SCALE_X, zoomFactor),
                        ObjectAnimator.ofFloat(holder.imageContainer, View.SCALE_Y, zoomFactor),
                        ObjectAnimator.ofFloat(holder.progressBackground, View.SCALE_X, zoomFactor),
                        ObjectAnimator.ofFloat(holder.progressBackground, View.SCALE_Y, zoomFactor)
                    )
                    interpolator = DecelerateInterpolator()
                    duration = 250
                    start()
                }
            }
            5 -> {
                val controller = target as HubControllerTV
                controller.navigateHintSelection?.visibility = (if (!hasFocus) View.GONE else View.VISIBLE)
            }
            6 -> {
                val textView = target as TextView
                // The typeface helpers are read from the focus-changing view rather than the text
                // view, and the text grows from 13sp to 14sp on focus.
                textView.setTypeface(if (hasFocus) view!!.blacksans_semibold else view!!.blacksans_regular)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasFocus) 14f else 13f)
            }
            7 -> {
                val controller = target as SideNavigationController
                // For the side navigation profile entry, the name grows to 14sp and the border
                // shows while focused; INVISIBLE keeps the border's space when it is hidden.
                controller.profileName.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasFocus) 14f else 13f)
                controller.profileBorder?.visibility = (if (hasFocus) View.VISIBLE else View.INVISIBLE)
            }
            8 -> {
                val controller = target as NewsController
                controller.navigateHintSelection?.visibility = (if (!hasFocus) View.GONE else View.VISIBLE)
            }
            9 -> {
                // Only the negative option's weight changes: bold while focused, semibold
                // otherwise.
                val controller = target as ChooseContentRestrictionController
                (controller.pgrNegativeView).setTypeface(if (hasFocus) controller.pgrNegativeView.blacksans_bold else controller.pgrNegativeView.blacksans_semibold)
            }
            10 -> {
                val adapter = target as EditProfileController.ProfileItemView
                // GONE rather than INVISIBLE, so the icon frees its space when the profile row
                // loses focus.
                adapter.iconView.visibility = if (!hasFocus) View.GONE else View.VISIBLE
            }
            11 -> {
                val holder = target as SwitchProfileController.ProfileViewHolder
                // The name turns white on focus and goes back to the grey colour resource when
                // focus leaves.
                holder.nameView.setTextColor(
                    ContextCompat.getColor(holder.nameView.context,
                        if(hasFocus) R.color.white else nz.co.obretor.ondemand.tv.R.color.Grey_C2))
            }
            else -> {
                val controller = target as SportsController
                controller.navigateHintSelection?.visibility = (if (!hasFocus) View.GONE else View.VISIBLE)
            }
        }
    }
}
