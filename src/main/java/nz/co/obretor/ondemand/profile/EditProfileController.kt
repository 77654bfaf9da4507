/*
 * Runs a TV screen that shows a profile's fields as rows and opens an editor for a field inside a
 * child router layered over the details panel. The presenter is built from the profile argument,
 * and render copies each view state it produces into the rows, avatar and delete button. Each row
 * click hands the field's stored value to the presenter. Saving an editor's result writes to
 * presenter.fieldsByType, triggers an update only when the value changed, and pops the editor. A
 * child-router listener hides the details while an editor is open and restores them, and
 * focusedView carries the row to refocus between render, that listener and back handling.
 */
package nz.co.obretor.ondemand.profile

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import app.callbacks.DeferredAction
import app.callbacks.DispatchClickListener
import app.focus.FocusChangeHandler
import profileui.AlphaFocusListener
import app.profile.ui.EditProfileClickListener
import app.profile.ui.EditProfileView
import app.profile.ui.EditProfileViewState
import com.welveza.core4.text.span.CustomFontSpan
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.squareup.picasso.Picasso
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.tv.R

class EditProfileController(args: Bundle) : BaseTVController<EditProfilePresenter, EditProfileViewState>(args),
    EditProfileView,
    BaseProfileFieldController.ProfileFieldHost {

    override fun onFieldOpened(field: Class<out ProfileField<*>>) {

    }

    override fun getLayoutResId(): Int = R.layout.controller_edit_profile

    override fun createPresenter(extras: Bundle): EditProfilePresenter {
        // The "profile" extra must hold a serialized ConsumerProfile; any other value fails the
        // cast and throws while the presenter is created.
        return EditProfilePresenter((extras ?: args).getSerializable("profile") as ConsumerProfile)
    }

    /**
     * Each call applies a complete state, so every row's text, visibility and listener is
     * overwritten. The order matters: visibilities are set before the focus repair at the end
     * reads them.
     */
    override fun render(viewState: EditProfileViewState) {
        accountOwnerView.visibility = if (viewState.showAccountOwner) View.VISIBLE else View.GONE
        makeKidsProfileView.visibility = if (viewState.showMakeKidsProfile) View.VISIBLE else View.GONE
        deleteButton.visibility = if (!viewState.disableDeleteButton) View.VISIBLE else View.GONE

        firstNameView.valueView.text = viewState.firstName
        lastNameView.valueView.text = viewState.lastName
        // A null last name hides the whole row instead of showing an empty value.
        lastNameView.view.visibility = if (viewState.lastName != null) View.VISIBLE else View.GONE
        yobView.valueView.text = viewState.yob.toString()
        genderView.valueView.text = viewState.gender

        val allowedShow = viewState.allowedShow
        if (viewState.showPgrWarning && allowedShow != null) {
            // The warning goes on a second line. For allowedShow "PG", the builder becomes "PG\n"
            // with start 3, and only the appended warning text is styled.
            val builder = SpannableStringBuilder(allowedShow)
            builder.append('\n')
            val start = builder.length
            builder.append(resources!!.getString(R.string.edit_profile_pgr_warning))
            // The custom font span is skipped on API 26 and 27
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the style and
                // text appended after its end does not.
                builder.setSpan(
                    CustomFontSpan(activity!!, R.style.TextAppearance_Fine_White),
                    start, builder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            allowedShowView.valueView.text = builder
        } else if (allowedShow != null) {
            allowedShowView.valueView.text = allowedShow
        }
        allowedShowView.view.visibility = if (allowedShow == null) View.GONE else View.VISIBLE

        if (!viewState.profilePic.isEmpty()) {
            Picasso.get()
                .load(viewState.profilePic)
                .into(iconView)
        } else {
            // With no picture, a pending Picasso load into iconView is cancelled, so a result
            // started by an earlier state cannot land after this one.
            Picasso.get().cancelRequest(iconView)
        }

        // The listener is rebuilt on each render so it carries the state being shown.
        deleteButton.setOnClickListener(DispatchClickListener(9, this, viewState))

        // Move focus to a visible item when the previously focused one has been hidden
        if (focusedView == makeKidsProfileView
            && makeKidsProfileView.visibility != View.VISIBLE) {
            focusedView = allowedShowView.view
        } else if (focusedView == allowedShowView.view
            && allowedShowView.view.visibility != View.VISIBLE) {
            focusedView = makeKidsProfileView
        }

        // Focus is reasserted on every render. On the first render this is the avatar, set in
        // onViewCreated.
        focusedView?.requestFocus()
    }

    override fun openFieldEditor(field: ProfileField<*>) {
        // Each field type picks its editor. The `?: return` drops the request when resources are
        // unavailable, which happens when the controller has no activity. A null content
        // restriction is passed as "none", and the year-of-birth editor also learns whether the
        // account-owner row is showing.
        val editor = when (field) {
            is ProfileField.Name -> EnterNameController.newInstance(
                resources?.getString(R.string.done) ?: return,
                field
            )
            is ProfileField.YearOfBirth -> EnterYearOfBirthController.newInstance(
                resources?.getString(R.string.done) ?: return,
                field.value,
                accountOwnerView.visibility == View.VISIBLE
            )
            is ProfileField.Gender -> ChooseGenderController(
                bundleOf("ARG_INIT_GENDER" to field.value))
            is ProfileField.ContentRestriction -> ChooseContentRestrictionController(
                bundleOf("INIT_RESTRICTION" to (field.value ?: "none")))
            is ProfileField.Icon -> ChooseProfileIconController(Bundle(1).apply {
                putBoolean("asrni", false)
            })
        }
        // setPopsLastView(true) lets the only editor be popped and leave the child router empty.
        // The change listener relies on this to bring the details back.
        getChildRouter(controllerRoot).setPopsLastView(true).pushController(
            RouterTransaction.with(editor)
            .popChangeHandler(FadeChangeHandler())
            .pushChangeHandler(FadeChangeHandler()))
    }

    override fun onAvatarChosen(avatarName: String) {
        // The flag limits this block to one run per controller, including across recreation,
        // because the flag is saved and restored. Both calls send the same event and avatar; only
        // the second passes the extra true argument.
        if (!profileSaveTracked) {
            profileSaveTracked = true
            segmentHelper?.trackByEvent(
                AnalyticsEvent.PROFILE_SUCCESS, mapOf(
                    AnalyticsProperty.AVATAR to avatarName
                )
            )
            segmentHelper?.trackByEvent(
                AnalyticsEvent.PROFILE_SUCCESS, mapOf(
                    AnalyticsProperty.AVATAR to avatarName
                ), true
            )
        }
    }

    override fun onFieldSaved(field: ProfileField<out Any?>) {
        // Fields are keyed by their runtime class and compared with equals. Saving an unchanged
        // gender therefore skips doUpdateProfile and only closes the editor.
        if (presenter.fieldsByType[field.javaClass] != field) {
            presenter.fieldsByType[field.javaClass] = field
            presenter.doUpdateProfile()
        }
        // The editor is popped whether or not anything changed.
        getChildRouter(controllerRoot).popCurrentController()
    }

    override fun closeEditor() {
        // This pops the whole edit screen from the parent router, not an editor from the child
        // router.
        router.popCurrentController()
    }

    override fun handleBack(): Boolean {
        // Back first closes an open editor. Otherwise the presenter is asked to refresh, and back
        // is still consumed, so this method always returns true.
        if (getChildRouter(controllerRoot).handleBack()) return true
        presenter.refreshView()
        return true
    }
    private lateinit var makeKidsProfileView: View
    private lateinit var iconView: ImageView

    /**
     * Wraps one row layout. The title is set once, the value and icon views are looked up by id,
     * and a click handler is attached only when one is given.
     */
    class ProfileItemView(
        val view: View,
        @StringRes titleRes: Int,
        onClick: (() -> Unit)? = null
    ) {
        val valueView: TextView = view.findViewById(R.id.editProfileItem_value)
        val iconView: ImageView = view.findViewById(R.id.editProfileItem_icon)

        init {
            view.findViewById<TextView>(R.id.editProfileItem_title)
                .setText(titleRes)
            if (onClick != null) {
                view.setOnClickListener { onClick() }
            }

            // Every row gets a focus handler, including rows without a click action.
            view.setOnFocusChangeListener(FocusChangeHandler(this, 10))
        }
    }

    private lateinit var deleteButton: View
    private lateinit var controllerRoot: ViewGroup
    private lateinit var detailsView: ViewGroup
    private lateinit var accountOwnerView: View

    private lateinit var firstNameView: ProfileItemView
    private lateinit var lastNameView: ProfileItemView
    private lateinit var yobView: ProfileItemView
    private lateinit var genderView: ProfileItemView
    private lateinit var allowedShowView: ProfileItemView

    private var segmentHelper: SegmentHelper? = null
    /**
     * Restored in onRestoreInstanceState, so a recreated controller does not send the avatar
     * analytics again.
     */
    private var profileSaveTracked = false

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttach(view: View) {
        super.onAttach(view)

        // A new helper is made on each attach. Before the first attach it is null, and the
        // tracking calls are skipped through `?.`.
        segmentHelper = SegmentHelper(view.context, PageType.EditProfile)

        // The pending action runs on every attach for as long as it is set; nothing here clears
        // it.
        pendingAction?.run()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        profileSaveTracked = savedInstanceState.getBoolean(STATE_TRACKED_PROFILE_SAVE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_TRACKED_PROFILE_SAVE, profileSaveTracked)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        controllerRoot = view.findViewById(R.id.editProfile_controller)
        detailsView = view.findViewById(R.id.editProfile_details)
        accountOwnerView = view.findViewById(R.id.editProfile_accountOwner)
        // Each row click wraps the presenter's current value for that field in a new ProfileField.
        // The value is null when nothing of that type is stored, because `as?` yields null.
        firstNameView = ProfileItemView(view.findViewById(R.id.editProfile_firstName),
            R.string.edit_profile_first_name
        ) {
            presenter.onFieldChanged(ProfileField.FirstName(
                (presenter.fieldsByType[ProfileField.FirstName::class.java]
                        as? ProfileField.FirstName)
                    ?.value))
        }

        lastNameView = ProfileItemView(view.findViewById(R.id.editProfile_lastName),
            R.string.edit_profile_last_name
        ) {
            presenter.onFieldChanged(ProfileField.LastName(
                (presenter.fieldsByType[ProfileField.LastName::class.java]
                        as? ProfileField.LastName)
                    ?.value))
        }

        yobView = ProfileItemView(view.findViewById(R.id.editProfile_yob),
            R.string.edit_profile_yob
        ) {
            presenter.onFieldChanged(ProfileField.YearOfBirth(
                (presenter.fieldsByType[ProfileField.YearOfBirth::class.java]
                        as? ProfileField.YearOfBirth)
                    ?.value))
        }

        genderView = ProfileItemView(view.findViewById(R.id.editProfile_gender),
            R.string.edit_profile_gender
        ) {
            presenter.onFieldChanged(ProfileField.Gender(
                (presenter.fieldsByType[ProfileField.Gender::class.java]
                        as? ProfileField.Gender)
                    ?.value))
        }
        allowedShowView = ProfileItemView(view.findViewById(R.id.editProfile_allowedShow),
            R.string.edit_profile_allowed_shows
        ) {
            presenter.onFieldChanged(ProfileField.ContentRestriction(
                (presenter.fieldsByType[ProfileField.ContentRestriction::class.java]
                        as? ProfileField.ContentRestriction)
                    ?.value))
        }

        makeKidsProfileView = view.findViewById(R.id.editProfile_makeKidsProfile)
        makeKidsProfileView.setOnClickListener(EditProfileClickListener(this, 0))

        iconView = view.findViewById(R.id.editProfile_changePic)
        focusedView = iconView
        val changeIconTextView = view.findViewById<View>(R.id.editProfile_changePicText)
        iconView.apply {
            setOnClickListener(EditProfileClickListener(this@EditProfileController, 1))
            // The listener gets the label and its alpha as laid out, which it can use as a base
            // when focus changes.
            setOnFocusChangeListener(
                AlphaFocusListener(
                    changeIconTextView,
                    changeIconTextView.alpha)
            )
        }

        view.findViewById<View>(R.id.editProfile_done)
            .setOnClickListener(EditProfileClickListener(this, 2))

        deleteButton = view.findViewById(R.id.editProfile_delete)

        getChildRouter(controllerRoot).addChangeListener(object: ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(then: Controller?, now: Controller?, push: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                // The first case is a pop that leaves the child router empty, meaning the last
                // editor closed: the details come back and the remembered row is refocused. The
                // second is a push onto an empty child router, meaning the first editor opened.
                if (then == null && !push) {
                    detailsView.visibility = View.VISIBLE
                    focusedView?.requestFocus()
                } else if (now == null && push) {
                    // The focused child is read before the details are hidden, because hiding them
                    // drops focus from that subtree.
                    focusedView = detailsView.focusedChild
                    detailsView.visibility = View.GONE
                }
            }

            override fun onChangeCompleted(then: Controller?, now: Controller?, push: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }

        })
    }

    /**
     * Set from outside this controller and run in onAttach once a view exists.
     */
    var pendingAction: DeferredAction? = null
    /**
     * Remembers the focused row while an editor covers the details, so focus can return to it when
     * the details reappear. It starts on the avatar, which render focuses once the view is attached.
     */
    private var focusedView: View? = null

    /**
     * Key under which the analytics flag survives in the saved instance state.
     */
    companion object {
        private const val STATE_TRACKED_PROFILE_SAVE: String = "state_tracked_profile_save"
    }
}
