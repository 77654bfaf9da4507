/*
 * Shows a form that either creates a new viewer profile or edits the one passed in the
 * INTENT_CONSUMER_PROFILE extra; whether that extra is present decides every add-versus-edit
 * branch. onCreate finds the views, gives each clickable or touchable one a listener object tagged
 * with an integer code, and fetches the icon list and existing profiles together so it can pick a
 * free default avatar. In edit mode it then fills the fields from the profile. Each validate
 * method shows or clears its own error and returns true when the field is invalid. Text and
 * selection listeners re-run a validator only once that field already shows an error.
 */
package nz.co.obretor.ondemand.play.ui.addprofile

import a0.a0_2
import a0.d0_2
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import b0.a_2
import c0.b_2
import api.CONSUMER_API
import com.welveza.core4.extensions.hideKeyboard
import com.bluelinelabs.conductor.Conductor
import deleteprofile.DeleteProfileClickListener
import f0.c_2
import imageloader.loadImage
import kotlin.random.Random
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.play.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.model.ProfileIcon
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import nz.co.obretor.ondemand.widget.TextInputWidget
import profileform.ActionClickListener
import profileform.CheckedChangeListener
import profileform.FocusChangeListener
import profileform.GenderAdapter
import profileform.TouchListener
import java.util.Calendar
import java.util.LinkedHashSet

class AddProfileActivity : BaseActivity() {

    /**
     * Intent extra keys. createIntent never sets INTENT_CONSUMER_PROFILE, so screens opened
     * through it start in add mode.
     */
    companion object IntentFactory {
        const val INTENT_CONSUMER_PROFILE = "INTENT_CONSUMER_PROFILE"
        const val INTENT_FROM_ON_BOARDING = "INTENT_FROM_ON_BOARDING"
        const val INTENT_KIDS_PROFILE = "INTENT_KIDS_PROFILE"

        /**
         * Puts only the two flags on the intent, so getConsumerProfile returns null and the screen
         * opens as "add profile".
         */
        fun createIntent(context: Context, fromOnBoarding: Boolean, kidsProfile: Boolean): Intent {
            val intent = Intent(context, AddProfileActivity::class.java)
            intent.putExtra(INTENT_KIDS_PROFILE, kidsProfile)
            intent.putExtra(INTENT_FROM_ON_BOARDING, fromOnBoarding)
            return intent
        }

        /**
         * Written as an extension so it can read the Activity's private fields. checkNotNull
         * throws IllegalStateException when no icon has been chosen, so call it only after
         * selectedIconId is set. "addKidsShortcut" reports the launch flag as "true" or "false",
         * not the current switch state.
         */
        @JvmStatic
        fun AddProfileActivity.trackProfileSuccess() {
            val params = mapOf(
                "addKidsShortcut" to intent.getBooleanExtra(INTENT_KIDS_PROFILE, false).toString(),
                "avatar" to checkNotNull(selectedIconId)
            )
            segmentHelper.trackEvent("profile_success", params)
        }
    }

    private lateinit var profileIcon: ImageView
    private lateinit var firstName: TextInputWidget
    private lateinit var lastName: TextInputWidget
    private lateinit var year: TextInputWidget
    private lateinit var genderSpinner: Spinner
    private lateinit var genderError: TextView
    private lateinit var genderAdapter: GenderAdapter
    private lateinit var email: TextInputWidget
    private lateinit var kidsSwitch: SwitchCompat
    private lateinit var kidsSettings: LinearLayout
    private lateinit var kidsShowSpinner: Spinner
    private lateinit var kidsShowError: TextView
    private lateinit var kidsShowAdapter: GenderAdapter
    private lateinit var pgrRow: LinearLayout
    private lateinit var pgrCheckboxImage: ImageView
    private lateinit var pgrPanel: RelativeLayout

    private lateinit var segmentHelper: SegmentHelper

    /**
     * When set, a back press cancels its queued run on handler and runs it at once, in place of
     * the normal back behaviour.
     */
    private var pendingBackAction: Runnable? = null
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Holds the full icon list from the API; it is replaced only when a non-empty list arrives.
     */
    private var icons: List<ProfileIcon> = emptyList()

    /**
     * Set in one of three places: by the random default pick in add mode, from the edited profile,
     * or from the result handled in onActivityResult.
     */
    private var selectedIconId: String? = null

    /**
     * Copied from the edited profile and false in add mode. It narrows the accepted birth-year
     * range in validateYearOfBirth.
     */
    private var accountOwner: Boolean = false

    /**
     * Offers the event to each BaseController on the router backstack in order, and the first one
     * that returns true consumes it. If none does, or router is null, the base class handles it.
     */
    override fun handleDialogEvent(dialogEvent: AlertDialogEvent): Boolean {
        router?.backstack?.forEach {
            val controller = it.controller()
            if (controller is BaseController) {
                if (controller.handleAlertDialogEvent(dialogEvent)) {
                    return true
                }
            }
        }
        return super.handleDialogEvent(dialogEvent)
    }

    override fun doSplashNotificationCheck() {
        // No splash notification check on this screen.
    }

    /**
     * Reads the intent on every call. It returns null when the extra is missing or is not a
     * ConsumerProfile, and null means add mode.
     */
    private fun getConsumerProfile(): ConsumerProfile? {
        return intent.getSerializableExtra(INTENT_CONSUMER_PROFILE) as? ConsumerProfile
    }

    /**
     * Fails only while the kids switch is on and the spinner still sits at its first entry. The
     * adapter is flagged and refreshed so it can redraw in its error state.
     */
    private fun validateKidsShows(): Boolean {
        val hasError = kidsSwitch.isChecked && kidsShowSpinner.selectedItemPosition == 0
        kidsShowError.visibility = if (hasError) {
            View.VISIBLE
        } else {
            View.GONE
        }
        kidsShowAdapter.hasError = hasError
        kidsShowAdapter.notifyDataSetChanged()
        return hasError
    }

    /**
     * Runs its checks in order and stops at the first failure. For example, "- -" passes the
     * allowed-character check but fails the at-least-one-letter check. The uniqueness check runs
     * last, against the app's cached profile list.
     */
    private fun validateFirstName(): Boolean {
        val name = firstName.text
        if (name.isEmpty()) {
            firstName.setError(R.string.add_profile_first_name_mandatory)
            return true
        }
        // matches() must cover the whole string, so only ASCII letters, spaces and hyphens pass.
        // "Zoë" fails, and so does "Ann2".
        if (!"[a-zA-Z \\-]+".toRegex().matches(name)) {
            firstName.setError(R.string.add_profile_name_special_character)
            return true
        }
        if (!".*[a-zA-Z].*".toRegex().matches(name)) {
            firstName.setError(R.string.add_profile_name_at_least_one_character)
            return true
        }

        val currentProfile = getConsumerProfile()

        // Names are compared ignoring case, so "anna" clashes with an existing "Anna".
        OnDemandApp.getProfileList().also { profileList ->
            profileList.profiles.forEach { profile ->
                if (profile.firstName.equals(name, true)) {
                    // In add mode any match is a clash. In edit mode a match with the profile's
                    // own id is allowed, so saving an unchanged name passes.
                    if (currentProfile == null) {
                        firstName.setError(R.string.add_profile_first_name_unique)
                        return true
                    } else if (currentProfile.id != profile.id) {
                        firstName.setError(R.string.add_profile_first_name_unique)
                        return true
                    }
                }
            }
        }

        firstName.setError(null)
        return false
    }

    /**
     * The first spinner entry counts as "nothing chosen", so position 0 fails.
     */
    private fun validateGender(): Boolean {
        val hasError = genderSpinner.selectedItemPosition == 0
        genderAdapter.hasError = hasError
        genderAdapter.notifyDataSetChanged()
        genderError.visibility = if (hasError) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return hasError
    }

    /**
     * Checks the field only when editing the account owner, using the same character rules as the
     * first name but no uniqueness test. In every other case the field is hidden (see the
     * visibility set at the end of onCreate) and this returns false.
     */
    private fun validateLastName(): Boolean {
        val currentProfile = getConsumerProfile()
        if (currentProfile != null && currentProfile.accountOwner) {
            // Account owner is mandatory,
            // other profiles the field is hidden
            val name = lastName.text
            if (name.isEmpty()) {
                lastName.setError(R.string.add_profile_last_name_mandatory)
                return true
            }
            if (!"[a-zA-Z \\-]+".toRegex().matches(name)) {
                lastName.setError(R.string.add_profile_name_special_character)
                return true
            }
            if (!".*[a-zA-Z].*".toRegex().matches(name)) {
                lastName.setError(R.string.add_profile_name_at_least_one_character)
                return true
            }
            lastName.setError(null)
            return false
        }
        return false
    }

    /**
     * The range is relative to the current calendar year Y: from Y-100 to Y-13 for the account
     * owner, and from Y-100 to Y for others. So a non-owner born this year passes, while an owner
     * born 12 years ago fails. toInt throws NumberFormatException if the text is not a whole
     * number.
     */
    private fun validateYearOfBirth(): Boolean {
        val yearOfBirth = year.text
        if (yearOfBirth.isEmpty()) {
            year.setError(R.string.add_profile_year_mandatory)
            return true
        }
        val birthYearInt = yearOfBirth.toInt()
        val yearOfAgreementAcceptance = Calendar.getInstance().get(Calendar.YEAR)
        val minBirthYear = yearOfAgreementAcceptance - 100 // No one is older than 100 years old
        val maxBirthYear = if (accountOwner) {
            yearOfAgreementAcceptance - 13
        } else {
            yearOfAgreementAcceptance
        }
        when {
            // Both out-of-range branches show the same message with the minimum and maximum filled
            // in.
            birthYearInt < minBirthYear -> year.setErrorText(getString(R.string.year_of_birth_out_of_range, minBirthYear, maxBirthYear))

            birthYearInt > maxBirthYear -> year.setErrorText(getString(R.string.year_of_birth_out_of_range, minBirthYear, maxBirthYear))

            else -> {
                year.setError(null)
                return false
            }
        }
        // Reached only after one of the out-of-range branches has set an error.
        return true
    }

    /**
     * Only request code 1 is handled. A result that is not RESULT_OK, or whose
     * "RESULT_PROFILE_ICON" extra is missing or not a ProfileIcon, leaves the current icon
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }

                val icon = data?.getSerializableExtra("RESULT_PROFILE_ICON")
                if (icon !is ProfileIcon) {
                    return
                }

                selectedIconId = icon.iconId
                profileIcon.loadImage(icon.iconImageUrl)
            }
        }
    }

    /**
     * The first back press only hides a visible pgr panel. After that comes the pending action if
     * one is set, and otherwise the default back behaviour.
     */
    override fun onBackPressed() {
        if (pgrPanel.visibility == View.VISIBLE) {
            pgrPanel.visibility = View.GONE
            return
        }

        pendingBackAction?.also {
            handler.removeCallbacks(it)
            // Reads the field again rather than using the captured value; the result is the same
            // unless removeCallbacks changed the field.
            pendingBackAction?.run()
        } ?: super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile)

        // Edit mode takes priority over the onboarding flag when choosing the page type reported
        // to SegmentHelper.
        val originPage = when {
            getConsumerProfile() != null -> PageType.EditProfile
            intent.getBooleanExtra(INTENT_FROM_ON_BOARDING, false) -> PageType.OnBoardingAddProfile
            else -> PageType.AddProfile
        }
        segmentHelper = SegmentHelper(this, originPage)

        // The icon image and the "change icon" label share this listener with code 0, so tapping
        // either does the same thing.
        val clickListener = ActionClickListener(this, 0)

        profileIcon = findViewById<ImageView>(R.id.add_profile_icon).apply {
            setOnClickListener(clickListener)
        }
        findViewById<ScrollView>(R.id.add_profile_scroll_view).setOnTouchListener(TouchListener(this, 0))
        findViewById<View>(android.R.id.content).setOnTouchListener(TouchListener(this, 1))
        findViewById<TextView>(R.id.add_profile_change_icon_label).setOnClickListener(clickListener)

        firstName = findViewById(R.id.add_profile_first_name)
        firstName.afterTextChanged = {
            if (firstName.hasError()) {
                validateFirstName()
            }
        }
        year = findViewById(R.id.add_profile_year_of_birth)
        year.afterTextChanged = {
            if (year.hasError()) {
                validateYearOfBirth()
            }
        }
        // Falls back to an empty array if resources is null.
        genderAdapter = GenderAdapter(resources?.getStringArray(R.array.add_profile_gender_selection) ?: arrayOf())
        genderSpinner = findViewById(R.id.add_profile_gender)
        genderSpinner.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            adapter = genderAdapter
            setOnTouchListener(TouchListener(this@AddProfileActivity, 2))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Keeps the adapter's idea of the selection in step with the spinner. An error
                    // is re-checked only when already visible, so picking an entry can clear it
                    // but never raises one early.
                    genderAdapter.setSelectedPosition(genderSpinner.selectedItemPosition)
                    if (genderError.visibility == View.VISIBLE) {
                        validateGender()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            onFocusChangeListener = FocusChangeListener(this@AddProfileActivity, 0)
        }
        genderError = findViewById(R.id.add_profile_gender_error)
        email = findViewById(R.id.add_profile_email)
        kidsShowAdapter = GenderAdapter(
                resources?.getStringArray(R.array.kids_show_selection) ?: arrayOf(),
                resources?.getStringArray(R.array.kids_show_options_selected) ?: arrayOf())
        kidsShowSpinner = findViewById(R.id.add_profile_allowed_shows)
        kidsShowSpinner.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            adapter = kidsShowAdapter
            setOnTouchListener(TouchListener(this@AddProfileActivity, 3))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The pgr row shows only when the chosen entry's text equals the
                    // kids_shows_selected string. The match is on displayed text, not on position.
                    pgrRow.visibility = if (kidsShowAdapter.items[position] == getString(R.string.kids_shows_selected)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    kidsShowAdapter.setSelectedPosition(kidsShowSpinner.selectedItemPosition)
                    if (kidsShowError.visibility == View.VISIBLE) {
                        validateKidsShows()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            onFocusChangeListener = FocusChangeListener(this@AddProfileActivity, 1)
        }
        kidsShowError = findViewById(R.id.add_profile_allowed_shows_error)
        kidsSwitch = findViewById<SwitchCompat>(R.id.add_profile_kids_switch).also { switch ->
            switch.setOnCheckedChangeListener(CheckedChangeListener(this))
        }
        kidsSettings = findViewById(R.id.add_profile_kids_settings)
        (kidsSettings.parent as? LinearLayout)?.let { it.layoutTransition.enableTransitionType(LayoutTransition.CHANGING) }
        findViewById<View>(R.id.add_profile_switch_text).setOnClickListener(ActionClickListener(this, 8))
        pgrRow = findViewById(R.id.add_profile_pgr_row)
        pgrCheckboxImage = findViewById<ImageView>(R.id.add_profile_checkbox).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 9))
        }
        pgrRow.findViewById<AppCompatTextView>(R.id.add_profile_pgr_text).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 1))
        }
        val addButton = findViewById<Button>(R.id.add_profile_add).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 2))
        }
        val cancelProfileText = findViewById<TextView>(R.id.add_profile_cancel).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 3))
        }
        findViewById<View>(R.id.add_profile_back).setOnClickListener(ActionClickListener(this, 4))
        pgrPanel = findViewById(R.id.add_profile_pgr_panel)
        pgrPanel.setOnClickListener(ActionClickListener(this, 5))

        findViewById<ImageView>(R.id.add_profile_pgr_hint_icon).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 6))
        }
        findViewById<ImageView>(R.id.add_profile_pgr_close).apply {
            setOnClickListener(ActionClickListener(this@AddProfileActivity, 7))
        }

        lastName = findViewById(R.id.add_profile_last_name)
        lastName.afterTextChanged = {
            if (lastName.hasError()) {
                validateLastName()
            }
        }

        val currentProfile = getConsumerProfile()

        // The router hosts controllers in the delete-profile container, and handleDialogEvent
        // walks its backstack.
        router = Conductor.attachRouter(this, findViewById(R.id.add_profile_delete_profile_container), savedInstanceState)

        val deleteProfileText = findViewById<TextView>(R.id.add_profile_delete)

        // The loading screen stays up until the zipped request below either succeeds with icons or
        // fails.
        showLoadingScreen()
        // zip waits for both requests. A failed profile request turns into an empty list, so icons
        // still load with none marked as taken. A failed icon request goes to onError.
        a0_2.zip(
            CONSUMER_API().getProfileIcons(),
            CONSUMER_API().getConsumerProfiles().onErrorReturnItem(listOf()),
            c_2<List<ProfileIcon>, List<ConsumerProfile>, Pair<List<ProfileIcon>, ProfileIcon?>> { allIcons, profiles ->
                val takenIconIds = profiles.mapTo(LinkedHashSet()) { it.iconId }
                // Starts at a random index, scans to the end, then wraps round from 0. For
                // example, with 5 icons, a start index of 3 and icons 3, 4 and 0 taken, it checks
                // 3 and 4, then 0 and 1, and picks icon 1. It returns null when every icon is
                // taken.
                val startIndex = Random.nextInt(allIcons.size)
                val showIcon = allIcons.subList(startIndex, allIcons.size)
                    .firstOrNull { it.iconId !in takenIconIds } ?: allIcons.subList(0, startIndex)
                    .firstOrNull { it.iconId !in takenIconIds }
                return@c_2 allIcons to showIcon
            }
        ).observeOn(a_2.b())
            .subscribe(object : d0_2<Pair<List<ProfileIcon>, ProfileIcon?>> {
                override fun onSubscribe(d: b_2) {
                    // Ties the subscription to the Activity's destruction so callbacks stop once
                    // it is destroyed.
                    bindDisposableToDestroy(d)
                }

                override fun onSuccess(result: Pair<List<ProfileIcon>, ProfileIcon?>) {
                    val (allIcons, showIcon) = result
                    if (allIcons.isNotEmpty()) {
                        icons = allIcons
                        dismissLoadingScreen()

                        // In edit mode the profile's own icon, loaded further down, is kept and no
                        // default replaces it.
                        if (currentProfile == null) {
                            // Display default one
                            if (showIcon != null) {
                                selectedIconId = showIcon.iconId
                                profileIcon.loadImage(showIcon.iconImageUrl)
                            }
                        }
                    }
                }

                override fun onError(error: Throwable) {
                    dismissLoadingScreen()
                    OnDemandApp.handleError(error)
                }
            })
        // Runs before the edit-mode block, where isChecked is overwritten from the profile, so the
        // flag only matters in add mode.
        if (intent.getBooleanExtra(INTENT_KIDS_PROFILE, false)) {
            kidsSwitch.toggle()
        }
        if (currentProfile != null) {
            accountOwner = currentProfile.accountOwner
            selectedIconId = currentProfile.iconId
            findViewById<View>(R.id.add_profile_owner_label).apply {
                visibility = if (currentProfile.accountOwner) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            profileIcon.loadImage(currentProfile.iconImage?.src)
            kidsSwitch.isChecked = currentProfile.isChildProfile
            findViewById<View>(R.id.add_profile_kids_switch_row).visibility = if (currentProfile.accountOwner) {
                View.GONE
            } else {
                View.VISIBLE
            }
            firstName.text = currentProfile.firstName
            lastName.text = currentProfile.lastName
            email.text = currentProfile.email
            year.text = currentProfile.yearOfBirth.toString()
            // indexOf returns -1 for a gender the adapter doesn't list, and then the spinner stays
            // at its first entry.
            val genderIndex = genderAdapter.indexOf(currentProfile.gender)
            if (genderIndex != -1) {
                genderSpinner.setSelection(genderIndex)
            }
            // Both preteen codes map to the same spinner entry. The G-versus-PG difference is
            // carried by the checkbox state set a few lines below.
            val selectedShow = when (currentProfile.contentRestriction) {
                "preteenG", "preteenPG" -> getString(R.string.kids_shows_selected)
                "preschool" -> getString(R.string.preschool_shows_selected)
                else -> null
            }
            val showsIndex = kidsShowAdapter.indexOf(selectedShow)
            if (showsIndex != -1) {
                kidsShowSpinner.setSelection(showsIndex)
            }
            pgrCheckboxImage.isSelected = currentProfile.contentRestriction == "preteenPG"

            deleteProfileText.setOnClickListener(DeleteProfileClickListener(this, currentProfile))
            // Cancel is shown only for the account owner. Delete is shown exactly when cancel is
            // hidden, so the owner's profile never offers delete.
            cancelProfileText.visibility = if (currentProfile.accountOwner) {
                View.VISIBLE
            } else {
                View.GONE
            }

            deleteProfileText.visibility = if (cancelProfileText.visibility != View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            cancelProfileText.visibility = View.GONE
        }
        // Last name shows only when editing the account owner, which matches the only case
        // validateLastName checks.
        lastName.visibility = if (currentProfile == null) {
            View.GONE
        } else if (currentProfile.accountOwner) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Email and the subscribe row are always hidden, in both add and edit mode.
        email.visibility = View.GONE
        findViewById<View>(R.id.add_profile_subscribe_row).visibility = View.GONE

        findViewById<TextView>(R.id.add_profile_title).setText(if (currentProfile == null) R.string.add_profile else R.string.edit_profile)
        // Literal text rather than string resources, so the button label is not localised.
        addButton.text = if (currentProfile == null) "Add" else "Save"
    }

    /**
     * Every finish path, including back presses, hides the keyboard first.
     */
    override fun finish() {
        hideKeyboard()
        super.finish()
    }
}
