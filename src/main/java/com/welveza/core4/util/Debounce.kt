/*
 * Keeps the last accepted time for each key and lets a click through only when more than the
 * window has passed since that key's last accepted click. Keys are held weakly, and entries whose
 * key has been collected are removed on each call. When no key is given, the object itself is the
 * key, so every such caller shares one window. The two listener classes wrap a View listener or a
 * lambda with this check.
 */
package com.welveza.core4.util

import android.os.SystemClock
import android.view.View
import com.welveza.core4.extensions.weak
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

object Debounce {
    private val lastDebouncedGroups = LinkedHashMap<WeakReference<Any>, Long>()
    const val DEBOUNCE_MS = 300L

    fun debounceOnClick(
            lastDebouncedKey: Any = Debounce,
            debounceMs: Long = DEBOUNCE_MS
    ): Boolean {
        // Clear our garbage
        lastDebouncedGroups.filterKeys { it.get() == null }.keys.forEach {
            lastDebouncedGroups.remove(it)
        }

        // Debounce
        var result: WeakReference<Any>? = null
        var lastElapsedTime = 0L
        for ((key, value) in lastDebouncedGroups) {
            // Keys are matched through their referents, because two weak references to the same
            // object are different map keys. Reusing the reference found here updates the existing
            // entry.
            if (key.get() == lastDebouncedKey) {
                result = key
                lastElapsedTime = value
            }
        }
        val time = SystemClock.elapsedRealtime()
        // An unseen key has lastElapsedTime 0, so it passes once uptime exceeds the window.
        return if (time - lastElapsedTime > debounceMs) {
            lastDebouncedGroups[result ?: lastDebouncedKey.weak()] = time
            true
        } else {
            false
        }
    }

    class ViewOnClickListener(
            private val debounceKey: Any = Debounce,
            private val debounceMs: Long = DEBOUNCE_MS,
            private val delegate: View.OnClickListener
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (debounceOnClick(debounceKey, debounceMs)) {
                delegate.onClick(v)
            }
        }
    }

    class OnClickListener(
            private val debounceKey: Any = Debounce,
            private val debounceMs: Long = DEBOUNCE_MS,
            private val delegate: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (debounceOnClick(debounceKey, debounceMs)) {
                delegate()
            }
        }
    }
}
