/*
 * Builds GraphQL query strings for videos, shows, episode lists, video collections, related shows
 * and server time, posts them to one fixed endpoint and parses the JSON replies into model
 * objects. Every public method formats its query text and passes it to sendGraphQlRequest. That
 * method returns a Single that runs the blocking HTTP call on the IO scheduler; the public method
 * then maps the raw body with the shared Gson instance into a wrapper and unwraps its data.
 * sendGraphQlRequest turns HTTP status codes and GraphQL error classifications into the app's
 * exception types, so failures reach subscribers as errors rather than as bodies. Access goes
 * through the single companion instance. The class holds no state besides a shared empty
 * VideoData, but some methods evict the response caches of the HTTP clients held in CommonGlobal.
 */
package nz.co.obretor.ondemand.common.service

import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.exception.GraphQLAccessDeniedException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.exception.TVNZServerError
import nz.co.obretor.ondemand.common.exception.TVNZUnknownException
import nz.co.obretor.ondemand.common.exception.TooManyRequestsError
import nz.co.obretor.ondemand.common.model.graphql.BaseGraphQLWrapper
import nz.co.obretor.ondemand.common.model.graphql.ShowData
import nz.co.obretor.ondemand.common.model.graphql.ShowResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.SportVideoResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.VideoCollectionData
import nz.co.obretor.ondemand.common.model.graphql.VideoCollectionResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.model.graphql.VideoResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.NextVideosResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.PreviousVideosResponseWrapper
import nz.co.obretor.ondemand.common.model.graphql.RelatedShowsResponseWrapper
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Client for the GraphQL content API, reached only through the companion's instance because the
 * constructor is private.
 */
class GraphQLServiceBroker private constructor() {

    /**
     * Fallback that sportVideo and video return whenever a reply carries no video, so every empty
     * result is this same object rather than a new one.
     */
    private val emptyVideoData = VideoData()

    /**
     * Posts one raw GraphQL query and emits the response body as a string, or fails with a mapped
     * exception. Nothing runs until subscription, because the work is inside fromCallable. When
     * unAuthNoProfile is true it uses the client without a profile id, clears that client's cache
     * first, and reports 401 to 403 as an unknown error instead of an invalid profile.
     */
    private fun sendGraphQlRequest(requestBodyString: String, unAuthNoProfile : Boolean = false): Single<String> {
        return Single.fromCallable<String> {
            try {

                // Picks the HTTP client; only serverTime passes true, so every content query goes
                // through the main client.
                val client = if(unAuthNoProfile) CommonGlobal.unAuthOkHttpClientNoProfileId else CommonGlobal.okHttpClient
                // Runs only for the no-profile client, wiping its whole response cache before each
                // such request; a client without a cache is skipped by the safe call.
                if(unAuthNoProfile) CommonGlobal.unAuthOkHttpClientNoProfileId.cache?.let { okHttpCache ->
                    okHttpCache.evictAll()
                }

                // The query is sent as the raw body with no media type on the body itself; the
                // content-type header added below declares it as GraphQL text instead.
                val requestBody = requestBodyString.toRequestBody(null)
                // FORCE_NETWORK makes OkHttp skip any cached reply, so each call reaches the
                // server even when the client has a cache.
                val request = Request.Builder()
                        .url("https://graphql.example/play/v1/graphql")
                        .method("POST", requestBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .addHeader("content-type", "application/graphql")
                        .build()
                // Executes the call synchronously through the Firebase Performance wrapper, which
                // records it as a network trace; blocking here is acceptable only because the
                // Single is subscribed on the IO scheduler.
                val okHttpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request))
                // A 2xx status can still carry GraphQL errors in the body, so success is only
                // decided after the errors list is checked below.
                if (okHttpResponse.isSuccessful) {
                    // string() reads the whole body and closes it, so the body cannot be read a
                    // second time later on.
                    val body = okHttpResponse.body?.string()

                    // Parses only the errors part of the reply; a reply with no errors array
                    // yields null, and the apply block is skipped.
                    gson.fromJson(body, BaseGraphQLWrapper::class.java).errors
                        ?.apply {
                            // Access denied is checked across the whole list before anything else
                            // and compared ignoring case. For example, errors classified
                            // [NotFound, unauthorizedaccess] raise GraphQLAccessDeniedException,
                            // not the not-found error, and the exception carries the error message
                            // when one is present.
                            firstOrNull { it.extensions?.classification.equals(ERROR_ACCESS_DENIED, ignoreCase = true) }
                                ?.also { throw GraphQLAccessDeniedException(it.errorMessage ?: ERROR_ACCESS_DENIED) }

                            // Walks the errors in order and throws on the first NotFound or
                            // Unknown classification; these compare with exact case, and any other
                            // classification is ignored, so the body is still returned.
                            forEach {
                                when (it.extensions?.classification) {
                                    ERROR_NOT_FOUND -> throw TVNZNotFoundException()
                                    ERROR_UNKNOWN -> throw TVNZUnknownException()
                                }
                            }
                        }

                    // Returns the unparsed body so that each public method can parse it into its
                    // own wrapper type.
                    return@fromCallable body
                } else {
                    // The body is never read on a failed status, so the response is closed here to
                    // release the connection before an exception leaves the callable.
                    okHttpResponse.close()
                    // Maps the failed status to an exception. For example, 403 on the profile
                    // client gives InvalidProfileException with the HTTP reason phrase, or an
                    // empty string if there is none. The same 403 on the no-profile client gives
                    // the unknown error, and a status such as 503 also falls to the unknown error.
                    when (okHttpResponse.code) {
                        in 401..403 ->
                            if(!unAuthNoProfile)
                                throw InvalidProfileException(okHttpResponse.message ?: "")
                            else
                                throw TVNZUnknownException()
                        404 -> throw TVNZNotFoundException()
                        429 -> throw TooManyRequestsError()
                        500 -> throw TVNZServerError()
                        else -> throw TVNZUnknownException()
                    }
                }
            } catch (e: Exception) {
                // App exceptions pass through; retrofit HTTP errors are mapped by status code
                when {
                    // Exceptions of the app's base type are rethrown unchanged, so a subscriber
                    // sees the specific error raised above rather than a generic one.
                    e is TVNZException -> throw e
                    // A retrofit HttpException is recognised whether it is thrown directly or
                    // wrapped one level deep as the cause.
                    e is HttpException || e.cause is HttpException -> {
                        // Takes the direct exception if it is one, else the cause; the when
                        // condition above guarantees that one of the two casts succeeds.
                        val retrofitException = (e as? HttpException) ?: (e.cause as HttpException)
                        val code = retrofitException.code()
                        val message = retrofitException.message()
                        // Mirrors the status mapping of the non-success branch. Codes outside
                        // these cases, and 401 to 403 on the no-profile client, fall through to
                        // the unknown error below.
                        when (code) {
                            in 401..403 -> if (!unAuthNoProfile) throw InvalidProfileException(message)
                            404 -> throw TVNZNotFoundException()
                            429 -> throw TooManyRequestsError()
                            500 -> throw TVNZServerError()
                        }
                    }
                }
                // Anything not rethrown above, including parse failures and I/O errors, ends as
                // the unknown error, so subscribers only ever see the app's own exception types
                // from this callable.
                throw TVNZUnknownException()
            }
        }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Fetches one sport video and converts it to the general VideoData model. The id is placed
     * verbatim between the parentheses of the query, with no quoting or escaping.
     */
    fun sportVideo(videoId: String): Single<VideoData> {
        val requestString = String.format("""
            {
                sportVideo(id: %s) {
                    id
                    type
                    phase
            		subtext
            		description
                    rating {
                        classification
                        advisoryWarnings
                    }
                    analytics {
                        videoId
                        screenName
                        pageType
                    }
                    schedule {
                        windows  {
                            from
                            to
                            state
                        }
                    }
                    playback {
                        bcPayload
                        youbora {
                            title
                            accountCode
                            contentId
                        }
                        duration {
            				total
                            watched
            			}
                        advertising {
                            video {
                                ssaiParams
                                csaiAdServerUrl
                            }
                            onPause {
                                slotName
                                custParams
                                allowMultipleAop
                            }
                        }
                    }
                }
            }
        """.trimIndent(), videoId)

        // Uses the profile client, so 401 to 403 here surface as InvalidProfileException.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    // A blank or null body, or a reply without the video object, yields the shared
                    // empty VideoData instead of an error.
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, SportVideoResponseWrapper::class.java)
                        // toVideoData bridges the sport-specific response shape to VideoData, so
                        // callers of sportVideo and video handle the same type.
                        return@map wrapper.data?.videoData?.toVideoData() ?: emptyVideoData
                    } else {
                        return@map emptyVideoData
                    }
                }
    }

    /**
     * Fetches one video with its playback, schedule and rating fields, falling back to the shared
     * empty VideoData when the reply has none.
     */
    fun video(videoId: String): Single<VideoData> {
        // Cache eviction runs at call time on the caller's thread, not at subscription, and any
        // failure while clearing is swallowed so the query is still built and returned.
        try{
            // Clears the thumbnail client's entire cache, not just the entries for this video.
            CommonGlobal.thumbnailOkHttpClient.cache?.let { okHttpCache ->
                okHttpCache.evictAll()
            }
            // Clears the main client's cache as well; the request itself already bypasses the
            // cache through FORCE_NETWORK.
            CommonGlobal.okHttpClient.cache?.let { okHttpCache ->
                okHttpCache.evictAll()
            }
        }catch (e: Exception){
            //ignore
        }

        // The video id is inserted verbatim into the query, with no quoting or escaping.
        val requestString = String.format("""
            {
                video(id: %s) {
                    id
                    type
                    badge
                    image
                    primaryLabel
                    secondaryLabel
                    season
                    episode
                    captions
                    synopsis
                    rating {
                        classification
                        advisoryWarnings
                    }
                    analytics {
                        showId
                        videoId
                        screenName
                        pageType
                        streamId
                        videoName
                    }
                    schedule {
                        windows  {
                            from
                            to
                            state
                        }
                    }
                    duration {
                        total
                        watched
                    }
                    playback {
                        bcPayload
                        live {
                            url
                            state
                            dvrEnabled
                        }
                        youbora {
                            title
                            accountCode
                            contentId
                        }
                        advertising {
                            video {
                                ssaiParams
                                csaiAdServerUrl
                            }
                            onPause {
                                slotName
                                custParams
                                allowMultipleAop
                            }
                        }
                    }
                }
            }
        """.trimIndent(), videoId)

        // Unlike sportVideo, the parsed videoData is returned as-is, with no conversion step.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, VideoResponseWrapper::class.java)
                        // A reply whose data or video is missing gives the shared empty instance,
                        // so callers test for emptiness rather than for null.
                        return@map wrapper.data?.videoData ?: emptyVideoData
                    } else {
                        return@map emptyVideoData
                    }
                }
    }

    /**
     * Fetches a show's details together with its first Extra video, its smart-watch video and its
     * analytics fields; the show id is inserted verbatim into the query.
     */
    fun show(showId: String): Single<ShowData> {
        val requestString = String.format("""
            {
            show(id: %s) {
                id
                title
                synopsis
                availability
                message
                captions
                genres
                moods
                episodes
                seasons
                extras
                favourited
                unwatched
                releaseYear
                rating {
                    classification
                    advisoryWarnings
                }
                videoCollections {
                    label
                    name
                }
                videoCollection(name: "Extra", Parameters: {offset: 0, limit: 1}) {
                    label
                    name
                    videos {
                        id
                    }
                }
                sponsors {
                    logo
                    label
                }
                distributor {
                    image
                    label
                }
                brandedChannel {
                    image
                    label
                }
                trailers {
                    id
                }
                smartWatch {
                    label
                    video {
                        id
                        type
                        badge
                        primaryLabel
                        secondaryLabel
                        season
                        episode
                        captions
                        synopsis
                        warning
                        rating {
                            classification
                            advisoryWarnings
                        }
                        schedule {
                            windows  {
                                from
                                to
                                state
                            }
                        }
                        duration {
                            total
                            watched
                        }
                    }
                }
                coverImage
                tileImage
                type
                analytics {
                    showId
                    screenName
                    pageType
                }
            }
            }
        """.trimIndent(), showId)

        // Parses the body into ShowResponseWrapper and emits its showData.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    // A blank body or a reply without data maps to null here rather than to an
                    // empty model.
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, ShowResponseWrapper::class.java)
                        return@map wrapper.data?.showData
                    } else
                        return@map null
                }
    }

    /**
     * Loads one page of a show's video collection. A null or empty name selects the query without
     * a name argument. A blank but non-empty name such as one space is still sent as the
     * collection name, whereas videoCollectionEpisodic treats it as no name.
     */
    fun videoCollectionProgressive(showId: String, name: String?, offset: Int, limit: Int): Single<VideoCollectionData> {
        val requestString : String

        // Both branches give the same fields for each video; they differ only in whether the
        // collection name is part of the query.
        if(!name.isNullOrEmpty()) {
            // Placeholders take showId, name, offset and limit in that order. For example, showId
            // 42, name Season 1, offset 20 and limit 10 produce videoCollection(name: "Season 1",
            // Parameters: {offset: 20, limit: 10}). The name sits inside quotes but is not
            // escaped.
            requestString = String.format("""
                {
                show(id: %s) {
                    id
                    title
                    videoCollection(name: "%s", Parameters: {offset: %s, limit: %s}) {
                        label
                        name
                        videos {
                            id
                            type
                            badge
                            image
                            primaryLabel
                            secondaryLabel
                            season
                            episode
                            captions
                            synopsis
                            warning
                            rating {
                                classification
                                advisoryWarnings
                            }
                            schedule {
                                windows  {
                                    from
                                    to
                                    state
                                }
                            }
                            duration {
                                total
                                watched
                            }
                            analytics {
                                showId
                                videoId
                                screenName
                                pageType
                                streamId
                                videoName
                            }
                        }
                    }
                }
                }
            """.trimIndent(), showId, name, offset.toString(), limit.toString())
        }else
        {
            // Without a name only three placeholders are used: showId, offset and limit.
            requestString = String.format("""
                {
                show(id: %s) {
                    id
                    title
                    videoCollection(Parameters: {offset: %s, limit: %s})  {
                        label
                        name
                        videos {
                            id
                            type
                            badge
                            image
                            primaryLabel
                            secondaryLabel
                            season
                            episode
                            captions
                            synopsis
                            warning
                            rating {
                                classification
                                advisoryWarnings
                            }
                            schedule {
                                windows  {
                                    from
                                    to
                                    state
                                }
                            }
                            duration {
                                total
                                watched
                            }
                            analytics {
                                showId
                                videoId
                                screenName
                                pageType
                                streamId
                                videoName
                            }
                        }
                    }
                }
                }
            """.trimIndent(), showId, offset.toString(), limit.toString())
        }


        // Reads the collection through the show object in the reply and emits it, or null when the
        // body is blank or the path is missing.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, VideoCollectionResponseWrapper::class.java)
                        return@map wrapper.data?.videoCollectionShow?.videoCollection
                    } else
                        return@map null
                }
    }

    /**
     * Same query shape as videoCollectionProgressive, but with defaults of offset 0 and limit 250,
     * and a blank name, including whitespace only, selects the unnamed collection.
     */
    fun videoCollectionEpisodic(showId: String, name: String, offset: Int = 0, limit: Int = 250): Single<VideoCollectionData> {
        // isNotBlank is used here, so a name of three spaces gives the query without a name
        // argument.
        val requestString = if (name.isNotBlank()) {
            String.format("""
                {
                show(id: %s) {
                    id
                    title
                    videoCollection(name: "%s", Parameters: {offset: %s, limit: %s}) {
                        label
                        name
                        videos {
                            id
                            type
                            badge
                            image
                            primaryLabel
                            secondaryLabel
                            season
                            episode
                            captions
                            synopsis
                            warning
                            rating {
                                classification
                                advisoryWarnings
                            }
                            schedule {
                                windows  {
                                    from
                                    to
                                    state
                                }
                            }
                            duration {
                                total
                                watched
                            }
                            analytics {
                                showId
                                videoId
                                screenName
                                pageType
                                streamId
                                videoName
                            }
                        }
                    }
                }
                }
            """.trimIndent(), showId, name, offset.toString(), limit.toString())
        } else {
            // This branch uses the offset and limit arguments in the same way as the named
            // branch.
            String.format("""
                {
                show(id: %s) {
                    id
                    title
                    videoCollection(Parameters: {offset: %s, limit: %s})  {
                        label
                        name
                        videos {
                            id
                            type
                            badge
                            image
                            primaryLabel
                            secondaryLabel
                            season
                            episode
                            captions
                            synopsis
                            warning
                            rating {
                                classification
                                advisoryWarnings
                            }
                            schedule {
                                windows  {
                                    from
                                    to
                                    state
                                }
                            }
                            duration {
                                total
                                watched
                            }
                            analytics {
                                showId
                                videoId
                                screenName
                                pageType
                                streamId
                                videoName
                            }
                        }
                    }
                }
                }
            """.trimIndent(), showId, offset.toString(), limit.toString())
        }


        // Parsing matches videoCollectionProgressive: the collection under the returned show, or
        // null.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, VideoCollectionResponseWrapper::class.java)
                        return@map wrapper.data?.videoCollectionShow?.videoCollection
                    } else
                        return@map null
                }
    }

    /**
     * Fetches the previous-episode list for a video with only basic display and rating fields; the
     * id is inserted verbatim.
     */
    fun previousEpisodes(videoId: String): Single<List<VideoData>> {
        val requestString = String.format("""
            {
                previousEpisode(id: %s) {
                    id
                    type
                    badge
                    image
                    primaryLabel
                    secondaryLabel
                    season
                    episode
                    captions
                    synopsis
                    rating {
                        classification
                        advisoryWarnings
                    }
                }
            }
        """.trimIndent(), videoId)

        // A missing list or a blank body gives an empty list, so subscribers never receive null
        // from this method.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, PreviousVideosResponseWrapper::class.java)
                        // The previousEpisode query field is read from the wrapper's
                        // previousVideos property.
                        return@map wrapper.data?.previousVideos ?: emptyList()
                    } else
                        return@map emptyList()
                }
    }

    /**
     * Fetches the next-episode list with analytics, schedule, duration and playback advertising
     * fields, enough to start the next video; the id is inserted verbatim.
     */
    fun nextEpisodes(videoId: String): Single<List<VideoData>> {
        val requestString = String.format("""
            {
                nextEpisode(id: %s) {
                    id
                    type
                    badge
                    image
                    primaryLabel
                    secondaryLabel
                    season
                    episode
                    captions
                    synopsis
                    rating {
                        classification
                        advisoryWarnings
                    }
                    analytics {
                        showId
                        videoId
                        screenName
                        pageType
                        streamId
                        videoName
                    }
                    schedule {
                        windows  {
                            from
                            to
                            state
                        }
                    }
                    duration {
                        total
                        watched
                    }
                    playback {
                        bcPayload
                        advertising {
                            video {
                                ssaiParams
                                csaiAdServerUrl
                            }
                            onPause {
                                slotName
                                custParams
                                allowMultipleAop
                            }
                        }
                    }
                }
            }
        """.trimIndent(), videoId)

        // A missing list or a blank body gives an empty list, as in previousEpisodes.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, NextVideosResponseWrapper::class.java)
                        return@map wrapper.data?.nextVideos ?: emptyList()
                    } else
                        return@map emptyList()
                }
    }

    /**
     * Fetches shows related to the given show with tile and episode-count fields and the total
     * duration of each smart-watch video.
     */
    fun relatedShowsCollection(showId: String): Single<List<ShowData>?> {
        val requestString = String.format("""
            {
                relatedShows(id: %s) {
                    id
                    title
                    synopsis
                    tileImage
                    genres
                    seasons
                    episodes
                    smartWatch {
                        video {
                            duration {
                                total
                            }
                        }
                    }
                }
            }
        """.trimIndent(), showId)

        // Unlike the episode lists, a missing result becomes null rather than an empty list, which
        // the nullable element type allows.
        return sendGraphQlRequest(requestBodyString = requestString)
                .map {
                    if (it.isNotNullOrBlank()) {
                        val wrapper = gson.fromJson(it, RelatedShowsResponseWrapper::class.java)
                        return@map wrapper.data?.relatedShows
                    } else
                        return@map null
                }
    }

    /**
     * Asks the server for its current date and time with the smallest possible query, sent through
     * the no-profile client.
     */
    fun serverTime(): Single<ServerTime?> {
        val requestString = "{ dateTime }"

        // unAuthNoProfile makes this call clear that client's cache first, and reports 401 to 403
        // as an unknown error rather than an invalid profile.
        return sendGraphQlRequest(requestBodyString = requestString, unAuthNoProfile = true)
                .map {
                    if (it.isNotNullOrBlank()) {
                        // Parses straight into DateTimeResponse without a wrapper, and its data is
                        // emitted as the ServerTime, or null when the body is blank.
                        val response = gson.fromJson(it, DateTimeResponse::class.java)
                        return@map response.data
                    } else
                        return@map null
                }
    }

    companion object {

        /**
         * Created eagerly with the companion, so every caller shares one broker.
         */
        val instance = GraphQLServiceBroker()

        /**
         * Matched against each error's classification ignoring case, and checked before the other
         * two.
         */
        private const val ERROR_ACCESS_DENIED = "UnauthorizedAccess"
        /**
         * Matched with exact case; a differently cased NotFound is ignored, and the body is
         * returned as a success.
         */
        private const val ERROR_NOT_FOUND = "NotFound"
        /**
         * Matched with exact case, like ERROR_NOT_FOUND.
         */
        private const val ERROR_UNKNOWN = "Unknown"

        /**
         * Shared by all parsing in this class. Under UPPER_CAMEL_CASE, a field without an explicit
         * serialized name is matched to the JSON key with its first letter upper-cased, so a field
         * called errors reads the key Errors. Date fields are read through the registered
         * Iso8601DateGsonAdapter instead of Gson's default date handling.
         */
        val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date::class.java, Iso8601DateGsonAdapter())
                .create()
    }
}
