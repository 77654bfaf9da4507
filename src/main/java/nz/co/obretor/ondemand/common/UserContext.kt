/*
 * Keeps the signed-in user's state (profile, access and refresh tokens, and consumer profiles) in
 * one object that is saved as encrypted JSON in a private app file. loadFromStorage decrypts and
 * parses that file with Gson, and falls back to an older layout where the user sat under
 * "currentUser". Each state-changing setter ends in writeToStorage, which serializes and encrypts
 * the whole object again. activeToken and jwtInfo start a blocking token refresh when less than a
 * minute of validity is left. logout can first call the consumer API's logout with a Firebase
 * installation token, but it always ends in completeLogout, which clears caches, tokens and
 * profiles and then saves.
 */
package nz.co.obretor.ondemand.common

import android.content.Context
import com.welveza.core4.extensions.closeSilently
import com.welveza.core4.extensions.getDeviceId
import com.welveza.security.AesEncrypter
import com.welveza.security.exception.EncryptionException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.orhanobut.logger.Logger
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.Calendar
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.UserDetails
import nz.co.obretor.ondemand.model.UserProfile
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

class UserContext private constructor() : Serializable {

    companion object {

        private const val ITERATIONS = 1000
        private const val STORE = "current_context.json"
        private const val LOG_TAG = "UserContext"
        /**
         * A value of -1 means the stored encryption version has not been read yet. writeToStorage
         * sets it to 1 and also saves it in preferences.
         */
        private var storeVersion = -1

        /**
         * A new AesEncrypter is built on every access. Its key input comes from the device id,
         * with salt length 8, key length 256 and ITERATIONS derivation rounds, so reads and writes
         * use the same settings.
         */
        private val encrypter: AesEncrypter
            get() {
                return AesEncrypter(CommonGlobal.application.context().getDeviceId(false))
                    .withDerivationSaltLength(8)
                    .withKeyLength(256)
                    .withDerivationIterations(ITERATIONS) as AesEncrypter
            }

        /**
         * Reads the legacy layout and passes its UserProfile to the private setCurrentUser
         * overload. That overload migrates the profile and writes the store, so the file is
         * rewritten in the current layout.
         */
        private fun loadOldContextFromString(json: String): UserContext {

            val oldContext = GsonBuilder().create()
                .fromJson(json, OldUserContextWithHttpCookies::class.java)

            val currentContext = UserContext()
            currentContext.setCurrentUser(oldContext.currentUser)

            return currentContext
        }

        fun loadFromStorage(): UserContext {
            if (storeVersion == -1) {
                storeVersion = CommonGlobal.application.preference().userStorageEncryptionVersion
            }

            var inputStream: FileInputStream? = null
            try {
                inputStream = CommonGlobal.application.context().openFileInput(STORE)
                val decryptedJson =
                    encrypter.decrypt(inputStream.readBytes())
                        .asString()

                // If Gson cannot parse the decrypted text as a UserContext, it is tried as the
                // legacy layout.
                return try {

                    GsonBuilder().create().fromJson(decryptedJson, UserContext::class.java)
                } catch (e: Exception) {
                    loadOldContextFromString(decryptedJson)
                }

            } catch (e: FileNotFoundException) {
                // A missing file means nothing has been saved yet. The log line is only written in
                // debug builds.
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext(
                        "\ne::" + determineLogTag() + " - " +
                            "$LOG_TAG - No existing context found - initialise new instance"
                    )
                }
            } catch (t: Throwable) {
                // Any other failure, such as a decryption error or a legacy parse error, is only
                // printed, and the caller gets an empty context.
                t.printStackTrace()

            } finally {
                // inputStream stays null if openFileInput threw, so this close has to accept null.
                inputStream.closeSilently()
            }
            // The empty context is not written to the file until one of its setters runs.
            return UserContext()
        }
    }

    @SerializedName("profile")
    private var _profile: Profile? = null

    /**
     * Gson fills this field only when the legacy "currentUser" key is present. It is migrated into
     * _profile the first time profile is read.
     */
    @SerializedName("currentUser")
    private var oldProfile: UserProfile? = null

    /**
     * Creates the Profile lazily and migrates any legacy profile into it. Nothing is written here,
     * so the migrated form is saved on the next writeToStorage.
     */
    val profile: Profile
        get() {

            if(_profile == null) {
                _profile = Profile()

                oldProfile?.let {
                    migrateOldProfile(it)
                    oldProfile = null
                }
            }

            return _profile!!
        }

    /**
     * A null argument changes nothing, but the store is still rewritten. Crashlytics keys are only
     * set when the new profile has a consumer id.
     */
    fun setCurrentUser(currentUser: Profile?) {
        if (currentUser != null) {
            // For example, if _profile is null and the new consumer id is "abc", null differs from
            // "abc", so newUser is true and the identity is tracked.
            val newUser = _profile?.consumerId() != currentUser.consumerId()
            _profile = currentUser
            currentUser.consumerId()?.let {
                with(FirebaseCrashlytics.getInstance()) {
                    setCustomKey("consumer_id", it)
                    setUserId(it)
                }
            }

            if (newUser || Segment.shared.trackedIdentity.isBlank()) {
                Segment.shared.trackIdentity()
            }
        }

        writeToStorage()
    }

    private fun setCurrentUser(oldProfile: UserProfile?){
        _profile = Profile()
        migrateOldProfile(oldProfile!!)

        writeToStorage()
    }

    /**
     * Marks the profile as not anonymous and copies the legacy fields. A verified legacy user gets
     * verificationState "verified"; otherwise it is null.
     */
    private fun migrateOldProfile(migrateProfile:UserProfile){
        _profile?.anonymous = false;
        val userDetails = UserDetails()
        userDetails.consumerId = migrateProfile.userHashValue
        userDetails.firstName = migrateProfile.firstName
        userDetails.email = migrateProfile.email
        userDetails.verificationState = if (migrateProfile.verified) "verified" else null

        _profile?.details = userDetails
    }


    /**
     * Clears preferences, content caches, tokens and both profiles, then saves the logged-out
     * state before calling logoutCompleted.
     */
    private fun completeLogout(logoutCompleted: () -> Unit) {
        Segment.shared.trackLogout()

        CommonGlobal.application.preference().onUserLogout()
        ContentServiceBroker.instance.clearCachedData()
        ContentIoServiceBroker.instance.clearCachedPlayState()

        // Clear tokens
        clearRefreshToken()

        consumerProfiles = emptyList()

        // clear new and old profiles
        _profile = null
        oldProfile = null

        consumerProfiles = emptyList()

        writeToStorage()

        logoutCompleted.invoke()
    }

    private fun sendLogoutRequest(pushToken: String?, logoutCompleted: () -> Unit) {

        if (pushToken == null) {
            completeLogout(logoutCompleted)
        }

        // Both onComplete and onError end in completeLogout, so the local logout runs whatever the
        // API returns. The Disposable is not kept.
        TvnzPlay.CONSUMER_API().logout(pushToken).subscribe(object : CompletableObserver {
            override fun onComplete() {
                Logger.i(LOG_TAG, "Logout complete")
                completeLogout(logoutCompleted)
            }

            override fun onError(error: Throwable) {
                Logger.e(LOG_TAG, "Logout error: ", error.message)
                completeLogout(logoutCompleted)
            }

            override fun onSubscribe(d: Disposable) {}
        })
    }

    /**
     * Either token is enough, even if the access token has expired.
     */
    fun isLoggedIn(): Boolean {
        return accessToken != null || refreshToken != null
    }

    fun hasRefreshToken(): Boolean {
        return !refreshToken.isNullOrBlank()
    }

    @SerializedName("aat")
    private var accessToken: String? = null

    @SerializedName("aft")
    private var refreshToken: String? = null

    /**
     * Absolute expiry time in epoch milliseconds, set by setJWT.
     */
    @SerializedName("aat_expiry_time")
    private var tokenExpiryTime: Long? = null

    /**
     * Serializes the whole object, so every field is saved together. MODE_PRIVATE replaces the old
     * file. IO and encryption errors are only printed, so the file can then lag behind the
     * in-memory state.
     */
    private fun writeToStorage() {
        try {
            val json = GsonBuilder().create().toJson(this)
            val fos = CommonGlobal.application.context().openFileOutput(STORE, Context.MODE_PRIVATE)


            if (storeVersion != 1) {
                storeVersion = 1;
                CommonGlobal.preference().userStorageEncryptionVersion = storeVersion
            }

            fos.use {
                it.write(
                    encrypter.encrypt(json)
                        .asBytes()
                )

                it.flush()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: EncryptionException) {
            e.printStackTrace()
        }

    }

    /**
     * Clears all three token fields without saving; callers such as completeLogout write
     * afterwards.
     */
    fun clearRefreshToken() {
        refreshToken = null
        accessToken = null
        tokenExpiryTime = null
    }

    val token: String?
        get() = accessToken

    /**
     * A null expiry counts as 0, so a refresh is always attempted then. With an expiry of
     * now+30000 ms, 30000 is less than 60000, so it refreshes. refreshJWT blocks the calling
     * thread.
     */
    val activeToken: String?
        get() {
            if ((tokenExpiryTime ?: 0L) - Calendar.getInstance().timeInMillis < 1000 * 60) {
                refreshJWT()
            }
            return accessToken
        }

    /**
     * The third argument is the remaining lifetime in seconds. For example, an expiry of
     * now+120000 ms gives 120. The result is null unless all three token fields are set.
     */
    val jwtInfo: JwtInfo?
        get() {
            if ((tokenExpiryTime ?: 0L) - Calendar.getInstance().timeInMillis < 1000 * 60) {
                refreshJWT()
            }
            return if (accessToken != null && refreshToken != null && tokenExpiryTime != null) {
                JwtInfo(
                    accessToken!!, refreshToken!!,
                    (tokenExpiryTime!! - Calendar.getInstance().timeInMillis) / 1000
                )
            } else null
        }

    /**
     * Returns null when there is no refresh token. Otherwise it waits for the refresh call,
     * ignores any failure, and returns accessToken as it stands after the call.
     */
    fun refreshJWT(): String? {
        if (refreshToken != null && refreshToken!!.isNotEmpty()) {
            refreshToken?.let {
                try {
                    TvnzPlay.CONSUMER_API().refreshToken(it).blockingAwait()
                } catch (e: Exception) {
                    return@let
                }
            }

            return accessToken
        }

        return null
    }

    /**
     * A null or empty aft keeps the existing refresh token. For example, expiresInSeconds 3600
     * gives an expiry of now+3600000 ms.
     */
    fun setJWT(aat: String, aft: String?, expiresInSeconds: Long) {
        accessToken = aat
        if (aft != null && aft.isNotEmpty()) {
            refreshToken = aft
        }
        tokenExpiryTime = expiresInSeconds * 1000 + Calendar.getInstance().timeInMillis
        writeToStorage()
    }

    /**
     * Logout a user.
     * If withApiLogout is true and the app is online, make a REST call to logout before
     * cleaning up local resources and cache.
     * Otherwise only clean up local resources and cache.
     *
     * @param logoutCompleted called once the local logout has completed
     */
    fun logout(withApiLogout: Boolean, logoutCompleted: () -> Unit) {
        // Offline, or when withApiLogout is false, only the local cleanup runs. A cancelled or
        // failed token fetch also falls back to the local cleanup.
        if (withApiLogout && !CommonGlobal.application.isOffline()) {

            // Asks Firebase Installations for its auth token without forcing a refresh. The token
            // string is sent as the push token in the logout request.
            with (FirebaseInstallations.getInstance().getToken(false)) {

                addOnSuccessListener { result ->
                    sendLogoutRequest(result.token, logoutCompleted)
                }

                addOnCanceledListener {
                    completeLogout(logoutCompleted)
                }

                addOnFailureListener {
                    completeLogout(logoutCompleted)
                }

            }
        } else {
            completeLogout(logoutCompleted)
        }
    }

    /**
     * Every assignment rewrites the store, including the empty list set during logout.
     */
    var consumerProfiles: List<ConsumerProfile> = emptyList()
        set(value) {
            field = value
            writeToStorage()
        }

    val ownerConsumerProfile: ConsumerProfile?
        get() = consumerProfiles.firstOrNull { it.accountOwner }

    /**
     * Matches the id from CommonGlobal.currentProfileId(). A null id selects the account owner. If
     * nothing matches, the first profile is used, and an empty list gives null.
     */
    val currentConsumerProfile: ConsumerProfile?
        get() {
            val id = CommonGlobal.currentProfileId()

            consumerProfiles.forEach {
                if ((id == null && it.accountOwner) || it.id == id) {
                    return it
                }
            }


            return consumerProfiles.firstOrNull()
        }

    /**
     * With no current profile, adverts are allowed by default. The two checks below follow the
     * same rule.
     */
    fun allowAdverts(): Boolean {
        return currentConsumerProfile?.allowedAdverts() ?: true
    }

    fun allowAnyContent(): Boolean {
        return currentConsumerProfile?.allowedAnyContent() ?: true
    }

    fun allowSharing(): Boolean {
        return currentConsumerProfile?.allowedSharing() ?: true
    }

    /**
     * Used only as a Gson target when parsing the legacy layout in loadOldContextFromString.
     */
    inner class OldUserContextWithHttpCookies private constructor() : Serializable {
        @SerializedName("currentUser")
        val currentUser: UserProfile? = null
    }
}
