package app.home.hero

import androidx.annotation.DrawableRes
import com.squareup.picasso.Callback

/**
 * Channel tile logo: when the logo URL fails to load, the channel's own fallback logo is shown
 * (none when [logoDefault] is -1).
 */
internal class ChannelLogoLoadCallback(
    @DrawableRes private val logoDefault: Int,
    private val viewHolder: ChannelViewHolder
) : Callback {

    override fun onSuccess() {}

    override fun onError(e: Exception?) {
        if (logoDefault != -1) viewHolder.logo.setImageResource(logoDefault)
    }
}
