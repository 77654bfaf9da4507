/*
 * Sends analytics events and screen views to Segment, adding session, client and timestamp fields
 * to each, and reports required fields that are missing to Crashlytics. The client is set up
 * lazily: accessing shared, or dispatching while no write key is set, runs initialize. initialize
 * fetches a remote config, builds the Analytics client on the main thread, registers it as the
 * Segment singleton and turns on the enabled flag. dispatchBundle and trackEvent both merge a
 * bundle's properties with addCommonProperties and send nothing until enabled is true.
 * identifyUser links the signed-in consumer id to the client and runs again when the Firebase
 * integration reports ready.
 */
package nz.co.obretor.ondemand.common.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.content.pm.PackageManager

import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.segment.analytics.Analytics
import com.segment.analytics.AnalyticsContext
import com.segment.analytics.Properties
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration

import io.reactivex.Completable

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nz.co.obretor.ondemand.common.AppConfig
import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.exception.MissingAnalyticsDataException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.common.service.ServiceLocator

import helpers.CampaignParams
import helpers.LogStream
import helpers.PackageInfoHelper

import java.io.UnsupportedEncodingException

/**
 * One instance lives in SharedHolder and is reached through shared; its fields are plain vars with
 * no locking and are written from the network callback, from a main-thread coroutine and from
 * callers.
 */
class Segment {

    /**
     * Used only to build the random part of the session id in dispatchBundle.
     */
    private val random = Random()
    /**
     * Set as soon as a write key is accepted, before the client exists, so a second config result
     * cannot build a second client.
     */
    private var initialized: Boolean = false
    /**
     * Gates identifyUser, dispatchBundle and trackEvent; it becomes true only inside the
     * main-thread coroutine after setSingletonInstance.
     */
    private var enabled: Boolean = false
    /**
     * Last consumer id sent to identify; an empty value forces the next identifyUser call to send
     * again.
     */
    private var userId: String = ""
    /**
     * Stays null until a config with enabled true and a write key arrives, and is never cleared,
     * so the config is applied at most once.
     */
    private var writeKey: String? = null
    private var gaTracker: Tracker? = null
    /**
     * Persisted under key_ga_client_id so that later launches reuse the same value.
     */
    private var gaClientId: String = ""

    /**
     * Holds the single instance; nested object initialization in Kotlin is lazy and runs once, so
     * shared and SharedHolder.instance refer to the same object.
     */
    private object SharedHolder {
        val instance = Segment()
    }

    // Loads the Segment configuration and sets up the Analytics client
    fun initialize(context: Context): Completable {

        FirebaseAnalytics.getInstance(AppConfig.instance().getAppContext())
            .appInstanceId
            .addOnSuccessListener { appInstanceId ->
                if (appInstanceId.isNotNullOrBlank()) {
                    // App instance id is currently unused
                }
            }

        FirebaseAnalytics.getInstance(AppConfig.instance().getAppContext())
            .sessionId
            .addOnSuccessListener { sessionId ->
                sessionId?.let {
                    if (it != 0L) {
                        // Session id is currently unused
                    }
                }
            }

        // A stored id wins, and the value is only derived from the device when the preference is
        // absent.
        gaClientId = AppConfig.preference().sharedPreferences.getString("key_ga_client_id", null) ?: ""

        if (gaClientId.isEmpty()) {

            try {

                val androidId = Settings.Secure.getString(
                    AppConfig.instance().getAppContext().contentResolver,
                    Settings.Secure.ANDROID_ID
                )

                // nameUUIDFromBytes makes a name-based (MD5, version 3) UUID, so the same
                // ANDROID_ID always yields the same client id.
                gaClientId =
                    UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf-8"))).toString()
                Logger.i("ID", "Client Id=$gaClientId")

                AppConfig.preference().sharedPreferences.edit().putString("key_ga_client_id", gaClientId)
                    .apply()

            } catch (ignored: UnsupportedEncodingException) {
                Logger.w("Segment", "Error obtaining GaClientId")
            }

        }

        // Errors turn the flag off, are logged, and are then swallowed by onErrorComplete, so
        // subscribers and shared's blockingAwait never see a failure.
        return ServiceLocator.segmentService().api.getSegmentConfig(AppConfig.endpoint())
            .doOnError { error ->
                Logger.e(error, error.message ?: "")
                enabled = false
            }
            .map { segmentConfig: SegmentConfig? ->
                if (segmentConfig == null) {
                    return@map
                }
                // A null write key, a disabled config, or an earlier accepted key all leave the
                // map step as a no-op.
                if (writeKey == null && segmentConfig.enabled && segmentConfig.segmentWriteKey != null) {
                    writeKey = segmentConfig.segmentWriteKey
                    if (initialized) {
                        Logger.e("Segment is already initialized")
                        return@map
                    }
                    // Marked before the coroutine runs, so a repeated config result hits the guard
                    // even while the client is still being built.
                    writeKey?.let { initialized = true }
                    // The rest runs later on the main thread; until it sets enabled,
                    // dispatchBundle takes its else branch, which does nothing now that writeKey
                    // is set, so those events are not sent.
                    GlobalScope.launch(Dispatchers.Main) {
                        var analytics: Analytics? = null
                        writeKey?.let {
                            // flushQueueSize(1) makes the client upload as soon as one event is
                            // queued, rather than batching.
                            analytics = Analytics.Builder(context, it)
                                .logLevel(Analytics.LogLevel.DEBUG)
                                .use(FirebaseIntegration.FACTORY)
                                .flushQueueSize(1)
                                .build()
                        }
                        // Clearing userId in the ready callback makes identifyUser resend the
                        // current id once the Firebase integration can receive it.
                        analytics?.let { it ->
                            it.onIntegrationReady(FirebaseIntegration.FACTORY.key(), Analytics.Callback<Any> {
                                userId = ""
                                identifyUser()
                            })
                            // After this, Analytics.with(context) elsewhere in the class returns
                            // this client.
                            Analytics.setSingletonInstance(it)
                            enabled =
                                segmentConfig.enabled && writeKey.isNotNullOrEmpty()
                        }
                        // Identifies right away if the user is already signed in; the ready
                        // callback may identify again later.
                        if (enabled) {
                            identifyUser()
                        }
                    }
                }
            }
            .ignoreElement()
            .onErrorComplete()
    }

    /**
     * Fills fields that every outgoing event carries; called after the bundle's own properties are
     * copied in, so these values overwrite any with the same keys.
     */
    fun addCommonProperties(context: Context, properties: Properties) {
        properties.put("endpointDetail", context.getString(R.string.endpoint_detail))
        // The pattern gives millisecond precision and a numeric zone offset.
        properties.put("hitTimestamp", dateFormat.format(AppConfig.instance().getDateNow()))
        // dispatchBundle creates this id when it is first missing; until that has happened the
        // value is empty, and trackEvent then reports sessionID as missing for play and completed.
        val segmentSessionID = AppConfig.preference().sharedPreferences.getString("KEY_SEGMENT_SESSIONID", "")
        properties.put("sessionID", segmentSessionID ?: "")
        properties.put("clientID", gaClientId)
    }

    /**
     * Picks one bundle through SegmentAnalyticsBundle.findDefaultBundle and sends it through
     * dispatchBundle, so the same enabled and context checks apply.
     */
    fun trackDefault(context: Context?, bundles: List<AnalyticsBundle>?) {
        if (bundles != null && bundles.isNotEmpty()) {
            dispatchBundle(context, SegmentAnalyticsBundle.findDefaultBundle(bundles))
        } else {
            Logger.e("Analytics Bundle list is null or empty.")
        }
    }

    /**
     * Sends identify only for a signed-in user whose non-blank consumer id differs from the one
     * last sent, so repeated calls cost nothing.
     */
    fun identifyUser() {
        if (!enabled) {
            return
        }
        val context = AppConfig.instance().getAppContext()
        val userContext = AppConfig.instance().getUserContext()
        if (userContext.currentUser().anonymous) {
            return
        }
        try {
            val consumerId = userContext.currentUser().consumerId()
            if (consumerId != null && !consumerId.isBlank() && userId != consumerId) {
                userId = consumerId
                Analytics.with(context).identify(consumerId)
                // identify the user for the Google Analytics tracker
                gaTracker?.set("&uid", consumerId)

            }
        } catch (ex: RuntimeException) {
            // A RuntimeException from the user context is printed and dropped, leaving userId
            // unchanged, so the next call tries again.
            ex.printStackTrace()
        }
    }

    /**
     * Merges the bundle with common fields, applies debug-only slot rewrites and $screenName
     * substitution, then sends a track or screen call according to bundle.type.
     */
    fun dispatchBundle(context: Context?, bundle: SegmentAnalyticsBundle?) {

        // When disabled, or with no context, the bundle is dropped; the else branch only starts
        // initialization while no write key exists yet.
        if (enabled && writeKey != null && context != null) {

            if (bundle == null) {
                LogStream.events.onNext("\ne::" + LogStream.tag(this) + " - Analytics Bundle empty!")
                LogStream.tag(this)
                return
            }

            // Generate id for user session
            if ((AppConfig.preference().sharedPreferences.getString("KEY_SEGMENT_SESSIONID", "") ?: "").isEmpty()) {
                // The sum wraps if nextLong is near the maximum, so sequenceRandom may be
                // negative; a minus sign becomes the first character, which the substring below
                // skips.
                val sequenceRandom = random.nextLong() + 10.0.pow(8.0).toLong()

                val alphabet = sequenceRandom.toString(36)
                // The id is epoch milliseconds, a dot, and up to 8 base-36 characters starting at
                // index 1. For example, an alphabet of "a1b2c3d4e5f" gives "1b2c3d4e"; a
                // 6-character alphabet keeps indices 1 to 4 only.
                val generateSessionID = String.format(Locale.ROOT, "%d.%s",
                    Date().time,
                    alphabet.substring(1, if(alphabet.length > 8)9 else alphabet.length-1)
                )
                AppConfig.preference().sharedPreferences.edit().putString("KEY_SEGMENT_SESSIONID", generateSessionID).apply()
            }

            val properties = Properties()
            // A null properties map is treated as empty, so only the common fields are sent.
            properties.putAll(bundle.properties ?: emptyMap())

            addCommonProperties(context, properties)

            // check slot name
            if (AppConfig.isDebug) {
                val moduleName: String = properties["moduleName"] as? String ?: ""
                val isFeatured =
                    moduleName.equals("featured", ignoreCase = true) || moduleName.equals(
                        "top",
                        ignoreCase = true
                    ) || properties["modulePosition"]?.toString() == "1"
                // The item-position match compares with the string "1", so only a string value
                // takes the heroTile branch; other values go through toIntOrNull.
                if (properties["slotName"] == "hero" && isFeatured) {
                    when (properties["itemPosition"]) {
                        "1" -> properties["moduleName"] = "heroTile"
                        null -> {
                        }
                        else -> {
                            // Example: with slotName "hero", moduleName "featured", itemPosition
                            // "3" and modulePosition "1", the event goes out with itemPosition "2"
                            // and modulePosition "2".
                            val itemPosition = properties["itemPosition"]
                            itemPosition.toString().toIntOrNull()?.let { i ->
                                properties["itemPosition"] = (i - 1).toString()
                            }
                            properties["modulePosition"]?.toString()?.toIntOrNull()?.let {

                                properties["modulePosition"] = (it + 1).toString()
                            }
                        }
                    }
                }
                // In debug builds the resource-based endpointDetail from addCommonProperties is
                // replaced by the manufacturer-model string.
                properties["endpointDetail"] = getDeviceName(context)
            }

            // Replace $screenName placeholders with the source location
            val sourceLocation: Any? = properties["sourceLocation"]
            // A sourceLocation that is itself the placeholder is skipped, since substituting it
            // would change nothing.
            if (sourceLocation != null && sourceLocation != "\$screenName") {
                for ((key, value) in properties) {
                    // The whole value is replaced, not just the token: with sourceLocation "home",
                    // a value "$screenName rail" becomes "home".
                    if (value.toString().contains("\$screenName")) {
                        properties[key] = sourceLocation
                    }
                }
            }

            // Any type other than the three handled strings is only logged, and nothing is sent.
            when (bundle.type) {
                "segment-track" -> {
                    var msg = "SEGMENT Track event=" + bundle.event +
                        ", properties=" + properties
                    LogStream.events.onNext("\ni::" + LogStream.tag(this) + " - " + msg)
                    LogStream.tag(this)
                    Analytics.with(context).track(bundle.event, properties)
                }
                "segment-page", "segment-screen" -> {
                    // Page and screen bundles need an Activity context; any other context throws
                    // instead of sending.
                    val activity = (context as? Activity)
                        ?: throw IllegalArgumentException("Screen tracking must use Activity context")
                    // Reads the deep link from the launching intent; an empty or absent extra
                    // means no campaign is attached.
                    val dumpCampaignParams = activity.intent?.getStringExtra("deep_link")
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { deepLink ->
                            AnalyticsContext.Campaign().apply {
                                // Parses only links with exactly one "?", and keeps name=value
                                // pairs whose name is in CampaignParams.keyMap; "+" becomes a
                                // space, so "a+b" is stored as "a b".
                                deepLink.split("?").takeIf { it.size == 2 }
                                    ?.last()
                                    ?.split("&")
                                    ?.map { it.split("=") }
                                    ?.filter { it.size == 2 && CampaignParams.keyMap.containsKey(it[0]) }
                                    ?.forEach { put(CampaignParams.keyMap[it[0]], it[1].replace("\\+".toRegex(), " ")) }
                            }
                        }
                    dumpCampaignParams?.let {
                        Analytics.with(context).analyticsContext.putCampaign(it)
                    }
                    // Removing the extra means the same campaign is attached only once for this
                    // intent.
                    activity.intent?.removeExtra("deep_link")

                    when (bundle.type) {
                        "segment-page" -> {
                            // A screenName property wins over bundle.name; with neither present
                            // the method returns and nothing is sent.
                            val name = (properties["screenName"] as? String) ?: bundle.name ?: return
                            var msg = "SEGMENT Track screen type=" + bundle.type +
                                ", name=" + name +
                                ", properties=" + properties
                            LogStream.events.onNext("\ni::" + LogStream.tag(this) + " - " + msg)
                            LogStream.tag(this)
                            Analytics.with(context).screen(name, properties)
                        }
                        else -> {
                            val name = (properties["screenName"] as? String) ?: bundle.name ?: return
                            var msg = "SEGMENT Track screen type=" + bundle.type +
                                ", name=" + name +
                                ", properties=" + properties
                            LogStream.events.onNext("\ni::" + LogStream.tag(this) + " - " + msg)
                            LogStream.tag(this)
                            Analytics.with(context).screen(name, properties)
                        }
                    }
                }
                else -> {
                    LogStream.events.onNext("\ne::" + LogStream.tag(this) + " - " + "SEGMENT Unknown bundle type=" + bundle.type)
                    LogStream.tag(this)
                }
            }

        } else {
            // With a write key already set, a disabled state or null context just drops the
            // bundle.
            if (writeKey == null && context != null) {
                initialize(context).subscribe()
            }
        }
    }

    companion object {
        /**
         * Produces values such as a date, "T", time with milliseconds, and then an offset like
         * +1200.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ")

        /**
         * The first access runs initialize on the app context and blocks the calling thread until
         * the config request finishes; failures are ignored, so later access returns the same
         * instance whether or not Segment was enabled.
         */
        val shared: Segment by lazy {
            synchronized(Segment::class) {
                try {
                    val segment = SharedHolder.instance
                    // Skipped when initialize has already accepted a write key.
                    if (!segment.initialized) {
                        segment.initialize(AppConfig.instance().getAppContext())
                            .blockingAwait()
                    }
                } catch (ex: Exception) {
                    // Initialization errors are ignored
                }
            }
            SharedHolder.instance
        }

        /**
         * Builds the properties for a playback event from the matching bundle, sends it, then for
         * play and completed checks the required fields and records a Crashlytics non-fatal for
         * the first one missing.
         */
        fun trackEvent(
            segment: Segment,
            eventType: String,
            videoStreamType: String,
            resume: Boolean?,
            duration: Int,
            bundles: List<AnalyticsBundle>?
        ) {
            // A disabled instance only logs; nothing is sent and nothing is reported.
            if (!segment.enabled) {
                Logger.e("enabled=" + segment.enabled + ", bundles=" + bundles)
            } else {
                val crashlytics = FirebaseCrashlytics.getInstance()
                val context = AppConfig.instance().getAppContext()
                // A missing bundle list or missing event bundle is reported only for play and
                // completed, and every other event type just returns.
                if (bundles == null || bundles.isEmpty()) {
                    if (eventType == "play" || eventType == "completed") {
                        crashlytics.recordException(MissingAnalyticsDataException("Analytics Bundle list is null or empty."))
                    }
                    Logger.e("Analytics Bundle list is null or empty.")
                    return
                }
                // Chooses the bundle for this eventType through
                // SegmentAnalyticsBundle.findEventBundle.
                val bundle: SegmentAnalyticsBundle? = SegmentAnalyticsBundle.findEventBundle(eventType, bundles)
                if (bundle == null) {
                    if (eventType == "play" || eventType == "completed") {
                        crashlytics.recordException(
                            MissingAnalyticsDataException(
                                "Analytics event " + eventType + " is not found in the analytics bundle"
                            )
                        )
                    }
                    return
                }
                val properties = Properties()
                properties.putAll(bundle.properties ?: emptyMap())
                segment.addCommonProperties(context, properties)
                if (AppConfig.isDebug)
                    properties["endpointDetail"] = getDeviceName(context)
                // Caption on and off events without a category are filed under "caption".
                if ((eventType == "on" || eventType == "off") && properties["category"] == null) {
                    properties["category"] = "caption"
                }

                if (eventType == "play" && resume != null) {
                    properties["Resume"] = if (resume) "true" else "false"
                }

                // A simulcast keeps any videoStreamType it already has and gets simulcastDuration,
                // while every other category has videoStreamType and Duration overwritten.
                val isSimulcast = properties["category"] == "simulcast"

                if(properties["category"] == "simulcast") {
                    properties["simulcastDuration"] = duration

                    if (properties["videoStreamType"] == null) {
                        properties["videoStreamType"] = videoStreamType
                    }
                }
                else {
                    properties["videoStreamType"] = videoStreamType
                    properties["Duration"] = duration
                }
                // Both flags are always sent as the string "false".
                properties["cast"] = "false"
                properties["smartWatch"] = false.toString()

                val cta: String? = null
                if(cta.isNotNullOrBlank()){
                    properties["cta"] = cta
                }

                Logger.i("Tracking event=" + eventType + ", duration=" + duration + ", properties=" + properties)
                // The event is sent before validation, so missing fields are reported but never
                // stop the send.
                Analytics.with(context).track(eventType, properties)
                // Fields are checked in a fixed order and at most one is reported per call:
                // memberID, endpoint, endpointDetail, videoStreamType, environment, sessionID,
                // then the content-specific ones below.
                if (eventType == "play" || eventType == "completed") {
                    val memberId = properties["memberID"]
                    val memberIdString = memberId?.toString()
                    if (memberIdString == null || memberIdString.isBlank()) {
                        reportMissingProperty("memberID", eventType)
                    } else {
                        val endpoint = properties["endpoint"]
                        val endpointString = endpoint?.toString()
                        if (endpointString == null || endpointString.isBlank()) {
                            reportMissingProperty("endpoint", eventType)
                        } else {
                            val endpointDetail = properties["endpointDetail"]
                            val endpointDetailString = endpointDetail?.toString()
                            if (endpointDetailString == null || endpointDetailString.isBlank()) {
                                reportMissingProperty("endpointDetail", eventType)
                            } else {
                                val videoStreamType = properties["videoStreamType"]
                                val videoStreamTypeString = videoStreamType?.toString()
                                if (videoStreamTypeString == null || videoStreamTypeString.isBlank()) {
                                    reportMissingProperty("videoStreamType", eventType)
                                } else {
                                    val environment = properties["environment"]
                                    val environmentString = environment?.toString()
                                    if (environmentString == null || environmentString.isBlank()) {
                                        reportMissingProperty("environment", eventType)
                                    } else {
                                        val sessionID = properties["sessionID"]
                                        val sessionIDString = sessionID?.toString()
                                        if (sessionIDString == null || sessionIDString.isBlank()) {
                                            reportMissingProperty("sessionID", eventType)
                                        } else {
                                            // showID is required only for non-simulcast content.
                                            if (!isSimulcast) {
                                                val showID = properties["showID"]
                                                val showIDString = showID?.toString()
                                                if (showIDString == null || showIDString.isBlank()) {
                                                    reportMissingProperty("showID", eventType)
                                                    return
                                                }
                                            }
                                            if (!isSimulcast) {
                                                val videoID = properties["videoID"]
                                                val videoIDString = videoID?.toString()
                                                if (videoIDString == null || videoIDString.isBlank()) {
                                                    // A missing videoID is reported only when the stream
                                                    // type is exactly "VOD"; any other stream type
                                                    // passes without one.
                                                    val videoStreamTypeStringFailbacketitem = properties["videoStreamType"]
                                                    if (videoStreamTypeStringFailbacketitem?.toString() == "VOD") {
                                                        reportMissingProperty("videoID", eventType)
                                                        return
                                                    }
                                                }
                                            }
                                            // category may also be sent as eventCategory
                                            val categoryMetadata =
                                                properties["category"]?.toString()
                                            // Either category or eventCategory satisfies this
                                            // check.
                                            if (categoryMetadata.isNullOrBlank()) {
                                                val eventCategoryMetadata =
                                                    properties["eventCategory"]?.toString()
                                                if (eventCategoryMetadata.isNullOrBlank()) {
                                                    reportMissingProperty("category", eventType)
                                                    return
                                                }
                                            }

                                            if (AppConfig.isDebug) {
                                                if(!isSimulcast) {
                                                    val sourceLocation = properties["sourceLocation"]
                                                    val sourceLocationString = sourceLocation?.toString()
                                                    if (sourceLocationString == null || sourceLocationString.isBlank()) {
                                                        reportMissingProperty(
                                                            "sourceLocation",
                                                            eventType
                                                        )
                                                        return
                                                    }
                                                }
                                            }
                                            // simulcastName is checked only on play, never on
                                            // completed.
                                            if (isSimulcast && eventType == "play") {
                                                val simulcastNameString = properties["simulcastName"]?.toString()
                                                if (simulcastNameString == null || simulcastNameString.isBlank()) {
                                                    reportMissingProperty(
                                                        "simulcastName",
                                                        eventType
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Creates a track bundle carrying endpoint, loggedInStatus, memberID and environment,
         * which are among the fields trackEvent checks.
         */
        fun createTrackBundle(eventName: String): SegmentAnalyticsBundle {
            val bundle = SegmentAnalyticsBundle()
            bundle.type = "segment-track"
            bundle.name = null
            bundle.event = eventName
            val metadataMap = hashMapOf<String, String?>()
            metadataMap.put("endpoint", AppConfig.endpoint())
            metadataMap.put("loggedInStatus", if (AppConfig.instance().getUserContext().isLoggedIn()) "Logged In" else "Not Logged")
            // The consumer profile's ppid is preferred, then the current consumer id, and
            // otherwise the empty string.
            metadataMap.put(
                "memberID",
                AppConfig.instance().getUserContext().consumerProfile()?.ppid ?: AppConfig.instance().getUserContext().currentUser().consumerId() ?: ""
            )
            // Fixed at "prod" whatever the build type.
            metadataMap.put("environment", "prod")
            bundle.properties = metadataMap
            return bundle

        }

        /**
         * Returns MANUFACTURER-MODEL, for example "Maker-Box", and appends "-isGoogleTV" only when
         * the KEY_IS_GOOGLE_TV preference is set, the device has leanback, lacks the operator-tier
         * feature, has the AMATI feature and its default launcher is launcherx.
         */
        fun getDeviceName(context: Context): String {
            var deviceName = Build.MANUFACTURER + "-" + Build.MODEL
            if (AppConfig.preference().sharedPreferences.getBoolean("KEY_IS_GOOGLE_TV", false)) {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    // Should return true on all TV devices
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                        // The operator-tier branch and the other launcher checks leave the name
                        // unchanged.
                        if (packageManager.hasSystemFeature("com.google.android.tv.operator_tier")) {
                            if (packageManager.hasSystemFeature("com.google.android.tv.custom_launcher")) {
                                // Reference device, no-op
                            } else {
                                // Distributor (OEM) device, no-op
                            }
                        } else {
                            // Device with any form of Google TV experience
                            if (packageManager.hasSystemFeature("com.google.android.feature.AMATI_EXPERIENCE") && PackageInfoHelper.defaultLauncherPackage(packageManager) == "com.google.android.apps.tv.launcherx") {
                                // Google TV - LauncherX (Amati)
                                deviceName = "$deviceName-isGoogleTV"
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PackageInfoHelper.defaultLauncherPackage(packageManager) == "com.google.android.tvlauncher") {
                                // Some other Google TV Device - Vendor Device
                            } else if (PackageInfoHelper.defaultLauncherPackage(packageManager) == "com.google.android.leanbacklauncher") {
                                // Leanback launcher device, no-op
                            }
                        }
                    } else if (packageManager.hasSystemFeature("android.hardware.type.television")) {
                        // Non Google TV case, no-op
                    }
                }
            }
            return deviceName

        }

        /**
         * Records a non-fatal MissingAnalyticsDataException naming the field and event type; it
         * does not affect the event that was already sent.
         */
        private fun reportMissingProperty(property: String, eventType: String) {
            val exception = MissingAnalyticsDataException("Property $property is missing for event $eventType")
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
}
