/*
 * Sends the app's analytics to Segment, with a Firebase integration, and reports gaps in that data
 * to Crashlytics. The lazily created shared instance runs syncSegmentConfig once; it derives and
 * stores a client id, fetches remote config and, on success, builds the Analytics singleton on the
 * main thread. Until that finishes, enabled stays false and the send methods return early.
 * dispatchBundle and trackEvent both copy a bundle's properties, add the common fields and apply
 * extended-tracking rewrites before sending. A session id kept in preferences is created by
 * dispatchBundle when empty and cleared by resetSessionId.
 */
package nz.co.obretor.ondemand.play.utility

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import api.CONSUMER_API
import campaign.CampaignKeys
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.google.android.gms.analytics.Tracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.segment.analytics.Analytics
import com.segment.analytics.AnalyticsContext
import com.segment.analytics.Properties
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration
import config.BuildConfig
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.MissingAnalyticsDataException
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.tv.R
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

/**
 * Bridge between the application and Segment
 */
class Segment {

    val gaSendSocialName = "ga-send-social"
    val environmentKey = "environment"
    private val nameMaxLength = 19
    private val idMaxLength = 17
    private val valueMaxLength = 16
    private val eventMaxLength = 39

    /**
     * Number of base-36 characters kept from the random part of a new session id.
     */
    private val sessionIdDigits = 8
    /**
     * Source of the random part of new session ids.
     */
    var random = Random()

    /**
     * Set from each fetched config; while null, dispatchBundle drops events and starts another
     * config sync.
     */
    private var writeKey: String? = null
    /**
     * Gate for every send; set true only in initialize, once a client is built, the remote flag is
     * on and the write key is non-empty.
     */
    private var enabled = false
    /**
     * When set, identifyUser copies the user id into its "&uid" field.
     */
    var tracker: Tracker? = null

    /**
     * Becomes true only when the Firebase integration reports ready; only the shared initializer
     * reads it, to decide whether to sync.
     */
    private var initialized = false

    /**
     * Stored under "key_ga_client_id" and sent with every event as clientID.
     */
    private var clientId: String = ""
    /**
     * Last id passed to identify, so identifyUser skips repeat calls for the same user.
     */
    private var lastUserId: String = ""

    /**
     * A Kotlin object is created on first access, so the single instance exists only once shared
     * is read.
     */
    private object SharedHolder {
        val segment: Segment
        init {
            segment = Segment()
        }
    }

    companion object {
        /**
         * The first read blocks the calling thread until the config request finishes; any
         * exception is swallowed, so the instance is returned whether or not the sync worked.
         */
        val shared: Segment by lazy {
            synchronized(Segment::class) {
                try {
                    val segment = SharedHolder.segment
                    if (!segment.initialized) {
                        segment.syncSegmentConfig(OnDemandApp.getInstance()).blockingAwait()
                    }
                } catch (e: Exception) {
                    // a failed configuration sync still hands out the shared instance
                }
            }
            SharedHolder.segment
        }

        /**
         * Local time with milliseconds and a numeric zone offset such as +1200.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")
    }

    /**
     * Overwrites these keys if the bundle already had them; callers may still replace
     * endpointDetail afterwards.
     */
    private fun addCommonProperties(context: Context, properties: Properties) {
        // Common properties for all events
        properties.put("endpointDetail", context.getString(R.string.endpoint_detail))
        properties.put("hitTimestamp", dateFormat.format(OnDemandApp.getInstance().now))
        properties.put("sessionID", OnDemandApp.getInstance().preference.segmentSessionId)
        properties.put("clientID", clientId)
    }

    /**
     * Builds a track-type bundle carrying the endpoint, login state, member id (empty when there
     * is none) and a fixed environment value.
     */
    fun buildBundle(name: String?, event: String?): SegmentAnalyticsBundle {
        val bundle = SegmentAnalyticsBundle()
        bundle.type = "segment-track"
        bundle.name = null
        bundle.event = event
        val props = HashMap<String, String>()
        props["endpoint"] = BuildConfig.endpoint()
        // Login state comes only from whether the user context holds tokens.
        props["loggedInStatus"] = if (OnDemandApp.getInstance().userContext.hasTokens()) "Logged In" else "Not Logged"
        props["memberID"] = OnDemandApp.getInstance().userContext.profile.consumerId() ?: ""
        props[environmentKey] = "firebaseProdTvCmsProd"
        bundle.properties = props
        return bundle
    }

    /**
     * Initial sync of segment configuration
     */
    fun syncSegmentConfig(context: Context): Completable {
        // A missing stored value becomes an empty string, which triggers the derivation below.
        clientId = OnDemandApp.getInstance().preference.prefs.getString("key_ga_client_id", null) ?: ""

        // The id is a name-based UUID of ANDROID_ID, so the same device yields the same id even
        // after preferences are cleared.
        if (clientId.isEmpty()) {
            try {
                val androidId = Settings.Secure.getString(
                        OnDemandApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
                val byteData = androidId.toByteArray(charset("utf-8"))
                clientId = UUID.nameUUIDFromBytes(byteData).toString()
                Logger.i("ID", "Client Id=$clientId")
                OnDemandApp.getInstance().preference.prefs.edit().putString("key_ga_client_id", clientId).apply()
            } catch (ex: UnsupportedEncodingException) {
                Logger.w("Segment", "Error obtaining GaClientId")
            }
        }

        // Errors disable sending and successes initialize; onErrorComplete means the returned
        // Completable always completes, and the client is built later, after it has completed.
        return CONSUMER_API().segmentConfigApi.segmentConfig(BuildConfig.endpoint())
                .doOnError { enabled = false }
                .doOnSuccess { config -> initialize(context, config) }
                .toCompletable()
                .onErrorComplete()
    }

    /**
     * Set up the Segment client from the fetched configuration
     */
    private fun initialize(context: Context, config: SegmentConfig) {
        // Stored before the coroutine, so dispatchBundle stops restarting the sync once any config
        // has arrived.
        writeKey = config.writeKey

        // Runs on the main dispatcher in GlobalScope, so it is not tied to any caller's lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            val analytics = if (writeKey != null) {
                // flushQueueSize(1) uploads each event as soon as it is queued instead of
                // batching.
                Analytics.Builder(context, writeKey!!)
                        .logLevel(Analytics.LogLevel.NONE)
                        .use(FirebaseIntegration.FACTORY)
                        .flushQueueSize(1)
                        .build()
            } else {
                null
            }

            if (analytics != null) {
                analytics.onIntegrationReady(FirebaseIntegration.FACTORY.key(), Analytics.Callback<Any> {
                    initialized = true
                })
                // From here Analytics.with(context) everywhere returns this client.
                Analytics.setSingletonInstance(analytics)
                // When no client is built, enabled keeps its previous value.
                enabled = config.enabled && writeKey.isNotNullOrEmpty()
            }

            if (enabled) {
                // Identifies the current user straight away so later events are attributed.
                identifyUser()
            }
        }
    }

    /**
     * Set segment last user id.
     */
    fun setLastUserId(id: String) {
        // Presetting this lets callers force or suppress the next identify, e.g. "" makes the
        // current user be identified again.
        this.lastUserId = id
    }

    /**
     * Handle the Analytics bundle and track
     */
    fun trackBundles(context: Context, bundles: List<AnalyticsBundle>?) {

        if (bundles == null || bundles.isEmpty()) {
            Logger.e("Analytics Bundle list is null or empty.")
            return
        }

        // Only the bundle chosen by findDefaultBundle is sent; the rest are ignored.
        dispatchBundle(context, SegmentAnalyticsBundle.findDefaultBundle(bundles))
    }

    /**
     * Track a bundle
     */
    fun dispatchBundle(context: Context?, bundle: SegmentAnalyticsBundle?) {

        // Events in this state are dropped, not queued; a missing key with a context starts a
        // background config sync so later events can go out.
        if (!enabled || writeKey === null || context === null) {
            if (writeKey === null && context !== null) {
                syncSegmentConfig(context).subscribeOn(Schedulers.io()).subscribe()
            }
            return
        }

        if (bundle === null) {
            Logger.e("Analytics Bundle empty!")
            return
        }

        // Worked example: base is 10^8; if random adds 0, value 100000000 is "1njchs" in base 36,
        // and substring(1, 5) keeps "njch". A typical random long gives more than 8 characters, so
        // substring(1, 9) keeps 8, dropping the first character or the minus sign. The id is
        // "<epoch millis>.<chars>".
        if (OnDemandApp.getInstance().preference.segmentSessionId.isEmpty()) {
            // Creation of new sessionId
            val base: Long = Math.pow(10.0, sessionIdDigits.toDouble()).toLong()
            val value = base + random.nextLong()
            val shortenedValue = value.toString(36)
            val sessionIdValue = String.format(Locale.getDefault(), "%d.%s", Date().time,
                    shortenedValue.substring(1, if (shortenedValue.length > sessionIdDigits) sessionIdDigits + 1 else shortenedValue.length - 1))
            // Written under KEY_SEGMENT_SESSIONID, the key resetSessionId blanks so the next
            // dispatch makes a new id.
            OnDemandApp.getInstance().preference.prefs.edit().putString("KEY_SEGMENT_SESSIONID", sessionIdValue).apply()
        }

        val properties = Properties()
        // Copies into a new map, so the edits below never change bundle.properties; a null map
        // adds nothing.
        properties.putAll(bundle.properties ?: emptyMap())

        addCommonProperties(context, properties)

        // For featured hero tiles, string position "1" becomes module "heroTile"; other positions
        // shift, e.g. item "3" and module "2" become item "2" and module "3". Non-numeric values
        // are left as they are.
        if (BuildConfig.extendedTracking) {
            if (properties["slotName"] == "hero") {
                val propertyModuleName = properties["moduleName"]
                val moduleName = propertyModuleName as? String
                if (moduleName?.contains("featured", true) == true) {
                    val propertyItemPosition = properties["itemPosition"]
                    if (propertyItemPosition != null) {
                        if (propertyItemPosition == "1") {
                            properties["moduleName"] = "heroTile"
                        } else {
                            val itemPosition = propertyItemPosition.toString().toIntOrNull()
                            if (itemPosition != null) {
                                properties["itemPosition"] = "${itemPosition - 1}"
                            }

                            val propertyModulePosition = properties["modulePosition"]
                            if (propertyModulePosition != null) {
                                val modulePosition = propertyModulePosition.toString().toIntOrNull()
                                if (modulePosition != null) {
                                    properties["modulePosition"] = "${modulePosition + 1}"
                                }
                            }
                        }
                    }
                }
            }

            // Replaces the resource-based endpointDetail with the device maker and model.
            properties["endpointDetail"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        }

        // Page and screen types become screen calls, track becomes a track call; any other type is
        // only logged.
        when (bundle.type) {
            "segment-page",
            "segment-screen" -> {

                // the context passed to this function must be an activity
                if (context is Activity) {
                    // A context that is not an Activity sends nothing for page or screen types.
                    val intent = context.intent

                    if (intent !== null) {
                        val extras = intent.extras

                        // to make this one-time only
                        if (extras !== null && intent.hasExtra("deep_link")) {
                            // deeplink will be split to campaign values
                            val deepLink = extras.get("deep_link") as String
                            val keysMap = CampaignKeys.keys
                            // Applied even when the deep link is empty, in which case the campaign
                            // has no values.
                            val campaign = AnalyticsContext.Campaign()

                            if (!deepLink.isEmpty()) {
                                // Parsing campaign values here...
                                val parts = deepLink.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }
                                if (parts.size == 2) {
                                    for (parameter in parts[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }) {
                                        val keyValue = parameter.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                                        if (keyValue.size == 2) {
                                            if (CampaignKeys.keys.containsKey(keyValue[0])) {
                                                campaign.put(CampaignKeys.keys[keyValue[0]],
                                                        keyValue[1].replace("\\+".toRegex(), " "))
                                            }
                                        }
                                    }
                                }
                            }

                            // Attaches the campaign to the shared analytics context, so later
                            // calls carry it too.
                            Analytics.with(context).analyticsContext.putCampaign(campaign)

                            // make sure it's one-time only
                            intent.removeExtra("deep_link")
                        }
                    }

                    // screenName property wins over bundle.name; with neither, nothing is sent,
                    // though the deep link has already been consumed.
                    val screenName = properties["screenName"] as? String ?: bundle.name ?: return
                    Logger.i(
                            "Track screen type=" +
                                    bundle.type +
                                    ", name=" +
                                    screenName +
                                    ", properties=" +
                                    properties
                    )
                    Analytics.with(context).screen(screenName, properties)
                }
            }
            "segment-track" -> {
                Logger.i("Track event=" + bundle.event + ", properties=" + properties)
                // Track calls use bundle.event as the event name.
                Analytics.with(context).track(bundle.event, properties)
            }
            else ->
                Logger.e("Unknown bundle type=" + bundle.type)
        }
    }

    /**
     * Identify logged in user
     */
    fun identifyUser() {
        // Does nothing until initialize has enabled sending.
        if (!enabled) {
            return
        }

        val context = OnDemandApp.getInstance().baseContext
        val profile = OnDemandApp.getInstance().userContext.profile
        // Anonymous profiles are never identified.
        if (!profile.anonymous) {

            try {
                val userId = profile.consumerId()
                // Blank ids and the id already identified are skipped.
                if (userId !== null && !userId.isBlank() && lastUserId != userId) {
                    lastUserId = userId
                    Analytics.with(context).identify(userId)
                    tracker?.set("&uid", userId)
                }
            } catch (exception: RuntimeException) {
                exception.printStackTrace()
            }

        }
    }

    fun resetSessionId() {
        // Blanks the id so the next dispatchBundle generates a new one; trackEvent never creates
        // one.
        OnDemandApp.getInstance().preference.prefs.edit().putString("KEY_SEGMENT_SESSIONID", "").apply()
    }

    private fun reportMissingProperty(propertyName: String, eventName: String) {
        // Recorded as a non-fatal exception; it does not stop the event from being tracked.
        FirebaseCrashlytics.getInstance().recordException(
            MissingAnalyticsDataException("Property $propertyName is missing for event $eventName")
        )
    }

    /**
     * Sends one player event from the bundle matching eventType, adding playback fields, then
     * checks that play and completed events carry the required fields.
     */
    fun trackEvent(
        eventType: String,
        videoStreamType: String,
        isResume: Boolean?,
        duration: Int,
        bundles: List<AnalyticsBundle>?,
        isSmartWatch: Boolean,
        cta: String? = null
    ) {
        if (!enabled) {
            Logger.e("enabled=" + enabled + ", bundles=" + bundles)
            return
        }

        val crashlytics = FirebaseCrashlytics.getInstance()
        val context = OnDemandApp.getInstance().baseContext

        // Only play and completed events report a missing bundle list or event to Crashlytics.
        if (bundles === null || bundles.isEmpty()) {
            if (eventType == "play" || eventType == "completed") {
                crashlytics.recordException(MissingAnalyticsDataException("Analytics Bundle list is null or empty."))
            }

            Logger.e("Analytics Bundle list is null or empty.")

            return
        }

        val bundle = SegmentAnalyticsBundle.findEventBundle(eventType, bundles)

        if (bundle === null) {
            if (eventType == "play" || eventType == "completed") {
                crashlytics.recordException(MissingAnalyticsDataException("Analytics event $eventType is not found in the analytics bundle"))
            }
            return
        }

        val properties = Properties()

        properties.putAll(bundle.properties ?: emptyMap())

        addCommonProperties(context, properties)

        if (BuildConfig.extendedTracking) {
            properties["endpointDetail"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        }

        // Caption toggles default their category to "caption" when the bundle has none.
        if (eventType == "on" || eventType == "off") {
            if (properties["category"] == null) {
                properties["category"] = "caption"
            }
        }

        // Resume goes out as a string, and only for play events where it is known.
        if (eventType == "play" && isResume != null) {
            properties["Resume"] = if (isResume) "true" else "false"
        }

        // Decided after the caption default and before any later edits, so it reflects the
        // bundle's own category.
        val isSimulcast = properties["category"] == "simulcast"

        // Simulcast sends the duration as simulcastDuration and keeps the bundle's stream type;
        // other categories always overwrite videoStreamType and send Duration.
        if (properties["category"] == "simulcast") {
            properties["simulcastDuration"] = duration

            if (properties["videoStreamType"] == null) {
                properties["videoStreamType"] = videoStreamType
            }
        } else {
            properties.put("videoStreamType", videoStreamType)
            properties.put("Duration", duration)
        }

        properties.put("cast", "false")
        properties.put("smartWatch", isSmartWatch.toString())
        if (cta.isNotNullOrBlank()) {
            properties["cta"] = cta
        }

        Logger.i("Tracking event=$eventType, duration=$duration, properties=$properties")

        // Sent before the checks below, so an event missing fields is still delivered.
        Analytics.with(context).track(eventType, properties)

        // Checks run in order and stop at the first gap, so each event reports at most one missing
        // field. A field counts as missing when absent, null or blank, since a null result of
        // isBlank is not false.
        if (eventType == "play" || eventType == "completed") {
            if (properties["memberID"]?.toString()?.isBlank() != false) {
                reportMissingProperty("memberID", eventType)
                return
            }

            if (properties["endpoint"]?.toString()?.isBlank() != false) {
                reportMissingProperty("endpoint", eventType)
                return
            }

            if (properties["endpointDetail"]?.toString()?.isBlank() != false) {
                reportMissingProperty("endpointDetail", eventType)
                return
            }

            if (properties["videoStreamType"]?.toString()?.isBlank() != false) {
                reportMissingProperty("videoStreamType", eventType)
                return
            }

            if (properties[environmentKey]?.toString()?.isBlank() != false) {
                reportMissingProperty(environmentKey, eventType)
                return
            }

            if (properties["sessionID"]?.toString()?.isBlank() != false) {
                reportMissingProperty("sessionID", eventType)
                return
            }

            // Simulcast events need no showID.
            if (!isSimulcast && properties["showID"]?.toString()?.isBlank() != false) {
                reportMissingProperty("showID", eventType)
                return
            }

            // videoID is required only for non-simulcast VOD streams.
            if (!isSimulcast && properties["videoID"]?.toString()?.isBlank() != false && properties["videoStreamType"]?.toString() == "VOD") {
                reportMissingProperty("videoID", eventType)
                return
            }

            // Either category or eventCategory is enough.
            if (properties["category"]?.toString()?.isBlank() != false && properties["eventCategory"]?.toString()?.isBlank() != false) {
                reportMissingProperty("category", eventType)
                return
            }

            if (BuildConfig.extendedTracking) {
                if (properties["sourceLocation"]?.toString()?.isBlank() != false) {
                    reportMissingProperty("sourceLocation", eventType)
                    return
                }
            }

            // Only simulcast play events must name the simulcast.
            if (isSimulcast && eventType == "play") {
                if (properties["simulcastName"]?.toString()?.isBlank() != false) {
                    reportMissingProperty("simulcastName", eventType)
                    return
                }
            }
        }
    }
}
