/*
 * Lazily computes, once per process, a flag from the lowercased device model.
 */
package nz.co.obretor.ondemand

import android.os.Build

object Constants {
    val IS_FIRE_TV: Boolean by lazy {
        val model = (Build.MODEL ?: "").lowercase()
        model.contains("aft") || model == "aeohy"
    }
}
