/*
 * An alert dialog fragment that Builder configures through an arguments Bundle. It shows an
 * optional title, a message with an optional link, and buttons, and it reports user actions
 * through the default EventBus instead of callbacks. onViewCreated reads the arguments, chooses
 * one of two title views, and places the buttons side by side or, when there are three or more,
 * stacked vertically. Button clicks, link taps and cancellation each post an AlertDialogEvent that
 * carries an id and the dialog itself. dismiss(), cancellation and button clicks all go through
 * dismissWithAnimation, which plays the dismiss animator and clears the handler that delayed
 * progress dismissals use.
 */
package nz.co.obretor.ondemand.ui.dialog

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welveza.core4.app.BaseDialogFragment
import com.welveza.core4.extensions.hideKeyboard
import java.io.Serializable
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.tv.R
import org.greenrobot.eventbus.EventBus

class AlertDialog: BaseDialogFragment(R.layout.dialogfragment_alert) {

    /**
     * A main-thread handler for the delayed dismissal in showProgressThenDismiss.
     * dismissWithAnimation clears and nulls it so that pending runnables do not fire after the
     * dialog closes.
     */
    private var handler: Handler? = null
    /**
     * Read fresh on each access, because the activity can become null once the fragment detaches.
     * The dismiss listener checks for that.
     */
    private val lifecycleActivity get() = activity

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleTextView1 = view.findViewById<TextView>(R.id.dialog_text_title1)
        val titleTextView2 = view.findViewById<TextView>(R.id.dialog_text_title2)

        // Missing arguments become an empty Bundle, so every lookup falls back to its default: no
        // title, no content and no buttons.
        val args = arguments ?: Bundle()
        val titleResId: Int = args.getInt(ARG_ALERT_TITLE, 0)
        val fancyTitle: Boolean = args.getBoolean(ARG_FANCY_TITLE, false)

        // A title resource id of 0 hides both title views. Otherwise fancyTitle picks
        // titleTextView1 and hides the other view.
        if (titleResId == 0) {
            titleTextView1.visibility = View.GONE
            titleTextView2.visibility = View.GONE
        }
        else {
            val titleView: TextView
            if (fancyTitle) {
                titleTextView2.visibility = View.GONE
                titleView = titleTextView1
            } else {
                titleTextView1.visibility = View.GONE
                titleView = titleTextView2
            }
            titleView.setText(titleResId)
        }
        // A non-empty content string takes priority over the content resource id. If neither is
        // set, the message view keeps whatever its layout gives it.
        val content: String? = args.getString(ARG_ALERT_CONTENT, null)
        if (content.isNullOrEmpty()) {
            val contentResId: Int = args.getInt(ARG_ALERT_CONTENT_RESID, 0)
            if (contentResId != 0) {
                val messageTextView = view.findViewById<TextView>(R.id.dialog_text_message)
                // A link resource id of 0 means plain text. Otherwise the link label is searched
                // for inside the message and turned into a span.
                val linkStringRes = args.getInt(ARG_LINK_STRING, 0)
                if (linkStringRes == 0) {
                    messageTextView.setText(contentResId)
                } else {
                    val baseString = resources.getString(contentResId)
                    val linkString = resources.getString(linkStringRes)
                    setLinkText(messageTextView, baseString, linkString, linkStringRes)
                }
            }
        }
        else {
            val messageTextView = view.findViewById<TextView>(R.id.dialog_text_message)

            val linkStringRes = arguments!!.getInt(ARG_LINK_STRING, 0)

            if (linkStringRes == 0) {
                messageTextView.setText(content)
            } else {
                val linkString = resources.getString(linkStringRes)
                setLinkText(messageTextView, content!!, linkString, linkStringRes)
            }
        }

        // Builder stores the buttons as an ArrayList of ButtonDescription, hence the unchecked
        // cast. Three or more buttons go into the vertical container with layouts chosen by style,
        // and fewer go side by side in the horizontal container.
        val buttons = args.getSerializable(ARG_BUTTONS) as List<ButtonDescription>?
        if (buttons != null && buttons.size >= 3) {
            val container = view.findViewById<LinearLayout>(R.id.dialog_option_vertical_container)
            for (buttonDescription in buttons) {
                // Progress buttons take the stacked progress layout, and the click listener sits
                // on the inner text view. Clicks go through onPrimaryButtonClicked, which
                // dismisses without forcing it, so the dialog closes only if it is cancelable.
                if (buttonDescription.showProgress) {
                    val buttonId = buttonDescription.buttonId
                    val textResId = buttonDescription.textResId
                    val button = LayoutInflater.from(lifecycleActivity)
                            .inflate(R.layout.dialogfragment_alert_stacked_progress_button, container, false)
                    // Giving the root the button id lets showProgressThenDismiss find it again by
                    // that id.
                    button.id = buttonId
                    val text = button.findViewById<TextView>(R.id.alert_button_text)
                    text.tag = buttonId
                    text.text = resources.getString(textResId)
                    text.setOnClickListener { onPrimaryButtonClicked(buttonId, this@AlertDialog, text) }
                    container!!.addView(button)
                } else {
                    addButton(container, buttonDescription.buttonId, buttonDescription.textResId, true, false, buttonDescription.style)
                }
            }
        }
        else {
            val container = view.findViewById<LinearLayout>(R.id.dialog_option_container)
            if(buttons != null) {
                val buttonCount = buttons.size
                // Example: with two buttons, index 0 gets a right margin and index 1, the last,
                // does not, so there is spacing between the buttons but no trailing gap.
                buttons.forEachIndexed { index, buttonDescription ->
                    addButton(container, buttonDescription.buttonId, buttonDescription.textResId, false, index != buttonCount - 1, buttonDescription.style)
                }
            }
        }
        handler = Handler(Looper.getMainLooper())
    }

    /**
     * Back or outside-touch cancellation dismisses without forcing it and posts CANCEL with id 0.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissWithAnimation(false)
        EventBus.getDefault().post(AlertDialogEvent(AlertDialogEvent.EventType.CANCEL, 0, this@AlertDialog))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * The show animator runs on every resume, including when the dialog returns from the
     * background.
     */
    override fun onResume() {
        super.onResume()
        if(view != null) {
            val dialogContainer = view!!.findViewById<View>(R.id.dialog_container)
            val showAnim = AnimatorInflater.loadAnimator(lifecycleActivity, R.animator.show_alert_dialog) as AnimatorSet
            showAnim.setTarget(dialogContainer)
            showAnim.start()
            dialogContainer.visibility = View.VISIBLE
        }
    }

    /**
     * The horizontal layout is the same for every style. For vertical buttons the layout follows
     * the style, and any unknown style falls back to the primary layout.
     */
    private fun addButton(container: ViewGroup, buttonId: Int, textResId: Int, vertical: Boolean, withMargin: Boolean, style: Int): View {
        val layoutId = if(vertical) {
            when (style) {
                BUTTON_SECONDARY -> R.layout.dialogfragment_alert_button_secondary
                BUTTON_PROGRESS -> R.layout.dialogfragment_alert_stacked_progress_button
                BUTTON_FLAT -> R.layout.dialogfragment_alert_button_flat
                else -> R.layout.dialogfragment_alert_button_primary
            }
        } else {
            R.layout.dialogfragment_alert_button_horizontal
        }
        val button = LayoutInflater.from(lifecycleActivity).inflate(layoutId, container, false)
        button.id = buttonId
        // Inflating with the container as parent but not attached gives LinearLayout layout
        // params, because both callers pass a LinearLayout.
        if(!vertical) {
            (button.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
        }
        button.tag = buttonId
        // The inflated root is either a Button or a wrapper that contains alert_button_text.
        if(button is Button) {
            button.text = resources.getString(textResId)
        } else {
            val text = button.findViewById<TextView>(R.id.alert_button_text)
            text.text = resources.getString(textResId)
        }
        button.setOnClickListener { view -> onButtonClicked(buttonId, this@AlertDialog, view) }
        container.addView(button)
        // Applied after addView. Only the right margin changes, to the padding dimension, and the
        // other three margins are kept.
        if(withMargin) {
            val params = button.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, resources.getDimension(R.dimen.padding).toInt(), params.bottomMargin)
        }
        return button
    }

    /**
     * Replaces the immediate dismissal with the animated one, with the dismissal forced.
     */
    override fun dismiss() {
        dismissWithAnimation(true)
    }

    /**
     * The dialog is actually dismissed inside the animator listener, and only when fireListeners
     * is true or the dialog is cancelable. If there is no view, nothing animates and no dismissal
     * happens here. The handler is cleared in every case.
     */
    private fun dismissWithAnimation(fireListeners: Boolean) {
        EventBus.getDefault().unregister(this)
        val view = view
        if (view != null) {
            val animatingView = view.findViewById<View>(R.id.dialog_container)
            val dismissAnim = AnimatorInflater.loadAnimator(lifecycleActivity, R.animator.dismiss_alert_dialog) as AnimatorSet
            dismissAnim.setTarget(animatingView)
            dismissAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // With no live activity the animation end may not matter, so the dialog
                    // dismisses at the start of the animation instead.
                    if(lifecycleActivity == null || lifecycleActivity!!.isFinishing) {
                        // Activity is gone or finishing, so dismiss right away
                        if(fireListeners ||isCancelable) {
                            super@AlertDialog.dismissAllowingStateLoss()
                        }
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // This is the complement of the start check, so a live activity dismisses once
                    // the animation has finished playing.
                    if(lifecycleActivity != null && !lifecycleActivity!!.isFinishing && (fireListeners || isCancelable)) {
                        super@AlertDialog.dismissAllowingStateLoss()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    //Do nothing
                }

                override fun onAnimationRepeat(animation: Animator) {
                    //Do nothing
                }
            })
            dismissAnim.start()
        }
        if(handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        handler = null
    }

    private fun setLinkText(view: TextView, fullString: String, linkString: String, linkStringId: Int) {
        val messageString = SpannableString(fullString)
        // Example: "Read the terms" with link "terms" gives a span from 9 to 14. If the link text
        // is absent, the plain text is set without a link.
        val location = fullString.indexOf(linkString)

        // When the label is not found, no span is made and no click listener is set.
        if (location < 0) {
            view.text = fullString
            return
        }

        // The span's onClick does nothing. The click on the whole TextView posts LINK_CLICKED,
        // using the link string resource id as the event id.
        messageString.setSpan(LinkClickableSpan(), location, location + linkString.length, 0)
        view.text = messageString
        view.setOnClickListener { v -> onLinkClicked(linkStringId, this@AlertDialog, v) }
    }

    /**
     * The buttonId must belong to a view that contains alert_button_progress, such as the stacked
     * progress layout. The progress bar shows at once, and after the delay the button is disabled
     * and the dialog dismisses with BUTTON_CLICKED posted.
     */
    fun showProgressThenDismiss(buttonId: Int, delay: Long) {
        val v = view
        if (v != null) {
            val container = v.findViewById<View>(buttonId)
            val progressBar = container.findViewById<ProgressBar>(R.id.alert_button_progress)
            progressBar.visibility = View.VISIBLE

            //Close the dialog after a delay
            if(handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            handler!!.postDelayed(Runnable {
                // Replacing the listener and clearing clickable and focusable stops a second
                // activation while the dismiss animation plays.
                container.setOnClickListener { /* Do Nothing for now */ }
                container.isClickable = false
                container.isFocusable = false
                progressBar.visibility = View.GONE
                onButtonClicked(buttonId, this@AlertDialog, null)
            }, delay)
        }
    }

    private class LinkClickableSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            //do nothing, this is handled by the body link
        }
    }

    /**
     * Hides the keyboard first. Any exception from show, for example after the activity state is
     * saved, is reported as false instead of being thrown.
     */
    fun showIn(activity: AppCompatActivity, tag: String): Boolean {
        activity.hideKeyboard(InputMethodManager.HIDE_NOT_ALWAYS)

        try{
            this.show(activity.supportFragmentManager, tag)
            return true
        }catch (e : Exception) {
            return false
        }
    }

    companion object {
        const val BUTTON_PRIMARY = 1
        const val BUTTON_SECONDARY = 2
        const val BUTTON_PROGRESS = 3
        const val BUTTON_FLAT = 4

        private const val ARG_ALERT_TITLE = "ARG_ALERT_TITLE"
        private const val ARG_FANCY_TITLE = "ARG_FANCY_TITLE"
        private const val ARG_ALERT_CONTENT_RESID = "ARG_ALERT_CONTENT_RESID"
        private const val ARG_ALERT_CONTENT = "ARG_ALERT_CONTENT"
        private const val ARG_LINK_STRING = "ARG_LINK_STRING"
        private const val ARG_BUTTONS = "ARG_BUTTONS"

        /**
         * The dismissal is forced, so a normal button closes the dialog even when it is not
         * cancelable.
         */
        private fun onButtonClicked(buttonId: Int, alertDialog: AlertDialog, view: View?) {
            alertDialog.dismissWithAnimation(true)
            EventBus.getDefault().post(AlertDialogEvent(AlertDialogEvent.EventType.BUTTON_CLICKED, buttonId, alertDialog))
        }

        /**
         * Tapping the link does not dismiss the dialog. It only reports the link string resource
         * id.
         */
        private fun onLinkClicked(buttonId: Int, alertDialog: AlertDialog, view: View) {
            EventBus.getDefault().post(AlertDialogEvent(AlertDialogEvent.EventType.LINK_CLICKED, buttonId, alertDialog))
        }

        private fun onPrimaryButtonClicked(buttonId: Int, alertDialog: AlertDialog, view: View?) {
            alertDialog.dismissWithAnimation(false)
            EventBus.getDefault().post(AlertDialogEvent(AlertDialogEvent.EventType.BUTTON_CLICKED, buttonId, alertDialog))
        }

        /**
         * Builds a single primary button with the id alert_button_dismiss. With only one button it
         * lands in the horizontal container.
         */
        fun create(dismissButtonText: Int, title: Int, content: Int): AlertDialog {
            val builder = Builder()
            builder.titleResId = title
            builder.contentResId = content
            builder.fancyTitle = false
            builder.addButton(R.id.alert_button_dismiss, dismissButtonText)
            return builder.build()
        }
    }

    class Builder() {
        var titleResId : Int = 0
        var fancyTitle : Boolean = false
        var contentResId : Int = 0
        var contentText : String? = null
        var linkStringResId : Int = 0
        /**
         * Passed into the arguments as a Serializable, which ArrayList is.
         */
        val buttons : ArrayList<ButtonDescription> = arrayListOf()

        fun addButton(buttonId: Int, labelResId: Int, style:Int = BUTTON_PRIMARY) : Builder {
            this.buttons.add(ButtonDescription(buttonId, labelResId, style))
            return this
        }
        /**
         * The same as addButton with the default primary style.
         */
        fun addButtonDefault(buttonId: Int, labelResId: Int) : Builder {
            this.addButton(buttonId, labelResId)
            return this
        }
        /**
         * Every field is written, even when it holds its default, and onViewCreated reads them all
         * back.
         */
        fun build() : AlertDialog {
            val args = Bundle()

            args.putInt(ARG_ALERT_TITLE, titleResId)
            args.putBoolean(ARG_FANCY_TITLE, fancyTitle)
            args.putInt(ARG_ALERT_CONTENT_RESID, contentResId)
            args.putString(ARG_ALERT_CONTENT, contentText)
            args.putInt(ARG_LINK_STRING, linkStringResId)
            args.putSerializable(ARG_BUTTONS, buttons)

            val fragment = AlertDialog()
            fragment.arguments = args
            return fragment
        }
    }

    class ButtonDescription(val buttonId: Int, val textResId: Int, val style:Int ) : Serializable {
        /**
         * Derived from the style, so BUTTON_PROGRESS buttons take the stacked progress path in the
         * vertical layout.
         */
        val showProgress : Boolean = (style == BUTTON_PROGRESS)
    }

}
