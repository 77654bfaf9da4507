/*
 * Shows three gender buttons, and a click on any of them hands that button's value to the
 * presenter's updateField. The button whose value equals the ARG_INIT_GENDER argument gets focus a
 * short time after the view is created. Page tracking is set up each time the view attaches.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.View
import app.profile.ui.ViewState
import com.welveza.core4.util.postDelayed
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.ButtonContainer

class ChooseGenderController(args: Bundle) :
    BaseProfileFieldController<GenderPresenter, ViewState, ProfileField.Gender>(ProfileField.Gender::class.java, null, args) {

    override fun getLayoutResId(): Int = R.layout.controller_choose_gender

    override fun createPresenter(args: Bundle): GenderPresenter = GenderPresenter()

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The helper is built with the page type, and the instance is not kept.
        SegmentHelper(view.context, PageType.EditProfileGender)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        // Pairs each button id with the gender value it confirms.
        val genderButtons = listOf(
            R.id.chooseGender_male to "male",
            R.id.chooseGender_female to "female",
            R.id.chooseGender_genderDiverse to "diverse"
        )

        genderButtons.forEach { (resId, gender) ->
            val button = view.findViewById<ButtonContainer>(resId)
            // The third button sends "diverse" as the gender value.
            button.setOnClickListener { presenter.updateField(ProfileField.Gender(gender)) }

            // A missing argument matches no button, so nothing gets focus. The three values
            // differ, so at most one focus request is posted.
            if (gender == args.getString("ARG_INIT_GENDER"))
                // Focus is requested 300 ms later rather than right away.
                postDelayed(300) { button.requestFocus() }
        }
    }

    companion object
}
