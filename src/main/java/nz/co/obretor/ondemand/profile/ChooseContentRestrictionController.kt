/*
 * Drives a two-panel content-restriction screen in a profile editor: three age-group options and a
 * pair of PGR buttons, shown one panel at a time according to the view state. onViewCreated looks
 * up both panels and wires their handlers, so it must run before render touches the lateinit
 * views. Clicking an age option sends a restriction string to the presenter. applyField stores the
 * profile's current restriction in args, and each render reads it back to choose which option or
 * button takes focus.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.tv.R
import android.view.util.setVisibilityAnimated
import app.focus.FocusChangeHandler
import app.profile.ui.RestrictionClickListener

class ChooseContentRestrictionController(args: Bundle) : BaseProfileFieldController<ContentRestrictionPresenter, ChooseContentRestrictionViewState, ProfileField.ContentRestriction>(ProfileField.ContentRestriction::class.java, args = args) {

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.controller_choose_content_restriction

    private lateinit var chooseAgeGroupView: View
    private lateinit var chooseAllowPgrView: View
    lateinit var pgrPositiveView: Button
    lateinit var pgrNegativeView: Button

    override fun createPresenter(args: Bundle) = ContentRestrictionPresenter()

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        // Assigned first because each bindAgeOption call below looks up its option inside this
        // container.
        chooseAgeGroupView = view.findViewById(R.id.chooseContentRestriction_chooseAge)
        // The strings bound here match what renderViewState maps back to focus targets: "preteenG"
        // lands on kids and "preschool" on preschool, while "none" falls through to the adult
        // default.
        bindAgeOption(
                restriction = "none",
                viewId = R.id.chooseAge_adult,
                imageId = 2131231183,
                titleId = R.string.choose_age_adult,
                subtitleId = R.string.choose_age_adult_subtitle)

        bindAgeOption(
                restriction = "preteenG",
                viewId = R.id.chooseAge_kids,
                imageId = 2131231184,
                titleId = R.string.choose_age_kids,
                subtitleId = R.string.choose_age_kids_subtitle)

        bindAgeOption(
                restriction = "preschool",
                viewId = R.id.chooseAge_preschool,
                imageId = 2131231185,
                titleId = R.string.choose_age_preschool,
                subtitleId = R.string.choose_age_preschool_subtitle)

        chooseAllowPgrView = view.findViewById(R.id.chooseContentRestriction_chooseAllowPgr)
        pgrPositiveView = chooseAllowPgrView.findViewById(R.id.choosePGR_positive)
        pgrPositiveView.setOnClickListener(RestrictionClickListener(this, 0))

        pgrNegativeView = chooseAllowPgrView.findViewById(R.id.choosePGR_negative)
        pgrNegativeView.setOnClickListener(RestrictionClickListener(this, 1))
        pgrNegativeView.onFocusChangeListener = FocusChangeHandler(this, 9)
    }

    override fun render(viewState: ChooseContentRestrictionViewState) = renderViewState(viewState)

    /**
     * The unchecked cast throws for any field other than ContentRestriction. The stored value only
     * affects focus on the next render.
     */
    fun applyField(field: ProfileField<*>) {
        val restrictionField = field as ProfileField.ContentRestriction
        args.putString(INIT_RESTRICTION, restrictionField.value)
    }

    private fun renderViewState(viewState: ChooseContentRestrictionViewState) {
        super.render(viewState)

        // SEGMENT
        when (viewState) {
            // A new SegmentHelper is built on every render of these two states, so repeated
            // renders repeat it. With no activity attached, nothing is created.
            ChooseContentRestrictionViewState.SCREEN_AGE_GROUP_CHOOSER -> activity?.let { SegmentHelper(it, PageType.EditProfileContentType) }
            ChooseContentRestrictionViewState.SCREEN_ALLOW_PGR -> activity?.let { SegmentHelper(it, PageType.EditProfilePgr) }
            else -> Unit
        }

        chooseAgeGroupView.setVisibilityAnimated(viewState == ChooseContentRestrictionViewState.SCREEN_AGE_GROUP_CHOOSER, 4)
        // Focus is requested only if the panel is visible after the animated call, so a hidden
        // panel never takes focus.
        if (chooseAgeGroupView.visibility == View.VISIBLE) {
            val initRestriction = args.getString(INIT_RESTRICTION)
            // Worked case: a stored "preteenPG" focuses the kids option just as "preteenG" does. A
            // null, "none" or unknown value falls back to adult.
            val ageOptionId = when (initRestriction) {
                "preteenG", "preteenPG" -> R.id.chooseAge_kids
                "preschool" -> R.id.chooseAge_preschool
                else -> R.id.chooseAge_adult
            }
            chooseAgeGroupView.findViewById<View>(ageOptionId)?.requestFocus()
        }

        chooseAllowPgrView.setVisibilityAnimated(viewState == ChooseContentRestrictionViewState.SCREEN_ALLOW_PGR, 4)
        if (chooseAllowPgrView.visibility == View.VISIBLE) {
            // Only an exact "preteenG" focuses the negative button. "preteenPG", null and every
            // other value focus the positive one.
            val allowPgrId = when (args.getString(INIT_RESTRICTION)) {
                "preteenG" -> pgrNegativeView
                else -> pgrPositiveView
            }
            allowPgrId.requestFocus()
        }
    }

    /**
     * The listener captures restriction, so each option always reports its own string. The image,
     * title and subtitle views are looked up by the same ids inside every option.
     */
    private fun bindAgeOption(restriction: String, @IdRes viewId: Int, @DrawableRes imageId: Int, @StringRes titleId: Int, @StringRes subtitleId: Int) {
        val ageView = chooseAgeGroupView.findViewById<ViewGroup>(viewId)
        ageView.setOnClickListener { presenter.onRestrictionChosen(restriction) }
        ageView.findViewById<ImageView>(R.id.chooseAgeItem_image).setImageResource(imageId)
        ageView.findViewById<TextView>(R.id.chooseAgeItem_title).setText(titleId)
        ageView.findViewById<TextView>(R.id.chooseAgeItem_subtitle).setText(subtitleId)
    }

    companion object {
        private const val INIT_RESTRICTION = "INIT_RESTRICTION"
    }
}
