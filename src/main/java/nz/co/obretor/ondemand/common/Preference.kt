package nz.co.obretor.ondemand.common

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.orhanobut.logger.Logger
import java.io.Serializable
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.TvnzPlay

/**
 * Abstraction of SharedPreferences used by the app.
 *
 * @param context Context used to access SharedPreferences
 */
open class Preference(context: Context) {

    /**
     * SharedPreferences used to store app preferences
     */
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREF_PREFERENCE, Context.MODE_PRIVATE)

    /**
     * Boolean to check if application is being installed for first time or is an update.
     */
    private val isFirstInstall: Boolean =
        try {
            // The app counts as a first install when its install time equals its last update time,
            // meaning it has never been updated. Both values come from the same package lookup,
            // done twice.
            context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).firstInstallTime == context.packageManager.getPackageInfo(
            context.packageName,
            0
        ).lastUpdateTime
        } catch (e: Exception) {
            // If the package lookup fails, the app is treated as updated rather than newly
            // installed, so seenCastOverlay then defaults to true.
            Logger.e(e.message ?: "", e)
            false
        }

    fun clearCategoryBeltPositions() {
        cachedCategoryScreenBeltPositions.clear()
    }

    fun clearHomeScreenBeltPositions() {
        cachedHomeScreenBeltPositions.clear()
    }

    /** The id of the user's currently selected profile */
    var currentProfileId: String?
        get() = sharedPreferences.getString(KEY_CURRENT_PROFILE_ID, null)
        set(value) {
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so the getter sees the new value immediately.
            sharedPreferences.edit().putString(
                KEY_CURRENT_PROFILE_ID,
                value
            ).apply()
        }

    /** Client ID for Google Analytics */
    var gaClientId: String?
        get() = sharedPreferences.getString(KEY_GA_CLIENT_ID, null)
        set(clientId) {
            sharedPreferences.edit().putString(KEY_GA_CLIENT_ID, clientId).apply()
        }

    /** Stored notification id */
    var notificationId: Int
        get() = sharedPreferences.getInt(KEY_NOTIFICATION_ID, 0)
        set(notificationId) {
            sharedPreferences.edit().putInt(KEY_NOTIFICATION_ID, notificationId).apply()
        }

    /** Whether the user has seen the notification splash screen. */
    var seenNotificationSplash: Boolean
        get() = sharedPreferences.getBoolean(KEY_SEEN_NOTIFICATION_SPLASH, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_SEEN_NOTIFICATION_SPLASH, value).apply()
        }

    /** Is notification enabled. */
    var notificationEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_NOTIFICATION_ENABLED, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_NOTIFICATION_ENABLED, value).apply()
        }

    /** Encryption version of the user storage. */
    var userStorageEncryptionVersion: Int
        get() = sharedPreferences.getInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, 0)
        set(version) {
            sharedPreferences.edit().putInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, version).apply()
        }

    /** Last time toggles were refreshed. */
    var toggleLastRefreshed: Long
        get() = sharedPreferences.getLong(KEY_TOGGLE_UPDATE, 0)
        set(value) {
            sharedPreferences.edit().putLong(KEY_TOGGLE_UPDATE, value).apply()
        }

    /** Segment session id. */
    var segmentSessionId: String
        get() = sharedPreferences.getString(KEY_SEGMENT_SESSIONID, "") ?: ""
        set(segmentSessionId) {
            sharedPreferences.edit().putString(KEY_SEGMENT_SESSIONID, segmentSessionId).apply()
        }

    /** Should the app update notification status. */
    var shouldUpdateNotificationStatus: Boolean
        get() = sharedPreferences.getBoolean(KEY_UPDATE_NOTIFICATION_STATUS, true)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_UPDATE_NOTIFICATION_STATUS, value).apply()
        }

    /** Should user watch video using data. */
    var playVideoUsingData: Boolean
        get() = sharedPreferences.getBoolean(KEY_PLAY_VIDEO_USING_DATA, DEFAULT_PLAY_VIDEO_USING_DATA)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_PLAY_VIDEO_USING_DATA, value).apply()
        }

    /** Time of the last in-app message. */
    var lastInAppMessage: Long
        get() = sharedPreferences.getLong(KEY_LAST_IN_APP_MESSAGE, 0)
        set(value) {
            sharedPreferences.edit().putLong(KEY_LAST_IN_APP_MESSAGE, value).apply()
        }

    /** Saved CC settings as JSON. */
    private var lastSelectedCCLanguage: String?
        get() = sharedPreferences.getString(KEY_LAST_SELECTED_CC, null)
        set(value) {
            sharedPreferences.edit().putString(KEY_LAST_SELECTED_CC, value).apply()
        }

    fun getCategoryBeltPosition(key: String): Int? {
        return cachedCategoryScreenBeltPositions[key]
    }

    /** Check if it is google tv. */
    var checkIfGoogleTV: Boolean
        get() = sharedPreferences.getBoolean(KEY_CHECK_IF_GOOGLE_TV_TOGGLE, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_CHECK_IF_GOOGLE_TV_TOGGLE, value).apply()
        }

    fun getHomeScreenBeltPosition(key: String): Int? {
        return cachedHomeScreenBeltPositions[key]
    }

    /** Whether the user has seen the new side nav hamburger menu overlay */
    var seenSideNavNewsOverlay: Boolean
        get() = sharedPreferences.getBoolean(KEY_SIDE_NAV_OVERLAY_PREFIX + "NEWS202410_" + currentProfileId, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_SIDE_NAV_OVERLAY_PREFIX + "NEWS202410_" + currentProfileId, value).apply()
        }

    /** Whether the user has seen the new side nav hamburger menu 'Channels' overlay */
    var seenSideNavChannelsOverlay: Boolean
        get() = sharedPreferences.getBoolean(KEY_SIDE_NAV_OVERLAY_PREFIX + "CHANNELS_" + currentProfileId, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_SIDE_NAV_OVERLAY_PREFIX + "CHANNELS_" + currentProfileId, value).apply()
        }

    /** Last item they watched on live tv */
    var lastPlayedChannel: String?
        get() = sharedPreferences.getString(KEY_LAST_PLAYED_CHANNEL, null)
        set(value) {
            sharedPreferences.edit().putString(KEY_LAST_PLAYED_CHANNEL, value).apply()
        }

    /** The user completed the cast overlay once, don't show it again */
    var seenCastOverlay: Boolean
        get() = sharedPreferences.getBoolean(KEY_SEEN_CAST_OVERLAY, !isFirstInstall)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_SEEN_CAST_OVERLAY, value).apply()
        }

    /** Get current language selected for CC. */
    val selectedCCLanguage: String?
        get() {
            // The stored JSON is parsed only once per instance. Later reads use the cache, which
            // setSelectedCCLanguage keeps current.
            if (cachedCCSettings == null) {
                val ccSaved: String? = lastSelectedCCLanguage
                cachedCCSettings = if (ccSaved == null) {
                    CCSettings()
                } else {
                    try {
                        GsonBuilder().create().fromJson(
                            ccSaved,
                            CCSettings::class.java
                        )
                    } catch (e: Exception) {
                        // Unreadable JSON falls back to empty settings. The stored string stays as
                        // it is until the next setSelectedCCLanguage call overwrites it.
                        CCSettings()
                    }
                }
            }

            // get the user current profile selection of cc apply
            return cachedCCSettings?.settings?.firstOrNull {
                // Entries with a null profileId never match. If no profile is selected, this
                // returns null even when entries exist.
                it.profileId != null && it.profileId == currentProfileId
            }?.language
        }

    /** Cached CC settings for all profiles */
    private var cachedCCSettings: CCSettings? = null

    /**
     * Belt positions live only in memory on this instance and are not written to
     * SharedPreferences, so they are lost when the process ends.
     */
    private var cachedHomeScreenBeltPositions = hashMapOf<String, Int>()

    private var cachedCategoryScreenBeltPositions = hashMapOf<String, Int>()

    /**
     * Called when a new profile has been selected.
     */
    fun onProfileChanged() {
        // Zero is the same value the getter returns when nothing is stored, so toggle refresh
        // looks as if it never ran for the new profile.
        toggleLastRefreshed = 0
        lastPlayedChannel = null
        TvnzPlay.CONTENT_API().clearCachedData()
        ContentIoServiceBroker.instance.clearCachedPlayState()
    }

    /**
     * Called when user has logout.
     */
    fun onUserLogout() {
        // Only these three keys are cleared. Per-profile overlay flags, CC settings and the other
        // preferences survive logout.
        sharedPreferences.edit()
            .remove(KEY_CURRENT_PROFILE_ID)
            .remove(KEY_SEEN_NOTIFICATION_SPLASH)
            .remove(KEY_HAS_PUSH_TOKEN)
            .apply()
    }

    /**
     * Save the belt position on the home screen.
     */
    fun saveHomeBeltPosition(key: String, position: Int) {
        // Blank keys are ignored, so nothing is ever cached under "" or whitespace.
        if (key.isNullOrBlank()) {
            return
        }

        // A position of zero or below removes the entry, so the getter returns null instead of 0
        // for a belt at its start.
        if (position > 0) {
            cachedHomeScreenBeltPositions[key] = position
        } else {
            cachedHomeScreenBeltPositions.remove(key)
        }
    }

    /**
     * Save the belt position on the category screen.
     */
    fun saveCategoryBeltPosition(key: String, position: Int) {
        if (key.isNullOrBlank()) {
            return
        }

        if (position > 0) {
            cachedCategoryScreenBeltPositions[key] = position
        } else {
            cachedCategoryScreenBeltPositions.remove(key)
        }
    }

    /**
     * Set selected CC language.
     *
     * @param selected the selected CC language for the current profile
     */
    fun setSelectedCCLanguage(selected: String) {

        // Without a selected profile, nothing is cached or stored.
        val currentProfileId = this.currentProfileId ?: return

        val ccSaved: String? = lastSelectedCCLanguage
        // The cache is used first, so edits made since the last save are not lost by parsing the
        // older stored JSON.
        val ccSettingsSaved: CCSettings = cachedCCSettings ?: if (ccSaved == null) {
            CCSettings()
        } else {
            try {
                GsonBuilder().create().fromJson(ccSaved, CCSettings::class.java)
            } catch (e: Exception) {
                CCSettings()
            }
        }

        // Any existing entry for this profile is dropped first, so each profile keeps at most one
        // entry, and the newest one is appended last.
        val settings: MutableList<CCSetting> = ccSettingsSaved.settings.filter {
            it.profileId != currentProfileId
        }.toMutableList()

        val newSetting = CCSetting().apply {
            profileId = currentProfileId
            language = selected
        }

        settings.add(newSetting)

        ccSettingsSaved.settings = settings

        cachedCCSettings = ccSettingsSaved

        // The whole list for every profile is written back as one JSON string. Concurrent writers
        // would overwrite each other's entries.
        lastSelectedCCLanguage =
            GsonBuilder().create().toJson(ccSettingsSaved, CCSettings::class.java)
    }

    companion object {

        /**
         * Name of the SharedPreferences file used by the App
         */
        private const val PREF_PREFERENCE = "preference"

        /**
         * Key to store the user's currently selected profile
         */
        private const val KEY_CURRENT_PROFILE_ID = "KEY_CURRENT_PROFILE_ID"

        /**
         * Key to store client ID for Google Analytics
         */
        private const val KEY_GA_CLIENT_ID = "key_ga_client_id"

        /**
         * Key to store if user has seen notification splash screen.
         */
        private const val KEY_SEEN_NOTIFICATION_SPLASH = "key_seen_notification_splash_new"

        /**
         * Key to store the Segment session id.
         */
        private const val KEY_SEGMENT_SESSIONID = "KEY_SEGMENT_SESSIONID"

        /**
         * Key to store the notification id.
         */
        private const val KEY_NOTIFICATION_ID = "key_notification_id"

        /**
         * Key to store if notification is enabled.
         */
        private const val KEY_NOTIFICATION_ENABLED = "KEY_NOTIFICATION_ENABLED"

        /**
         * Key to store whether the notification status should be updated.
         */
        private const val KEY_UPDATE_NOTIFICATION_STATUS = "KEY_UPDATE_NOTIFICATION_STATUS"

        /**
         * Key to store user storage encryption version.
         */
        private const val KEY_USER_STORAGE_ENCRYPTION_VERSION = "KEY_USER_STORAGE_ENCRYPTION_VERSION"

        /**
         * Key to store when toggles were last refreshed.
         */
        private const val KEY_TOGGLE_UPDATE = "KEY_TOGGLE_UPDATE"

        /**
         * Key to store whether the user should watch video using data.
         */
        private const val KEY_PLAY_VIDEO_USING_DATA = "key_play_video_using_data"

        /**
         * Default value whether the user should watch video using data.
         */
        private const val DEFAULT_PLAY_VIDEO_USING_DATA = true

        /**
         * Key to store the time of the last in-app message.
         */
        private const val KEY_LAST_IN_APP_MESSAGE = "KEY_LAST_IN_APP_MESSAGE"

        /**
         * Key prefix for the side nav hamburger menu overlay flags
         */
        private const val KEY_SIDE_NAV_OVERLAY_PREFIX = "KEY_SIDE_NAV_OVERLAY_"

        /**
         * Key to store whether the device is a Google TV
         */
        private const val KEY_CHECK_IF_GOOGLE_TV_TOGGLE = "KEY_IS_GOOGLE_TV"

        /**
         * Key to store last selected channel ID on live TV
         */
        private const val KEY_LAST_PLAYED_CHANNEL = "KEY_LAST_PLAYED_CHANNEL"

        /**
         * Key to store whether the user has seen the cast overlay yet
         */
        private const val KEY_SEEN_CAST_OVERLAY = "KEY_SEEN_CAST_OVERLAY"

        /**
         * Key to store whether the device has a push token or not
         */
        private const val KEY_HAS_PUSH_TOKEN = "KEY_HAS_PUSH_TOKEN"

        /**
         * Key to store the saved CC settings.
         */
        private const val KEY_LAST_SELECTED_CC = "KEY_SELECTED_CC"
    }

    class CCSetting : Serializable {
        @SerializedName("profileId")
        var profileId: String? = null
        @SerializedName("language")
        var language: String? = null
    }

    /**
     * An empty list is the default when there is no saved JSON or when it cannot be parsed.
     */
    class CCSettings : Serializable {
        @SerializedName("settings")
        var settings: List<CCSetting> = emptyList()
    }
}
