/*
 * Wraps a ChannelFragment as a function returning its current Activity, or null.
 */
package nz.co.obretor.ondemand.live

import android.app.Activity
import epg.ChannelFragment

class ChannelFragmentActivityProvider(val view: ChannelFragment) : (() -> Activity?) {

    override fun invoke(): Activity? {
        return view.activity
    }
}
