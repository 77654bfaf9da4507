/*
 * Runs blocks on the main thread through one main-looper handler, created on first use.
 */
@file:JvmName("HandlerUtil")

package com.welveza.core4.util

import android.os.Handler
import android.os.Looper

private val handler by lazy { Handler(Looper.getMainLooper()) }

fun post(onlyIfNotOnMain: Boolean = false, runnable: () -> Unit) {
    // When onlyIfNotOnMain is true, a call already on the main thread runs at once.
    if (!onlyIfNotOnMain || Looper.myLooper() != Looper.getMainLooper()) {
        handler.post { runnable() }
    } else {
        runnable.invoke()
    }
}

fun postDelayed(delayMillis: Long, runnable: () -> Unit) {
    handler.postDelayed({ runnable() }, delayMillis)
}
