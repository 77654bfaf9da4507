package com.welveza.core4.conductor.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import com.welveza.core4.conductor.extensions.getRootController
import com.welveza.core4.extensions.hideKeyboard
import com.welveza.core4.extensions.setOnDebounceClickListener
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import java.lang.ref.WeakReference

abstract class DialogController(args: Bundle = Bundle()) : Controller(args) {

    // companion object ---------------------------------------------------------------------------

    companion object {
        /** The key in [args] to extract the tag associated with this dialog. */
        const val ARG_TAG = "ARG_TAG"

        /** The key in [args] to extract whether this dialog is cancelable. */
        const val ARG_CANCELABLE = "ARG_CANCELABLE"
    }

    // properties ---------------------------------------------------------------------------------

    /** The tag associated with this dialog. */
    val tag by lazyFast { args.getString(ARG_TAG) ?: javaClass.simpleName }

    /** Whether or not this dialog is cancelable via an outside click or the back button. */
    val isCancelable by lazy { args.getBoolean(ARG_CANCELABLE, true) }

    /** A weak reference to the root view of this dialog. */
    private var viewReference: WeakReference<View>? = null

    // methods ------------------------------------------------------------------------------------

    /** Listener interface used to receive dialog cancel events. */
    interface OnCancelListener {
        /**
         * Called when the dialog identified by [tag] was canceled.
         *
         * @param tag The tag of the dialog that was canceled.
         */
        fun onDialogCancelled(tag: String)
    }

    /** Listener interface used to receive dialog dismissed events. */
    interface OnDismissListener {
        /**
         * Called when the dialog identified by [tag] was dismissed.
         *
         * @param tag The tag of the dialog that was dismissed.
         */
        fun onDialogDismissed(tag: String)
    }

    /**
     * Called when this dialog is canceled. Dismisses the dialog and notifies the target controller
     * if it is an [OnCancelListener].
     */
    @CallSuper
    open fun onCancel() {
        // Dismisses before notifying, so a cancel reaches the target as onDialogDismissed first
        // and then onDialogCancelled.
        dismiss()
        (this.targetController as? OnCancelListener)?.onDialogCancelled(this.tag)
    }

    /**
     * Called when the dialog is being dismissed. Pops this controller and notifies the target
     * controller if it is an [OnDismissListener].
     */
    @CallSuper
    open fun onDismiss() {
        // Pops only this controller, leaving anything pushed below it on the stack.
        this.router.popController(this)
        (this.targetController as? OnDismissListener)?.onDialogDismissed(this.tag)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        this.viewReference = WeakReference(view)
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedViewState: Bundle?): View {
        val view: View = inflateLayoutContent(inflater, container)
        this.viewReference = WeakReference(view)
        onViewCreated(view, savedViewState)
        return view
    }

    /**
     * Back is always consumed, even when not cancelable, so it never reaches the controller
     * beneath the dialog.
     */
    override fun handleBack(): Boolean {
        if (this.isCancelable) {
            cancel()
        }
        return true
    }

    /**
     * Inflates the layout of this dialog and returns its root view. The layout content is wrapped
     * in a full-size clickable root view, which is passed to [onRootViewCreated].
     */
    open fun inflateLayoutContent(inflater: LayoutInflater, container: ViewGroup): View {
        val dialogLayout = FrameLayout(container.context)
        dialogLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The full-size clickable wrapper stops touches from falling through to the views under
        // the overlay.
        dialogLayout.isClickable = true

        val rootView = dialogLayout
        onRootViewCreated(rootView)

        val inflaterContext = LayoutInflater.from(dialogLayout.context)
        val dialogView = inflaterContext.inflate(layoutResId, dialogLayout, false).apply {
            this.isClickable = true // Disable accidental cancel on root view click
        }
        dialogLayout.addView(dialogView)

        return rootView
    }

    /**
     * Called when the layout of the dialog has been created. By default, if the dialog is
     * cancelable by an external click, this method adds a click listener that calls [cancel].
     */
    open fun onRootViewCreated(rootView: View) {
        if (this.isCancelable) {
            rootView.setOnDebounceClickListener {
                cancel()
            }
        }
    }

    /**
     * Notifies the [DialogController] that the user requested the dialog to be canceled. Listeners
     * will only be notified of the cancellation if [isCancelable] is true; if it is false,
     * invoking this method does nothing.
     */
    fun cancel() {
        if (this.isCancelable) {
            onCancel()
        }
    }

    /**
     * Notifies the [DialogController] that it is being dismissed. Optionally, you can hide the
     * keyboard.
     *
     * @param hideKeyboard `true` if the keyboard should be hidden after dismissing.
     */
    fun dismiss(hideKeyboard: Boolean = false) {
        // Does nothing once detached, so a second dismiss or cancel cannot pop the controller
        // twice.
        if (this.isAttached) {
            onDismiss()
            if (hideKeyboard) {
                this.view?.hideKeyboard()
            }
        }
    }

    /**
     * Finds the view with the provided [id].
     *
     * @param id The R id of the view to find.
     * @throws IllegalStateException if the view hasn't been inflated yet.
     */
    fun <T : View> findView(@IdRes id: Int): T {
        // Inside onCreateView, view is still null, so onViewCreated lookups rely on the weak
        // reference set just before it.
        val parentView = this.view ?: (this.viewReference?.get()
            ?: throw IllegalStateException("View not yet attached"))
        return parentView.findViewById<T>(id)!!
    }

    /**
     * Resource ID to be inflated for the body of this dialog.
     */
    abstract val layoutResId: Int

    open fun onViewCreated(view: View, savedViewState: Bundle? = null) { }

    open fun show(
            targetController: Controller,
            pushChangeHandler: ControllerChangeHandler = OverlayChangeHandler(),
            popChangeHandler: ControllerChangeHandler = OverlayChangeHandler()
    ) {
        // Set before the push so onAttach, including in subclasses, can already read the target.
        this.targetController = targetController

         // Pushed onto the root controller's router so the overlay covers the whole screen even
         // when the target sits in a child router. The transaction tag comes straight from args
         // and is null without ARG_TAG; it does not use the class-name fallback in tag.
         targetController.getRootController().router.pushController(
                 RouterTransaction.with(this)
                         .tag(args.getString(ARG_TAG))
                         .pushChangeHandler(pushChangeHandler)
                         .popChangeHandler(popChangeHandler)
         )
     }

}
