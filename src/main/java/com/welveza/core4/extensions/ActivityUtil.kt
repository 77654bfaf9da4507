/*
 * Activity helpers for reaching the content view, hiding the soft keyboard, opening an image
 * picker and starting activities with optional transitions.
 */
package com.welveza.core4.extensions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AnimRes

fun Activity.getContentView() = window.findViewById<View>(android.R.id.content) ?: throw RuntimeException("This activity has no content")
/**
 * When nothing has focus, this falls back to the content view's root, so it throws if the activity
 * has no content view.
 */
fun Activity.hideKeyboard(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) = (currentFocus ?: getContentView().rootView).hideKeyboard(flags)

fun Activity.selectImage(requestCode: Int) {
    Intent(Intent.ACTION_PICK).apply {
        type = "image/*"
    }.also { startActivityForResult(it, requestCode) }
}

fun Activity.startActivity(intent: Intent, @AnimRes enterAnim: Int? = null, @AnimRes exitAnim: Int? = null, finishCurrent: Boolean = false) {
    startActivity(intent)
    // A missing side is passed as 0, meaning no animation; the override is skipped only when both
    // are null.
    if (enterAnim != null || exitAnim != null) overridePendingTransition(enterAnim ?: 0, exitAnim ?: 0)
    if (finishCurrent) finish()
}

inline fun <reified A : Activity> Activity.startActivity(@AnimRes enterAnim: Int? = null, @AnimRes exitAnim: Int? = null, finishCurrent: Boolean = false)
        = startActivity(Intent(this, A::class.java), enterAnim, exitAnim, finishCurrent)
