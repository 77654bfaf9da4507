/*
 * Holds the signed-in user's tokens, profile and consumer profiles as one Gson-serialised object
 * that is encrypted into a private app file. The profile and consumer-profile setters, setTokens
 * and logout each call persist, which rewrites the whole file. The companion's load reads the file
 * back. If the JSON does not fit this class it falls back to loadLegacy, and any other failure
 * gives an empty instance. The token getters block on a refresh through ApiClientProvider when
 * expiry is under a minute away, then return whatever accessToken holds. Setting a profile also
 * passes the consumer id and email to Crashlytics, push, Segment and Iterable.
 */
package nz.co.obretor.ondemand

import android.content.Context
import com.welveza.core4.extensions.closeSilently
import com.welveza.core4.extensions.getDeviceId
import com.welveza.security.AesEncrypter
import com.welveza.security.exception.EncryptionException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.iterable.iterableapi.IterableApi
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.util.Calendar
import l4.PushManager
import m2.TokenInfo
import nz.co.obretor.ondemand.model.UserProfile
import nz.co.obretor.ondemand.play.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.UserDetails
import nz.co.obretor.ondemand.play.utility.Segment
import nz.co.obretor.ondemand.push.TvnzPush
import p2.IterableConfig
import z2.ApiClientProvider

class UserContext private constructor() : Serializable {

    /**
     * Older stored form of the user; the profile getter folds it into _profile once and then sets
     * it to null.
     */
    @SerializedName("currentUser")
    private var currentUser: UserProfile? = null

    @SerializedName("aat")
    private var accessToken: String? = null

    @SerializedName("aft")
    private var refreshToken: String? = null

    /**
     * Absolute expiry in epoch milliseconds, computed by setTokens; null before tokens are set and
     * after clearTokens or logout.
     */
    @SerializedName("aat_expiry_time")
    private var accessTokenExpiry: Long? = null

    /**
     * Every assignment, even of an equal list, rewrites the encrypted file through persist.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var consumerProfiles: List<ConsumerProfile> = emptyList()
        set(value) {
            field = value
            persist()
        }

    @SerializedName("profile")
    private var _profile: Profile? = null

    /**
     * Never returns null despite the nullable type: on first access it creates an empty Profile,
     * copies in a legacy currentUser if one is held, and clears currentUser so this migration runs
     * only once.
     */
    var profile: Profile?
        get() {
            if (_profile == null) {
                _profile = Profile()

                val user = currentUser
                if (user != null) {
                    updateDetails(user)
                    currentUser = null
                }
            }
            return _profile!!
        }
        set(value) {
            if (value != null) {
                // Compared before _profile is replaced; a first profile with a non-null consumer
                // id counts as a change.
                val consumerIdChanged = _profile?.consumerId() != value.consumerId()
                _profile = value
                val consumerId = value.consumerId()
                if (consumerId != null) {
                    FirebaseCrashlytics.getInstance().apply {
                        setCustomKey("consumer_id", consumerId)
                        setUserId(consumerId)
                    }
                }

                // Make sure the push service is initialised before updating the push user
                TvnzPush.sharedInstance
                PushManager.getInstance().updateUser(null)
                // identifyUser also runs when Segment has no recorded user id yet, so a new
                // install is identified even when the consumer id is unchanged.
                if (consumerIdChanged || Segment.getInstance().lastUserId.isBlank()) {
                    Segment.getInstance().identifyUser()
                }
                if (!IterableConfig.isDisabled) {
                    IterableApi.getInstance().setEmail(value.email())
                }
            }

            persist()
        }

    /**
     * Example: with expiry 30 000 ms ahead, 30 000 is under 60 000, so the call blocks on a
     * refresh first; a missing expiry counts as 0 and therefore always attempts a refresh.
     */
    val validAccessToken: String?
        get() {
            val expiry = accessTokenExpiry ?: 0L

            // If the token expires in under a minute, refresh the token
            if (expiry - Calendar.getInstance().timeInMillis < 60 * 1000) {
                refreshAccessToken()
            }

            return accessToken
        }

    /**
     * Uses the same refresh rule as validAccessToken. Returns null unless the access token,
     * refresh token and expiry are all held. Remaining lifetime is given in whole seconds, for
     * example 90 500 ms ahead gives 90, and it is negative if expiry has already passed.
     */
    val tokenInfo: TokenInfo?
        get() {
            val expiry = accessTokenExpiry ?: 0L

            // If the token expires in under a minute, refresh the token
            if (expiry - Calendar.getInstance().timeInMillis < 60 * 1000) {
                refreshAccessToken()
            }

            val access = accessToken
            val refresh = refreshToken
            val expiryTime = accessTokenExpiry

            return if (access != null && refresh != null && expiryTime != null) {
                TokenInfo(
                    access,
                    refresh,
                    (expiryTime - Calendar.getInstance().timeInMillis) / 1000
                )
            } else {
                null
            }
        }

    /**
     * Reads the stored token without the expiry check or any network call.
     */
    val peekAccessToken: String?
        get() {
            return accessToken
        }

    /**
     * Adverts are allowed when there is no current consumer profile.
     */
    val allowsAdverts: Boolean
        get() {
            return currentConsumerProfile?.allowedAdverts() ?: true
        }

    // Consumer profiles

    val currentConsumerProfile: ConsumerProfile?
        get() {
            // A null stored id selects the account owner. If nothing matches, the first profile is
            // used, and the result is null only for an empty list.
            val currentProfileId = OnDemandApp.getInstance().preference.currentProfileId

            val profiles = consumerProfiles
            // Find profile with currentProfileId or account owner
            val matching = profiles.firstOrNull {
                (currentProfileId == null && it.accountOwner == true)
                        || it.id == currentProfileId
            }

            return matching ?: consumerProfiles.firstOrNull()
        }

    val hasRefreshToken: Boolean
        get() = !refreshToken.isNullOrBlank()

    /**
     * True when either token is non-null; unlike hasRefreshToken, a blank value still counts.
     */
    fun hasTokens(): Boolean {
        return accessToken != null || refreshToken != null
    }

    /**
     * Clears memory only; the file keeps the old tokens until the next persist.
     */
    fun clearTokens() {
        accessToken = null
        refreshToken = null
        accessTokenExpiry = null
    }

    fun logout() {
        Segment.getInstance().resetSessionId()

        OnDemandApp.getInstance().preference.prefs.edit()
                .remove("KEY_CURRENT_PROFILE_ID")
                .remove("key_seen_notification_splash")
                .remove("KEY_NEED_TO_SHOW_PROFILE_PROMO")
                .remove("KEY_HAS_PUSH_TOKEN")
                .remove("KEY_LAST_SYNCED_PUSH")
                .apply()

        accessToken = null
        refreshToken = null
        accessTokenExpiry = null
        consumerProfiles = emptyList()
        _profile = null
        currentUser = null
        consumerProfiles = emptyList()

        if (!IterableConfig.isDisabled) {
            IterableApi.getInstance().setEmail(null)
        }

        // This write is the one that stores the fully cleared state, because the consumerProfiles
        // assignments above persist while _profile and currentUser may still be set.
        persist()

        PushManager.getInstance().clearPushToken()
    }

    /**
     * When the call is not automatic, or Firebase is unavailable, logout runs at once on this
     * thread. Otherwise it runs later from a task listener, so callers cannot assume the state is
     * cleared when this returns.
     */
    fun signOutWithRegistration(isAutomaticLogout: Boolean) {
        // Automatic logouts wait for the Firebase installation token task. logout() runs from its
        // success, failure or cancel listeners.
        if (isAutomaticLogout && !OnDemandApp.getInstance().isFirebaseUnavailable()) {
            FirebaseInstallations.getInstance().getToken(false)
                .addOnSuccessListener {
                    logout()
                }
                .addOnFailureListener {
                    logout()
                }
                .addOnCanceledListener {
                    logout()
                }
        } else {
            logout()
        }
    }

    /**
     * Changes nothing when _profile is null. A verified user maps to "verified" and an unverified
     * one to null.
     */
    fun updateDetails(details: UserProfile) {
        _profile?.setAnonymous(false)
        val userDetails = UserDetails()
        userDetails.consumerId = details.userHashValue
        userDetails.firstName = details.firstName
        userDetails.email = details.email
        userDetails.verificationState = when (details.verified) {
            true -> "verified"
            false -> null
        }
        this._profile?.setDetails(userDetails)
    }

    /**
     * Blocks the calling thread until the refresh finishes. Errors are swallowed by both
     * onErrorComplete and the catch, so callers get the held token or null, never an exception.
     * Only a null or empty refresh token skips the call; a whitespace-only one is still sent.
     */
    fun refreshAccessToken(): String? {
        val refresh = refreshToken
        if (refresh == null || refresh.isEmpty()) {
            return null
        }

        try {
            ApiClientProvider.getInstance()
                .refreshToken(refresh)
                .onErrorComplete()
                .blockingAwait()
        } catch (e: Exception) {
            // Ignored; whatever access token is held afterwards is returned
        }

        return this.accessToken
    }

    /**
     * A null or empty refresh token keeps the one already stored. Example: 3600 seconds at time T
     * gives an expiry of T + 3 600 000 ms.
     */
    fun setTokens(accessToken: String, refreshToken: String?, accessTokenExpirySeconds: Long) {
        this.accessToken = accessToken
        val refresh = refreshToken
        if (refresh != null && refresh.isNotEmpty()) {
            this.refreshToken = refreshToken
        }
        accessTokenExpiry = (accessTokenExpirySeconds * 1000) +
                Calendar.getInstance().timeInMillis

        persist()
    }

    /**
     * Serialises every field, including consumerProfiles under its field name. IO and encryption
     * failures are only printed, so callers are never told that saving failed.
     */
    fun persist() {
        try {
            val encryptedString = GsonBuilder().create().toJson(this)
            val outputStream = OnDemandApp.getInstance().applicationContext
                .openFileOutput(FILENAME, Context.MODE_PRIVATE)
            // Once set to 1, later calls skip the preference write.
            if (storageVersion != 1) {
                storageVersion = 1
                OnDemandApp.getInstance().preference.prefs.edit()
                    .putInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, storageVersion)
                    .apply()
            }
            outputStream.write(createEncrypter().encrypt(encryptedString).asBytes())
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: EncryptionException) {
            e.printStackTrace()
        }
    }

    /**
     * Shape of the older file format, read only by loadLegacy to take out currentUser.
     */
    private class OldUserContextWithHttpCookies private constructor() :
        Serializable {

        @SerializedName("currentUser")
        val currentUser: UserProfile? = null
    }

    /**
     * Creates the empty Profile first because updateDetails writes only into an existing _profile.
     */
    private fun migrateFrom(userProfile: UserProfile) {
        _profile = Profile()
        updateDetails(userProfile)
        persist()
    }

    companion object {
        private const val TAG = "UserContext"
        private const val FILENAME = "current_context.json"
        private const val KEY_USER_STORAGE_ENCRYPTION_VERSION = "KEY_USER_STORAGE_ENCRYPTION_VERSION"

        /**
         * -1 means not yet read; load fills it from preferences and persist sets it to 1.
         */
        internal var storageVersion: Int = -1

        @Throws(IOException::class)
        fun createEncrypter(): AesEncrypter {
            return OnDemandApp.getInstance().getDeviceId(false).let { deviceId ->
                AesEncrypter(deviceId)
                    .withDerivationSaltLength(8)
                    .withKeyLength(256)
                    .withDerivationIterations(1000) as AesEncrypter
            }
        }

        /**
         * A missing file gives an empty context. Any other failure, including failed decryption,
         * is printed and also yields an empty context with no tokens.
         */
        fun load(): UserContext {
            if (storageVersion == -1) {
                storageVersion = OnDemandApp.getInstance().preference.prefs.getInt(KEY_USER_STORAGE_ENCRYPTION_VERSION, 0)
            }

            var inputStream: FileInputStream? = null
            try {
                inputStream = OnDemandApp.getInstance().applicationContext.openFileInput(FILENAME)

                val json = createEncrypter().decrypt(inputStream.readBytes()).asString()
                try {
                    return GsonBuilder().create().fromJson(json, UserContext::class.java)
                } catch (e: Exception) {
                    // If the legacy parse also fails, for example when currentUser is null, the
                    // exception reaches the outer Throwable handler.
                    return loadLegacy(json)
                }
            } catch (e: java.io.FileNotFoundException) {
                return UserContext()
            } catch (e: Throwable) {
                e.printStackTrace()
                return UserContext()
            } finally {
                // Runs on every path, including the early returns inside the try.
                inputStream?.closeSilently()
            }
        }

        fun loadLegacy(json: String): UserContext {
            val oldContext = GsonBuilder().create().fromJson(json, OldUserContextWithHttpCookies::class.java)
            val ctx = UserContext()
            ctx.migrateFrom(oldContext.currentUser!!)
            return ctx
        }
    }
}
