/*
 * Subclasses Preference with the given Context and adds nothing but an empty companion object.
 */
package app.callbacks

import android.content.Context
import nz.co.obretor.ondemand.common.Preference

class AppPreference(context: Context) : Preference(context) {
    companion object

}
