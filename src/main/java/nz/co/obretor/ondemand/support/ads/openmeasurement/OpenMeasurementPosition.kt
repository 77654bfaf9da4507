/*
 * Ad slot positions; toLowerCaseName gives the English-lowercased name, for example "midroll".
 */
package nz.co.obretor.ondemand.support.ads.openmeasurement

import java.util.Locale

enum class OpenMeasurementPosition {
    PREROLL, MIDROLL, POSTROLL;

    fun toLowerCaseName(): String {
        return this.toString().lowercase(Locale.ENGLISH)
    }
}
