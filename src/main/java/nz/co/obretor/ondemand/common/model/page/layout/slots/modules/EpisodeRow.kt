package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.extensions.toSeconds

/**
 * Represents the episode row module
 */
class EpisodeRow : Module() {

    /**
     * Represents the url of the programme object
     */
    @SerializedName("href")
    var href: String? = null

    /**
     * Represents the timeout value
     */
    @SerializedName("timeout")
    var timeout: String? = null

    /**
     * This will convert the timeout to seconds as an integer or return the default value
     */
    fun getTimeoutInSeconds(): Int {
        return when {
            // A set timeout that toSeconds turns into null gives 0; only a missing timeout gives
            // DEFAULT_TIMEOUT.
            timeout != null -> timeout?.toSeconds() ?: 0
            else -> DEFAULT_TIMEOUT
        }
    }

    companion object {
        const val DEFAULT_TIMEOUT = 15
    }
}
