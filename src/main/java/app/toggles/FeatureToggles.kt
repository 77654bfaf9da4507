package app.toggles

import com.orhanobut.logger.Logger
import java.util.HashMap
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.FeatureToggle
import nz.co.obretor.ondemand.support.widget.tiles.TileLayoutConfig

// Holds the current feature toggles and their basic settings (enabled/disabled).
object FeatureToggles {
    /**
     * Starts empty, so every toggle reads its default until the first update.
     */
    var toggleMap: Map<String, FeatureToggle> = HashMap()
        private set

    fun updateToggles(toggles: Map<String, FeatureToggle>) {
        // Replaces the whole set rather than merging, so a key missing from the new map reads as
        // its default. It is assigned first so the steps below see the new toggles.
        toggleMap = toggles
        Logger.w("toggles=$toggles")

        TileLayoutConfig.computeTileSizes()

        with(OnDemandApp.shared.preference) {
            // Server time, not the device clock.
            toggleLastRefreshed = OnDemandApp.shared.getServerTime()?.time ?: 0L

            // assume false if not present (and not enabled)
            checkIfGoogleTV = toggleMap["ctv-google-tv-detection"]?.enabled ?: false
        }
    }

    abstract class ToggleDefinition(val key: String, defaultEnabled: Boolean? = null, defaultValue: String? = null) {
        private val enabledByDefault: Boolean = defaultEnabled ?: false

        /**
         * An unknown key reads as the declared default, else disabled.
         */
        fun isEnabled(): Boolean = toggleMap[key]?.enabled ?: enabledByDefault

        companion object {
            fun ToggleDefinition.lookupProperty(property: String, default: String): String {
                // Falls back to default when the key has no toggle or config, or when the property
                // is in neither map. Typed properties win over unrecognised ones, and a non-string
                // unrecognised value throws ClassCastException.
                val config = toggleMap[this.key]?.config ?: return default

                return config.properties?.get(property)
                    ?: config.unrecognisedProperties[property] as String?
                        ?: default
            }
        }
    }

    object NewsPreloadManifest: ToggleDefinition("news-preload-manifest")
    object FeaturePortraitTiles: ToggleDefinition("feature-portrait-tiles")
    object SportPreloadManifest: ToggleDefinition("sport-preload-manifest")
    object ClipsPlayerBelt: ToggleDefinition("clips-player-belt")
    object CtvWatchLiveFromProfile: ToggleDefinition("ctv-watch-live-from-profile")
    object FastChannelsOverlay: ToggleDefinition("fast-channels-overlay")
    object CoViewingSurvey: ToggleDefinition("co-viewing-survey")
    object ThumbnailScrubbingAtv: ToggleDefinition("thumbnail-scrubbing-atv")
    object DoubleAdOnPauseAtv: ToggleDefinition("double-ad-on-pause-atv")
    object PrivacyPolicyUpdate: ToggleDefinition("privacy-policy-update")
    object PlayDisplayReleaseYear: ToggleDefinition("play-display-release-year")
    object CtvHomeHeroBeltName: ToggleDefinition("ctv-home-hero-belt-name")
    object TvnzNewsSearchDisabled122024: ToggleDefinition("tvnz-news-search_disabled-122024", defaultEnabled = true)
    object CtvSearchImprovements: ToggleDefinition("ctv-search-improvements")
    object TvnzShowContactUs: ToggleDefinition("tvnz-show-contact-us")
    object TvnzNewsOverlay: ToggleDefinition("tvnz-news-overlay")
    object AtvInternetConnectionTab: ToggleDefinition("atv-internet-connection-tab")
    object TvnzNewsclipViewcount: ToggleDefinition("tvnz-newsclip-viewcount")
}
