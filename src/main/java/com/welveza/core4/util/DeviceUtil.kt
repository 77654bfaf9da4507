/*
 * Builds a label from the device's build fields and compares dot-separated numeric version strings
 * part by part.
 */
package com.welveza.core4.util

import android.os.Build
import kotlin.math.max

/**
 * Returns the device manufacturer and model.
 */
val deviceManufacturerAndModel: String
    get() {
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        // The manufacturer is left out when the model already starts with it, so the name is not
        // repeated.
        return StringBuilder()
                .append(if (model.startsWith(manufacturer)) "" else "$manufacturer ")
                .append(model)
                .toString()
    }

private const val VERSION_SEPARATOR = "\\."

/**
 * Compares two version numbers
 */
fun compareVersions(o1: String, o2: String): VersionResult {
    val thisParts = if (o1.isNotEmpty()) Regex(VERSION_SEPARATOR).split(o1) else emptyList()
    val thatParts = if (o2.isNotEmpty()) Regex(VERSION_SEPARATOR).split(o2) else emptyList()

    // An empty string against a non-empty one gives INCOMPARABLE. Two empty strings skip the loop
    // and give EQUAL.
    if (thisParts.size != thatParts.size && (thisParts.isEmpty() || thatParts.isEmpty())) {
        return VersionResult.INCOMPARABLE
    }
    for (i in 0..max(thisParts.size, thatParts.size)-1) {
        try {
            // A missing part counts as 0, so 1.2 and 1.2.0 are EQUAL and 1.2 against 1.10 is
            // BELOW. A non-numeric part gives INCOMPARABLE.
            val thisPart = if (i < thisParts.size) thisParts[i].toInt() else 0
            val thatPart = if (i < thatParts.size) thatParts[i].toInt() else 0
            if (thisPart < thatPart)
                return VersionResult.BELOW
            if (thisPart > thatPart)
                return VersionResult.ABOVE
        } catch (e: NumberFormatException) {
            return VersionResult.INCOMPARABLE
        }
    }
    return VersionResult.EQUAL
}
