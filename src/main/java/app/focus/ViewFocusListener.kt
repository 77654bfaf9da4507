/*
 * A focus listener switched by kind: kind decides how target and extra are cast and which screen's
 * behaviour runs. It highlights category menu rows and selects them on focus, restyles a content
 * restriction option, moves focus between the search keyboard, results and bottom menu, and fades
 * season titles.
 */
package app.focus

import android.animation.ObjectAnimator
import android.view.View

import nz.co.obretor.ondemand.common.util.blacksans_bold
import nz.co.obretor.ondemand.common.util.blacksans_regular
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.profile.ChooseContentRestrictionController
import nz.co.obretor.ondemand.search.SearchController
import nz.co.obretor.ondemand.widget.keyboard.KeyboardFlexboxView
import nz.co.obretor.ondemand.widget.tvrecyclerview.TvRecyclerView
import app.show.click.SeasonAdapter
import app.show.click.SeasonViewHolder
import app.show.click.SeasonItemAnimatorListener

class ViewFocusListener(
    val kind: Int,
    val target: Any,
    val extra: Any
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val holder = target as CategoryMenuViewHolder
                val adapter = extra as CategoriesMenuAdapter

                holder.iconView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE

                // Focus alone selects a row, passing false so the menu does not scroll; the index
                // comes from the tag set while binding, and a missing tag skips selection.
                if (hasFocus) {
                    (holder.itemView.tag as? Int)?.let { index ->
                        adapter.selectPosition(index, false)
                    }
                }

                holder.titleView.setTypeface(if (hasFocus) holder.titleView.blacksans_semibold else holder.titleView.blacksans_regular)
                holder.titleView.setTextSize(if (hasFocus) 14f else 13f)
            }
            1 -> {
                val controller = target as ChooseContentRestrictionController
                val sourceView = extra as View
                (controller.pgrPositiveView).setTypeface(if (hasFocus) sourceView.blacksans_bold else sourceView.blacksans_semibold)
            }
            2 -> {
                val controller = target as SearchController
                val bottomMenu = extra as KeyboardFlexboxView

                // While input is disabled, any focus change here, gained or lost, sends focus to
                // the results grid instead.
                if (hasFocus && controller.inputEnabled) {
                    bottomMenu.requestInitialFocus()
                } else if (!controller.inputEnabled) {
                    controller.resultsGridView.requestFocus()
                }
            }
            3 -> {
                val bottomMenu = target as TvRecyclerView
                val controller = extra as SearchController

                // Only an empty bottom menu with input enabled sends focus to the keyboard; every
                // other case, including losing focus, schedules input to be re-enabled after 300
                // ms.
                if (hasFocus && bottomMenu.adapter?.itemCount == 0 && controller.inputEnabled) {
                    controller.keyboardView.requestInitialFocus()
                }
                else {
                    bottomMenu.postDelayed(SearchController.EnableInputRunnable(controller), 300)
                }
            }
            else -> {
                val holder = target as SeasonViewHolder
                val adapter = extra as SeasonAdapter
                // Checked titles stay fully opaque, while unchecked ones dim to 0.7 when
                // unfocused.
                val animator = ObjectAnimator.ofFloat(
                    holder.titleView,
                    View.ALPHA,
                    if (hasFocus || holder.titleView.isChecked) 1f else 0.7f
                )
                // Auto-cancel stops a still-running alpha animation on the same title when a new
                // one starts, so quick focus moves do not overlap.
                animator.setAutoCancel(true)
                animator.addListener(SeasonItemAnimatorListener(adapter, holder))
                animator.duration = 250
                animator.start()
            }
        }
    }
}
