/*
 * Sends analytics events to Segment, with a Firebase integration and a Google Analytics tracker
 * taken from that integration, and reports missing analytics data to Crashlytics. One instance,
 * held by Holder, is set up by initialize. It fetches a remote Segment config and, when that
 * config is enabled and has a write key, builds the Segment client on the main dispatcher; only
 * then does enabled become true. Screen, track and video calls copy a bundle's properties into a
 * fresh Properties and let applyClientPropertiesV2 add client fields and defaults. They then
 * adjust TV and placeholder values and pass the result to the Segment client. The session id, GA
 * client id and Firebase ids are shared state read by these send paths; trackV2 creates the
 * session id when it is empty, and trackLogout clears it.
 */
package nz.co.obretor.ondemand.common.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.extensions.isNotNullOrEmpty
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.android.integrations.firebase.FirebaseIntegration
import io.reactivex.Completable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.exception.MissingAnalyticsDataException
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.play.model.GoogleAnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.util.TvDeviceTypes
import nz.co.obretor.ondemand.common.util.UtmUriParser
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.pow

@Suppress("TooManyFunctions", "LargeClass")
class Segment {

    /**
     * Runs the background property checks launched by verifyAnalyticsProperties, so those checks
     * never block the caller's thread.
     */
    private val coroutineBackgroundScope = CoroutineScope(Dispatchers.Default)
    /**
     * Holds only the most recent verification job; each new check replaces the reference without
     * cancelling the previous job.
     */
    private var verifyAnalyticsJob: Job? = null

    /**
     * Becomes true only inside the main-dispatcher block of the private initialize, after the
     * Segment client is built. Until then every send path returns early, and trackV2 may start
     * initialization again.
     */
    private var enabled = false
    /**
     * Set once from the remote config. The private initialize returns immediately when this is
     * already set, so later config fetches do not rebuild the client.
     */
    var writeKey: String? = null
        private set
    /**
     * Guards against building a second Segment client; it is set before the asynchronous build
     * starts.
     */
    private var initialized = false
    private var gaTracker: Tracker? = null
    /**
     * Last consumer id passed to identify. trackIdentity compares against it so the same identity
     * is not sent twice in a row.
     */
    var trackedIdentity: String = ""
    /**
     * Source of the random part of a new session id in trackV2.
     */
    private val sessionRandom = Random()
    /**
     * GA client id, loaded from preferences or derived from ANDROID_ID. It is empty until
     * generateGaClientId runs.
     */
    private var clientID: String = ""
    /**
     * Both Firebase ids start empty and are filled asynchronously by success listeners in
     * getFirebaseAppId. Events sent before those listeners fire carry empty strings.
     */
    private var firebaseAppId: String = ""
    private var firebaseSessionId: String = ""
    /**
     * Remembers the event schema seen on any outgoing event, so later events whose bundles lack
     * one receive the same value.
     */
    private var ga4EventSchema: String? = null

    companion object {

        /**
         * Placeholder values that bundles may carry in path-like properties. trackVideoEventV2 and
         * trackV2 replace them with the real source location when one is present.
         */
        private const val PROPERTY_VALUE_SCREEN_NAME = "\$screenName"
        private const val PROPERTY_VALUE_SCREEN_NAME_V2 = "\$screen_name"

        /**
         * Bundle type that trackSocialEvent looks for in the supplied list before sending a GA
         * social hit.
         */
        private const val TYPE_GA_SOCIAL = "ga-send-social"

        /**
         * Together with the module names below, identifies the TV hero slot whose positions
         * trackV2 rewrites.
         */
        private const val PROPERTY_SLOT_NAME_HERO = "hero"
        private const val PROPERTY_MODULE_NAME_HERO_TILE = "heroTile"
        private const val PROPERTY_MODULE_NAME_FEATURED = "featured"
        private const val PROPERTY_MODULE_NAME_TOP = "top"

        const val PROPERTY_CATEGORY_VALUE_INTERACTIONS = "module_interactions"

        const val VALUE_CTA_SHOW_TRAILER = "showTrailer"
        const val VALUE_CTA_HERO_WATCH_NOW = "heroWatchNow"

        /**
         * Default category written onto caption on/off video events that do not already carry a
         * category.
         */
        private const val CATEGORY_CAPTIONS = "caption"

        /**
         * Custom dimension indexes used as keys by createDimensions. A bundle's own dimensions
         * with the same index override these values.
         */
        private const val DIMENSION_HIT_TIMESTAMP = 17
        private const val DIMENSION_SESSION_ID = 16
        private const val DIMENSION_ENDPOINT_DETAIL = 19
        private const val DIMENSION_GA_CLIENT_ID = 39

        /**
         * Upper bound on the number of base-36 characters kept in the random part of a session id.
         */
        private const val SESSION_RANDOM_LENGTH = 8
        /**
         * Produces a timestamp with milliseconds and a numeric zone offset, for example a value
         * ending in ".123+1200".
         */
        private const val DATE_FORMAT_SEGMENT_HIT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"
        private val simpleDateFormat = SimpleDateFormat(DATE_FORMAT_SEGMENT_HIT)

        /**
         * Returns the initialization Completable without subscribing to it, so nothing happens
         * until the caller subscribes.
         */
        fun initializeSegment(): Completable = Holder.INSTANCE.initialize(CommonGlobal.application.context())

        @JvmStatic
        val shared: Segment by lazy {
            synchronized(Segment::class) {
                try {
                    // Skips the blocking call when a config with a write key has already started
                    // the client build.
                    if (!Holder.INSTANCE.initialized) {
                        Holder.INSTANCE.initialize(CommonGlobal.application.context()).blockingAwait()
                    }
                } catch (e: Exception) {
                    // Initialisation failures leave the shared instance usable but disabled
                }
            }
            Holder.INSTANCE
        }
    }

    /**
     * Empty until generateGaClientId has run as part of initialize.
     */
    val clientId: String
        get() = clientID

    /**
     * Reflects whether the Segment client has been built from an enabled config, not merely
     * whether initialize was called.
     */
    fun isEnabled(): Boolean = enabled

    /**
     * Holds the single instance used by both initializeSegment and shared, so both entry points
     * configure the same object.
     */
    object Holder {
        val INSTANCE: Segment = Segment()
    }

    @SuppressLint("HardwareIds")
    private fun generateGaClientId() {
        // Reuses a persisted id when one exists, so the GA client id stays the same across
        // launches.
        clientID = CommonGlobal.preference().gaClientId ?: ""
        if (clientID.isEmpty()) {
            try {
                val androidId: String =
                    Settings.Secure.getString(CommonGlobal.application.context().contentResolver, Settings.Secure.ANDROID_ID)
                // UUID.nameUUIDFromBytes builds a name-based UUID from the bytes, so the same
                // ANDROID_ID always produces the same client id. The result is stored in
                // preferences and is not derived again while that value exists.
                clientID = UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf-8"))).toString()
                Logger.i("ID", "Client Id=$clientID")
                CommonGlobal.preference().gaClientId = clientID
            } catch (e: UnsupportedEncodingException) {
                Logger.w("Segment", "Error obtaining GaClientId")
            }
        }
    }

    /**
     * Builds a "manufacturer-model" string. On a Google TV check it appends "-isGoogleTV" when
     * TvDeviceTypes reports device type 34. trackVideoEventV2 and trackV2 use it on TV to
     * overwrite the endpoint detail set by applyClientPropertiesV2.
     */
    private fun getEndpointDetail(context: Context): String {
        var endpointDetail = "${Build.MANUFACTURER}-${Build.MODEL}"
        if (CommonGlobal.checkIfGoogleTv()) {
            val packageManager = context.packageManager
            if (packageManager != null && with(TvDeviceTypes) { packageManager.obtainDeviceType() } == 34) {
                endpointDetail += "-isGoogleTV"
            }
        }
        return endpointDetail
    }

    @Suppress("MissingPermission")
    private fun getFirebaseAppId() {
        // Both ids are requested asynchronously. The fields are updated only when the tasks
        // succeed with a usable value, so failures leave the previous or empty value in place.
        val firebaseAppIdTask = FirebaseAnalytics.getInstance(CommonGlobal.application.context()).appInstanceId
        firebaseAppIdTask.addOnSuccessListener { appInstanceId: String? ->
            if (appInstanceId.isNotNullOrBlank()) {
                firebaseAppId = appInstanceId ?: ""
            }
        }

        val firebaseSessionIdTask = FirebaseAnalytics.getInstance(CommonGlobal.application.context()).sessionId
        firebaseSessionIdTask.addOnSuccessListener { sessionId ->
            if ((sessionId != null) && (sessionId != 0L)) {
                firebaseSessionId = sessionId.toString()
            }
        }
    }

    /**
     * Called from the Firebase integration's ready callback. It applies the stored GA client id,
     * so the id must already be generated, which initialize does before fetching the config.
     */
    private fun setTracker(tracker: Tracker?) {
        gaTracker = tracker
        gaTracker?.setClientId(clientID)
    }

    private fun applyClientPropertiesV1(context: Context, properties: Properties) {
        properties[AnalyticsProperty.ENDPOINT_DETAIL.v1] = context.getString(R.string.endpoint_detail)
        properties[AnalyticsProperty.HIT_TIMESTAMP.v1] =
            simpleDateFormat.format(CommonGlobal.application.getServerTime())
        val sessionId: String = CommonGlobal.preference().segmentSessionId
        properties[AnalyticsProperty.SESSION_ID.v1] = sessionId
        properties.remove(AnalyticsProperty.CLIENT_ID.v1)
        properties[AnalyticsProperty.FIREBASE_APP_ID.v1] = firebaseAppId
        properties[AnalyticsProperty.FIREBASE_SESSION_ID.v1] = firebaseSessionId
    }

    /**
     * Adds client-side fields to an outgoing event. Endpoint detail, hit timestamp, session id and
     * both Firebase ids always overwrite bundle values, and the client id key is removed. The
     * remaining fields are defaults applied through addIfNotSet, so values already in the bundle
     * win.
     */
    private fun applyClientPropertiesV2(context: Context, properties: Properties) {
        properties[AnalyticsProperty.ENDPOINT_DETAIL.v2] = context.getString(R.string.endpoint_detail)
        properties[AnalyticsProperty.HIT_TIMESTAMP.v2] = simpleDateFormat.format(CommonGlobal.application.getServerTime())
        val sessionId: String = CommonGlobal.preference().segmentSessionId
        properties[AnalyticsProperty.SESSION_ID.v2] = sessionId
        properties.remove(AnalyticsProperty.CLIENT_ID.v2)
        properties[AnalyticsProperty.FIREBASE_APP_ID.v2] = firebaseAppId
        properties[AnalyticsProperty.FIREBASE_SESSION_ID.v2] = firebaseSessionId
        // Captures the schema from this event, if it carries one, before it is used below as the
        // default for this and later events.
        properties[AnalyticsProperty.EVENT_SCHEMA.v2]?.let {
            ga4EventSchema = it.toString()
        }
        addIfNotSet(properties, AnalyticsProperty.ENDPOINT.v2, CommonGlobal.platform)
        addIfNotSet(
            properties,
            AnalyticsProperty.LOGGED_IN_STATUS.v2,
            if (CommonGlobal.application.userContext().isLoggedIn()) "Logged In" else "Not Logged"
        )
        val profile = CommonGlobal.application.userContext().currentConsumerProfile
        // Prefers the current consumer profile's ppid and falls back to the account's consumer id.
        // For example, with no current profile the member id becomes consumerId(), or an empty
        // string if that is null.
        val ppid: String? = profile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
        addIfNotSet(
            properties,
            AnalyticsProperty.PROFILE_TYPE.v2,
            profile?.getProfileTypeForAnalytics()
        )
        addIfNotSet(properties, AnalyticsProperty.MEMBER_ID.v2, ppid)
        addIfNotSet(properties, AnalyticsProperty.PROFILE_ID.v2, profile?.id)
        addIfNotSet(properties, AnalyticsProperty.ENVIRONMENT.v2, "prod")
        ga4EventSchema?.let {
            addIfNotSet(properties, AnalyticsProperty.EVENT_SCHEMA.v2, it)
        }
    }

    /**
     * Writes only when the key is absent or null, storing an empty string for a null value. A key
     * already present with an empty value is therefore left unchanged.
     */
    private fun addIfNotSet(properties: Properties, paramKey: String, paramValue: String?) {
        if (properties[paramKey] == null) {
            properties[paramKey] = paramValue ?: ""
        }
    }

    /**
     * Records a MissingAnalyticsDataException whose message uses the v2 or v1 names of the
     * property and the event, depending on useV2.
     */
    private fun trackMissingAnalyticsDataException(
        propertyName: AnalyticsProperty,
        eventType: AnalyticsEvent,
        useV2: Boolean = false
    ) {
        FirebaseCrashlytics.getInstance()
            .recordException(
                MissingAnalyticsDataException(
                    "Property ${if (useV2) propertyName.v2 else propertyName.v1} is missing for event ${
                        if (useV2) eventType.v2 else eventType.v1
                    }"
                )
            )
    }

    /** Reports a handled exception, such as the splash video failing, to Crashlytics. */
    fun trackException(exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Fetches the Firebase ids and GA client id first, then requests the Segment config. Errors
     * are logged, enabled is set to false and the Completable still completes, so callers such as
     * shared never see a failure. A successful config goes to the private initialize.
     */
    fun initialize(context: Context): Completable {
        getFirebaseAppId()
        generateGaClientId()
        return TvnzPlay.CONSUMER_API().segmentConfig()
            .doOnError {
                Logger.e(it, it.message ?: "")
                enabled = false
            }
            .doOnSuccess {
                initialize(context, it)
            }
            .ignoreElement()
            .onErrorComplete()
    }

    /**
     * Sends identify only for non-anonymous profiles, and only when the consumer id is non-blank
     * and differs from trackedIdentity. The same id is also set as the GA user id, if the tracker
     * is ready.
     */
    fun trackIdentity() {
        if (!enabled) return

        val context = CommonGlobal.application.context()
        val userContext = CommonGlobal.application.userContext()
        if (userContext.profile.anonymous) return

        try {
            val identity = userContext.profile.consumerId()
            if ((identity != null) && !identity.isBlank() && (trackedIdentity != identity)) {
                trackedIdentity = identity
                Analytics.with(context)
                    .identify(identity)

                gaTracker?.let {
                    it.set("&uid", identity)
                }
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the FOLLOW_LINK bundle and merges the parent's combined analytics properties into it.
     * It then sends the bundle through the v2 track path.
     */
    private fun followV2(context: Context, contentLinkAnalytics: List<AnalyticsBundle>?, parent: BaseAnalyticsModel?, itemPosition: Int) {
        if (contentLinkAnalytics == null) return

        SegmentAnalyticsBundle.findEventBundle(AnalyticsEvent.FOLLOW_LINK, contentLinkAnalytics, true)?.let {
            parent?.let { parentModel ->
                it.properties?.putAll(parentModel.combineAnalyticsProperties(AnalyticsEvent.FOLLOW_LINK, true))
            }
            // The item position is overwritten only if the bundle already has that key. The module
            // position is overwritten only when the parent is a Module; other parent types keep
            // the bundle's value.
            if (it.properties?.containsKey(AnalyticsProperty.ITEM_POSITION.v2) == true) {
                it.properties?.set(AnalyticsProperty.ITEM_POSITION.v2, itemPosition.toString())
            }
            if (it.properties?.containsKey(AnalyticsProperty.MODULE_POSITION.v2) == true && parent is Module) {
                it.properties?.set(AnalyticsProperty.MODULE_POSITION.v2, parent.position.toString())
            }
            track(context, it, true)
        }
    }

    fun follow(context: Context, link: ContentLink, itemPosition: Int) {
        followV2(context, link.analyticsV2, link.parent, itemPosition)
    }

    fun trackLogout() {
        // Clearing the session id makes the next trackV2 call generate a fresh one.
        CommonGlobal.preference().segmentSessionId = ""
    }

    /**
     * Sends a GA social hit only when the integration's tracker is ready and a
     * GoogleAnalyticsBundle of the social type is in the list. Without such a bundle nothing is
     * sent.
     */
    fun trackSocialEvent(context: Context, network: String, action: String, targetUrl: String, bundles: List<AnalyticsBundle>) {
        if (!enabled) return
        gaTracker?.let {
            val socialBuilder = HitBuilders.SocialBuilder()
                .setNetwork(network)
                .setAction(action)
                .setTarget(targetUrl)

            val bundle = BaseAnalyticsBundle.findBundleByType(TYPE_GA_SOCIAL, bundles)
            if (bundle != null && bundle is GoogleAnalyticsBundle) {

                val indexValues = createDimensions(context)
                if (bundle.dimensions != null) {
                    // The bundle's dimensions are applied after the defaults, so an entry with the
                    // same index replaces the default value.
                    indexValues.putAll(bundle.dimensions!!)
                }

                for (index in indexValues.keys) {
                    val value = indexValues[index]
                    // A null dimension value is sent as an empty string.
                    socialBuilder.setCustomDimension(index, value ?: "")
                }

                it.send(socialBuilder.build())
            }
        }
    }

    @SuppressLint("UseSparseArrays")
    private fun createDimensions(context: Context): MutableMap<Int, String> {
        val data = HashMap<Int, String>()
        data[DIMENSION_ENDPOINT_DETAIL] = context.getString(R.string.endpoint_detail)
        data[DIMENSION_HIT_TIMESTAMP] = simpleDateFormat.format(CommonGlobal.application.getServerTime())
        val sessionId = CommonGlobal.preference().segmentSessionId
        data[DIMENSION_SESSION_ID] = sessionId
        data[DIMENSION_GA_CLIENT_ID] = clientID

        return data
    }

    /**
     * Routes only to the v2 path. With the default sendV2 = true every call reaches
     * trackVideoEventV2, and sendV1 has no effect here.
     */
    fun trackVideoEvent(
        eventType: AnalyticsEvent,
        videoStreamType: String,
        resume: Boolean?,
        duration: Int,
        bundlesV1: List<AnalyticsBundle>?,
        bundlesV2: List<AnalyticsBundle>?,
        fromSmartWatch: Boolean,
        cta: String? = null,
        sendV1: Boolean = false,
        sendV2: Boolean = true,
        playheadSeconds: Int? = null,
        hasCaptions: Boolean? = null
    ) {
        if (sendV2) {
            trackVideoEventV2(eventType, videoStreamType, resume, duration, bundlesV2, fromSmartWatch, cta, playheadSeconds, hasCaptions)
        }
    }

    private fun trackVideoEventV2(
        eventType: AnalyticsEvent,
        videoStreamType: String,
        resume: Boolean?,
        duration: Int,
        bundles: List<AnalyticsBundle>?,
        fromSmartWatch: Boolean,
        cta: String?,
        playheadSeconds: Int?,
        hasCaptions: Boolean?
    ) {
        // When disabled, a debug build logs the bundles it would have used before the event is
        // dropped.
        if (!enabled) {
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ne::${determineLogTag()} - enabled=$enabled, bundles=$bundles")
            }
            return
        }

        if (eventType.v2.isBlank()) return
        val context = CommonGlobal.application.context()
        // A missing bundle list is reported to Crashlytics only for play and complete events;
        // other video events just return.
        if (bundles.isNullOrEmpty()) {
            val exceptionMessage = "Analytics Bundle list is null or empty."
            if ((eventType == AnalyticsEvent.VIDEO_PLAY) || (eventType == AnalyticsEvent.VIDEO_COMPLETE)) {
                FirebaseCrashlytics.getInstance().recordException(MissingAnalyticsDataException(exceptionMessage))
            }
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ne::${determineLogTag()} - $exceptionMessage")
            }
            return
        }
        // Works on a new Properties copied from the bundle, so the additions below go on that copy
        // rather than directly onto the bundle's map.
        SegmentAnalyticsBundle.findEventBundle(eventType, bundles, true)?.let {
            val properties = Properties()
            properties.putAll(it.properties ?: emptyMap<String, String>())
            applyClientPropertiesV2(context, properties)

            if (CommonGlobal.isTV() == true) {
                properties[AnalyticsProperty.ENDPOINT_DETAIL.v2] = getEndpointDetail(context)
            }

            // Writes the playhead when the bundle already has the key or a value was passed. A
            // null argument with an existing key resets it to 0.
            if (properties[AnalyticsProperty.CURRENT_PLAYHEAD_SECONDS.v2] != null || playheadSeconds != null) {
                properties[AnalyticsProperty.CURRENT_PLAYHEAD_SECONDS.v2] = playheadSeconds ?: 0
            }
            if (eventType == AnalyticsEvent.VIDEO_PLAY) {
                // Caption state comes from the stored caption language, not from the player. A
                // blank or missing selection means "false".
                properties[AnalyticsProperty.CAPTIONS_ENABLED.v2] =
                    if (CommonGlobal.preference().selectedCCLanguage.isNotNullOrBlank()) "true" else "false"

                if (properties[AnalyticsProperty.CAPTIONS_AVAILABLE.v2] == null) {
                    properties[AnalyticsProperty.CAPTIONS_AVAILABLE.v2] = if (hasCaptions == true) "true" else "false"
                }
            }
            if ((eventType == AnalyticsEvent.VIDEO_CAPTIONS_ON) || (eventType == AnalyticsEvent.VIDEO_CAPTIONS_OFF)) {
                if (properties[AnalyticsProperty.CATEGORY.v2] == null) {
                    properties[AnalyticsProperty.CATEGORY.v2] = CATEGORY_CAPTIONS
                }
            }

            // Resume is recorded only for play events and only when the caller knows it; null
            // leaves the property untouched.
            if ((resume != null) && (eventType == AnalyticsEvent.VIDEO_PLAY)) {
                properties[AnalyticsProperty.RESUME.v2] = if (!resume) "false" else "true"
            }

            // For simulcast events the duration goes under the simulcast duration key and the
            // bundle's stream type is kept. For all other events the stream type and duration are
            // always overwritten by the arguments.
            val isSimulcast = properties[AnalyticsProperty.CATEGORY.v2] == "simulcast"
            if (isSimulcast) {
                properties[AnalyticsProperty.SIMULCAST_DURATION.v2] = duration
                if (properties[AnalyticsProperty.VIDEO_STREAM_TYPE.v2] == null) {
                    properties[AnalyticsProperty.VIDEO_STREAM_TYPE.v2] = videoStreamType
                }
            } else {
                properties[AnalyticsProperty.VIDEO_STREAM_TYPE.v2] = videoStreamType
                properties[AnalyticsProperty.DURATION.v2] = duration
            }
            properties[AnalyticsProperty.CAST.v2] = "false"
            properties[AnalyticsProperty.SMART_WATCH.v2] = fromSmartWatch.toString()

            if (cta.isNotNullOrBlank()) {
                properties[AnalyticsProperty.CTA.v2] = cta
            }
            // When the path is only a screen-name placeholder, it is replaced with the source
            // location if one is set. Otherwise the placeholder is sent as is.
            val hasPathV2 = properties[AnalyticsProperty.PATH.v2] == PROPERTY_VALUE_SCREEN_NAME_V2
            if (properties[AnalyticsProperty.PATH.v2] != null &&
                (hasPathV2 || properties[AnalyticsProperty.PATH.v2] == PROPERTY_VALUE_SCREEN_NAME)
            ) {
                if (properties[AnalyticsProperty.SOURCE_LOCATION.v2] != null) {
                    properties[AnalyticsProperty.PATH.v2] = properties[AnalyticsProperty.SOURCE_LOCATION.v2]
                }
            }
            // Removes any entry stored under an empty key before sending.
            properties.remove("")
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Tracking event=$eventType, duration=$duration, properties=$properties")
            }
            Analytics.with(context).track(eventType.v2, properties)
            // Play and complete events are checked for required properties after they are sent, so
            // the check never delays or blocks the event.
            if ((eventType == AnalyticsEvent.VIDEO_PLAY) || (eventType == AnalyticsEvent.VIDEO_COMPLETE)) {
                verifyAnalyticsProperties(eventType, properties, isSimulcast, useV2 = true)
            }
        } ?: kotlin.run {
            // Reached when no bundle matches the event type. Only play and complete events are
            // reported.
            if (eventType == AnalyticsEvent.VIDEO_PLAY || eventType == AnalyticsEvent.VIDEO_COMPLETE) {
                FirebaseCrashlytics.getInstance()
                    .recordException(MissingAnalyticsDataException("Analytics event $eventType is not found in the analytics bundle"))
            }
        }
    }

    @Suppress("ComplexMethod")
    private fun verifyAnalyticsProperties(eventType: AnalyticsEvent, properties: Properties, isSimulcast: Boolean, useV2: Boolean = false) {
        // The when chain stops at its first true branch. Only the first missing property is
        // reported to Crashlytics, and any later ones in the list are not checked in that run.
        verifyAnalyticsJob = coroutineBackgroundScope.launch {
            // A missing property is reported; a category-style property being present ends the check early
            val hasMissingProperties = when {
                isParamMissing(properties, AnalyticsProperty.MEMBER_ID, eventType, useV2) -> true
                isParamMissing(properties, AnalyticsProperty.ENDPOINT, eventType, useV2) -> true
                isParamMissing(properties, AnalyticsProperty.ENDPOINT_DETAIL, eventType, useV2) -> true
                isParamMissing(properties, AnalyticsProperty.VIDEO_STREAM_TYPE, eventType, useV2) -> true
                isParamMissing(properties, AnalyticsProperty.ENVIRONMENT, eventType, useV2) -> true
                isParamMissing(properties, AnalyticsProperty.SESSION_ID, eventType, useV2) -> true
                // Show id is required only for non-simulcast events. The video id is required only
                // when, in addition, the stream type under either the v1 or v2 key is "VOD".
                !isSimulcast && isParamMissing(properties, AnalyticsProperty.SHOW_ID, eventType, useV2) -> true
                !isSimulcast &&
                        (properties[AnalyticsProperty.VIDEO_STREAM_TYPE.v1]?.toString() == "VOD" ||
                                properties[AnalyticsProperty.VIDEO_STREAM_TYPE.v2]?.toString() == "VOD") &&
                        isParamMissing(
                            properties,
                            AnalyticsProperty.VIDEO_ID,
                            eventType,
                            useV2
                        ) -> true
                // The source location is required only on TV for non-simulcast events. The
                // simulcast name is required only for simulcast play events.
                CommonGlobal.isTV() == true && !isSimulcast && isParamMissing(properties, AnalyticsProperty.SOURCE_LOCATION, eventType, useV2) -> true
                isSimulcast && eventType == AnalyticsEvent.VIDEO_PLAY && isParamMissing(properties, AnalyticsProperty.SIMULCAST_NAME, eventType, useV2) -> true
                // If any category-style field is non-blank, the check ends with no report. Only
                // when all three are blank is the plain category property checked.
                !(properties[AnalyticsProperty.EVENT_CATEGORY.v1]?.toString().isNullOrBlank()) -> false
                !(properties[AnalyticsProperty.CATEGORY_NAME.v1]?.toString().isNullOrBlank()) -> false
                !(properties[AnalyticsProperty.CATEGORY_NAME.v2]?.toString().isNullOrBlank()) -> false
                else -> isParamMissing(properties, AnalyticsProperty.CATEGORY, eventType, useV2)
            }
            // Missing properties have already been reported by isParamMissing; this only adds a
            // debug log line.
            if (hasMissingProperties && BuildConfig.DEBUG) {
                loggerCache.onNext("\ni::${determineLogTag()} - Analytics event $eventType has missing properties!")
            }
        }
    }

    /**
     * A property counts as missing only when both its v1 and v2 keys are null or blank. A missing
     * property is reported to Crashlytics as a side effect before true is returned.
     */
    private fun isParamMissing(
        properties: Properties,
        property: AnalyticsProperty,
        eventType: AnalyticsEvent,
        useV2: Boolean
    ): Boolean = if (
        (properties[property.v1]?.toString().isNullOrBlank()) &&
        (properties[property.v2]?.toString().isNullOrBlank())
    ) {
        trackMissingAnalyticsDataException(property, eventType, useV2 = useV2)
        true
    } else {
        false
    }

    private fun trackV1(context: Context, bundle: SegmentAnalyticsBundle) {
    }

    /**
     * Picks the default bundle from the list and forwards it. An empty or null list is only
     * logged.
     */
    fun track(context: Context?, bundles: List<AnalyticsBundle>?, useV2: Boolean = false) {
        if (!bundles.isNullOrEmpty()) {
            track(context, SegmentAnalyticsBundle.findDefaultBundle(bundles), useV2 = useV2)
        } else {
            Logger.e("Analytics Bundle list is null or empty.")
        }
    }

    /**
     * Sends one screen or track bundle. A call made before a write key is known starts another
     * initialization and drops the event. A call made while disabled with a write key is simply
     * dropped.
     */
    private fun trackV2(context: Context?, bundle: SegmentAnalyticsBundle?) {
        if (!enabled || writeKey == null || context == null) {
            if (writeKey == null && context != null) {
                initialize(context).subscribe()
            }
            return
        }

        if (bundle == null) {
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ne::${determineLogTag()} - Analytics Bundle empty!")
            }
            return
        }

        val tvnzSession = CommonGlobal.preference().segmentSessionId
        // Creates a session id when none is stored, after logout or on first use. It stays the
        // same until trackLogout clears it.
        if (tvnzSession.isEmpty()) {
            // Session id is the current time followed by a short random base-36 part
            val base: Long = 10
            val power: Long = 8
            // Adds 10^8 to a random long, which may be negative. For example, a random value of 0
            // gives 100000000, which is "1njchs" in base 36.
            val randomNumber = base.toDouble().pow(power.toDouble()).toLong() + sessionRandom.nextLong()

            // Starting at index 1 drops the first character, which is either a leading minus sign
            // or the leading digit. At most eight characters are kept; shorter strings also lose
            // their last character. For "1njchs" this gives "njch", so the id is the current epoch
            // milliseconds followed by ".njch".
            val randomDecimal = randomNumber.toString(Character.MAX_RADIX)
            val randomPart = randomDecimal
                .substring(1, if (randomDecimal.length > SESSION_RANDOM_LENGTH) SESSION_RANDOM_LENGTH + 1 else randomDecimal.length - 1)
            CommonGlobal.preference().segmentSessionId = String.format(Locale.ROOT, "%d.%s", Date().time, randomPart)
        }

        val properties = Properties()
        properties.putAll(bundle.properties ?: emptyMap<String, String>())

        applyClientPropertiesV2(context, properties)

        // On TV, the hero slot of a featured or top module, or of module position 1, is
        // renumbered. Item position "1" turns the module name into "heroTile". Any other item
        // position moves down by one and the module position moves up by one; for example, item
        // "3" and module "1" become item "2" and module "2".
        if (CommonGlobal.isTV() == true) {
            val moduleName = (properties[AnalyticsProperty.MODULE_NAME.v2] as? String?).orEmpty()
            val isTopOrFeatured = moduleName.equals(PROPERTY_MODULE_NAME_FEATURED, true) ||
                moduleName.equals(PROPERTY_MODULE_NAME_TOP, true) ||
                properties[AnalyticsProperty.MODULE_POSITION.v2]?.toString().orEmpty() == "1"
            val isHeroSlot = properties[AnalyticsProperty.SLOT_NAME.v2] == PROPERTY_SLOT_NAME_HERO
            if (isHeroSlot && isTopOrFeatured) {
                properties[AnalyticsProperty.ITEM_POSITION.v2]?.let {
                    if (it == "1") {
                        properties[AnalyticsProperty.MODULE_NAME.v2] = PROPERTY_MODULE_NAME_HERO_TILE
                    } else {
                        it.toString().toIntOrNull()?.let { itemPosition ->
                            properties[AnalyticsProperty.ITEM_POSITION.v2] = (itemPosition - 1).toString()
                        }
                        properties[AnalyticsProperty.MODULE_POSITION.v2]?.let { modulePosition ->
                            modulePosition.toString().toIntOrNull()?.let { position ->
                                properties[AnalyticsProperty.MODULE_POSITION.v2] = (position + 1).toString()
                            }
                        }
                    }
                }
            }
            // On TV the endpoint detail set by applyClientPropertiesV2 is replaced with the device
            // string from getEndpointDetail.
            properties[AnalyticsProperty.ENDPOINT_DETAIL.v2] = getEndpointDetail(context)
        }

        // When a real source location is known, every property whose value contains either
        // screen-name placeholder, compared ignoring case, is replaced wholesale by that location.
        properties[AnalyticsProperty.SOURCE_LOCATION.v2]?.let { location ->
            if (location != PROPERTY_VALUE_SCREEN_NAME && location != PROPERTY_VALUE_SCREEN_NAME_V2) {
                val keysToRemove = properties
                    .filter { value ->
                        value.value.toString().contains(PROPERTY_VALUE_SCREEN_NAME, true) ||
                            value.value.toString().contains(PROPERTY_VALUE_SCREEN_NAME_V2, true)
                    }
                    .keys

                keysToRemove.forEach { key ->
                    properties[key] = location
                }
            }
        }

        when (bundle.type) {
            "segment-page", "segment-screen" -> {
                // Screen events need an Activity to read the launching intent. Debug builds throw
                // here; release builds silently skip the event.
                if (context !is Activity) {
                    if (BuildConfig.DEBUG) {
                        throw IllegalArgumentException("Screen tracking must use Activity context")
                    }
                    return
                }

                val intent = (context as Activity).intent
                val uri = intent?.getStringExtra("deep_link")
                // UTM parameters from a "deep_link" extra are attached as the campaign. The extra
                // is then removed, so the same campaign is not attached again for this intent.
                UtmUriParser.getUtmProperties(uri)?.let {
                    Analytics.with(context)
                        .analyticsContext
                        .putCampaign(it)
                }
                intent?.removeExtra("deep_link")

                // Uses the screen-name property if it is a String, otherwise the bundle name. With
                // neither, the screen event is not sent.
                val screenName = properties[AnalyticsProperty.SCREEN_NAME.v2] as? String ?: bundle.name ?: return

                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::${determineLogTag()} - SEGMENT Track screen type=${bundle.type}, name=$screenName, properties=$properties")
                }

                properties.remove("")
                // Drops the empty key and any keys holding null before the screen is sent.
                properties.keys.filter { properties[it] == null }.forEach {
                    properties.remove(it)
                }

                Analytics
                    .with(context)
                    .screen(null, screenName, properties)
            }
            "segment-track" -> {
                properties.remove("")
                // Same clean-up as for screens, done before logging so the debug output matches
                // what is sent.
                properties.keys.filter { properties[it] == null }.forEach {
                    properties.remove(it)
                }
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::${determineLogTag()} - SEGMENT Track event=${bundle.event}, properties=$properties")
                }

                Analytics
                    .with(context)
                    .track(bundle.event, properties)
            }
            else -> {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${determineLogTag()} - SEGMENT Unknown bundle type=${bundle.type}")
                }
            }
        }
    }

    /**
     * Forwards to trackV2 only when useV2 is true; with the default false the bundle is not sent.
     */
    fun track(context: Context?, bundle: SegmentAnalyticsBundle?, useV2: Boolean = false) {
        if (useV2) {
            trackV2(context, bundle)
        }
    }

    /**
     * Runs at most once with an enabled config: it returns if a write key is already set, and
     * initialized blocks a second client build. A disabled config or one without a write key
     * changes nothing.
     */
    private fun initialize(context: Context, config: SegmentConfig?) {
        if (config == null) return
        if (writeKey != null) return

        if (config.enabled && (config.segmentWriteKey != null)) {
            writeKey = config.segmentWriteKey

            if (initialized) {
                Logger.e("Segment is already initialized")
                return
            }
            if (writeKey != null) {
                initialized = true
            }

            // Initialize Segment on the UI thread
            GlobalScope.launch(Dispatchers.Main) {
                var analytics: Analytics? = null
                if (writeKey != null) {
                    analytics = Analytics.Builder(context, writeKey!!)
                        .logLevel(if (BuildConfig.DEBUG) Analytics.LogLevel.DEBUG else Analytics.LogLevel.NONE)
                        .use(FirebaseIntegration.FACTORY)
                        .flushQueueSize(1)
                        .build()
                }
                analytics?.let {
                    // The GA tracker arrives through the Firebase integration's ready callback.
                    // Until then, trackIdentity and trackSocialEvent skip their GA parts.
                    it.onIntegrationReady(FirebaseIntegration.FACTORY.key()) { tracker: Tracker ->
                        setTracker(tracker)
                    }

                    Analytics.setSingletonInstance(it)

                    enabled = config.enabled && writeKey.isNotNullOrEmpty()
                }
                if (enabled) {
                    trackIdentity()
                }
            }
        }
    }

    /**
     * Builds a track bundle with v1 keys, filling endpoint, login state, member id, environment
     * and profile type from the current user at creation time. Null values become empty strings.
     */
    fun createSegmentAnalyticsBundleV1(name: String?, event: AnalyticsEvent): SegmentAnalyticsBundle {
        return SegmentAnalyticsBundle().apply {
            this.type = "segment-track"
            this.name = name
            this.event = event.v1
            this.properties = HashMap<String, String>().also { map ->
                map[AnalyticsProperty.ENDPOINT.v1] = CommonGlobal.platform
                map[AnalyticsProperty.LOGGED_IN_STATUS.v1] =
                    if (CommonGlobal.application.userContext().isLoggedIn()) "Logged In" else "Not Logged"

                val currentConsumerProfile = CommonGlobal.application.userContext().currentConsumerProfile
                val ppid = currentConsumerProfile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
                map[AnalyticsProperty.MEMBER_ID.v1] = ppid ?: ""

                map[AnalyticsProperty.ENVIRONMENT.v1] = "prod"

                map[AnalyticsProperty.PROFILE_TYPE.v1] = currentConsumerProfile?.getProfileTypeForAnalytics() ?: ""
            }
        }
    }

    /**
     * Leaves the properties empty, because applyClientPropertiesV2 fills the v2 defaults when the
     * bundle is sent through trackV2.
     */
    fun createSegmentAnalyticsBundleV2(name: String?, event: AnalyticsEvent): SegmentAnalyticsBundle {
        return SegmentAnalyticsBundle().apply {
            this.type = "segment-track"
            this.name = name
            this.event = event.v2
            this.properties = HashMap()
        }
    }

    /**
     * Same as the overload above, but takes a raw event name instead of an AnalyticsEvent's v2
     * name.
     */
    fun createSegmentAnalyticsBundleV2(name: String?, eventName: String): SegmentAnalyticsBundle {
        return SegmentAnalyticsBundle().apply {
            this.type = "segment-track"
            this.name = name
            this.event = eventName
            this.properties = HashMap()
        }
    }
}
