/*
 * Configures the shared Firebase Remote Config instance when the class is constructed and reports
 * the outcome through a replaying subject. Setup first sets a ten-minute minimum fetch interval
 * and then applies bundled XML defaults. Success pushes true and failure pushes false, each
 * followed by completion, so a subscriber to appliedConfig that arrives later still receives that
 * single value. onConfigChanged maps that value to a flag, while the getters read current values
 * directly and listenForChanges starts a fetch-and-activate whose result is not observed.
 */
package nz.co.obretor.ondemand.util

import android.annotation.SuppressLint
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Observable
import io.reactivex.internal.operators.completable.CompletableAndThenCompletable
import io.reactivex.internal.operators.completable.CompletableCreate
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import nz.co.obretor.ondemand.tv.R
import io.reactivex.subjects.ReplaySubject

class FirebaseConfigUtility {

    /**
     * A ReplaySubject replays every item and its completion to late subscribers, so callers that
     * subscribe after setup has finished still get the outcome.
     */
    val updateSubject = ReplaySubject.create<Any>()

    /**
     * Emits once the settings and defaults are in place (true) or failed (false).
     */
    val appliedConfig: Observable<Any> get() = updateSubject

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * The Disposable is discarded, and the chain runs once during construction.
     * CompletableAndThenCompletable subscribes to the defaults step only after the settings step
     * completes. An error in either step skips the rest and reaches the error handler.
     */
    @SuppressLint("CheckResult")
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        CompletableAndThenCompletable(
            CompletableCreate(
                TaskCallbackAdapter(
                    setConfigSettingsAsync(
                        FirebaseRemoteConfigSettings
                            .Builder()
                            .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(10))
                            .build()
                    )
                )
            ),
            // Apply the bundled defaults once the settings are in place
            CompletableCreate(TaskCallbackAdapter(setDefaultsAsync(R.xml.remote_config_defaults)))
        ).subscribe(
            { isRemoteConfigUpdated() },
            { updateSubject.apply {
                onNext(false)
                onComplete()
            }}
        )
    }

    private fun isRemoteConfigUpdated() {
        updateSubject.apply {
            onNext(true)
            onComplete()
        }
    }

    /**
     * A blank remote value, whether empty or whitespace only, falls back to default. For example,
     * a remote value of "  " returns default.
     */
    fun getStringOrDefault(key: String, default: String) = remoteConfig
        .getString(key).takeUnless { it.isBlank() }
        ?: default

    /**
     * Whether the alternate splash video is switched on, read once the config is applied.
     */
    fun onConfigChanged(): Observable<Boolean> = appliedConfig.map { remoteConfig.getBoolean("isAltSplashEnabledATV") }

    /**
     * Fetches and activates the remote values again.
     */
    fun listenForChanges() {
        remoteConfig.fetchAndActivate()
    }

    /**
     * Any exception while reading the flag yields false, so content is treated as not geo-locked.
     */
    fun isContentGeoLocked(): Boolean {
        return try {
            remoteConfig.getBoolean("isContentGeoLockedATV")
        }
        catch (ignored: Exception) {
            false
        }
    }

    companion object
}
