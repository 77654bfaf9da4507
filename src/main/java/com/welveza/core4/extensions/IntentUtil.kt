/*
 * Intent helpers that set stack-clearing flags, give non-null extras, check whether any activity
 * resolves the intent, and start it.
 */
@file:JvmName("IntentUtil")

package com.welveza.core4.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

fun Intent.clearStack(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

/**
 * Absent extras give an empty Bundle, so callers never get null.
 */
val Intent.extrasSafe: Bundle get() = extras ?: Bundle()

fun Intent.isSupported(pm: PackageManager): Boolean = resolveActivity(pm) != null

fun Intent.startActivity(context: Context) = context.startActivity(this)

fun Intent.startActivityForResult(activity: Activity, requestCode: Int = -1, options: Bundle? = null) = activity.startActivityForResult(this, requestCode, options)
