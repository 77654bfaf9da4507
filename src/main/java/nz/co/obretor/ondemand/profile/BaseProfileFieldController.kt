/*
 * Base for each profile-field step: it wraps the subclass layout in a shared frame with a confirm
 * button and reports to a parent that implements ProfileFieldHost. Attaching tells the host which
 * field opened, and a confirmed value goes to the host's onFieldSaved. A parent that is not a host
 * gets neither call.
 */
package nz.co.obretor.ondemand.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import androidx.annotation.CallSuper
import app.profile.ui.ProfileFieldPresenter
import app.profile.ui.ProfileFieldView
import app.profile.ui.ViewState
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.tv.R

abstract class BaseProfileFieldController<P, S, FieldType : ProfileField<*>>(
        val profileFieldType: Class<out ProfileField<*>>,
        @JvmField val confirmText: CharSequence? = null,
        args: Bundle = Bundle.EMPTY)
    : BaseTVController<P, S>(args),
        ProfileFieldView<FieldType>
        where
        P : ProfileFieldPresenter<S, P, FieldType>,
        S : ViewState {

    // Set in inflateLayoutContent, so a render before inflation would throw.
    lateinit var confirmButton: Button

    // Subclasses that override render must call this, or the button stops following the state's
    // validity.
    @CallSuper
    override fun render(viewState: S) {
        // Confirm stays disabled until the view state is valid.
        confirmButton.isEnabled = viewState.isValid
    }

    @SuppressLint("ResourceType")
    final override fun inflateLayoutContent(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.controller_base_edit_profile_field, container, false)

        confirmButton = root.findViewById(R.id.baseEditProfileField_confirmButton)
        // With no confirmText the button is hidden and gets no click listener, so it can never
        // trigger presenter.refresh.
        confirmText?.let {
            confirmButton.setText(it)
            confirmButton.setOnClickListener { presenter.refresh() }
        } ?: confirmButton.apply { visibility = View.GONE }

        // The field's own layout goes into the stub below the shared confirm button
        val content = root.findViewById<ViewStub>(R.id.baseEditProfileField_contentStub)
        // The subclass's layout fills the stub. This method is final so every step keeps the
        // shared frame and confirm button.
        content.setLayoutResource(getLayoutResId())
        // Replaces the stub with the inflated layout at the stub's position in the frame.
        content.inflate()

        return root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        (parentController as? ProfileFieldHost)?.onFieldOpened(profileFieldType)
    }

    override fun onFieldConfirmed(field: FieldType) {
        (parentController as? ProfileFieldHost)?.onFieldSaved(field)
    }

    // Implemented by the controller hosting the steps. onFieldOpened receives the class given to
    // the constructor, and onFieldSaved receives the confirmed field.
    interface ProfileFieldHost {
        fun onFieldSaved(field: ProfileField<*>)
        fun onFieldOpened(field: Class<out ProfileField<*>>)
    }
}
