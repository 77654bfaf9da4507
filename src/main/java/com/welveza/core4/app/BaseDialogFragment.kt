package com.welveza.core4.app

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

import com.welveza.core4.extensions.setOnDebounceClickListener

/**
 * A layoutResId of 0 inflates nothing, and onCreateView then returns null.
 */
abstract class BaseDialogFragment(@LayoutRes private val layoutResId: Int = 0) : DialogFragment()
{
    /**
     * The fullscreen theme that a dialog should be shown with. (Default of 0 means no full screen)
     *
     * @return fullscreenTheme
     */
    open val fullscreenTheme: Int = 0

    /**
     * Force over view if fullscreen theme exists.
     *
     * @return Boolean
     */
    private val forceFullSize: Boolean
        get() = fullscreenTheme != 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run here, before onCreateDialog builds the dialog, or the theme is not
        // applied.
        if (forceFullSize)
            setStyle(STYLE_NO_FRAME, fullscreenTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (forceFullSize)
            // Stretches the window to full screen. If there is no window, the call is skipped.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * We set the layout resource here.
     *
     * Override if you need more control over the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutResId != 0)
            if (forceFullSize)
                /**
                 * Inflated into a new FrameLayout, which is returned and gets the click listener.
                 * Taps not consumed by child views dismiss the dialog only when it is cancelable.
                 */
                inflater.inflate(layoutResId, FrameLayout(requireContext()), true).apply { setOnDebounceClickListener { if (isCancelable) dismiss() } }
            else
                inflater.inflate(layoutResId, container, false)
        else
            null
}
