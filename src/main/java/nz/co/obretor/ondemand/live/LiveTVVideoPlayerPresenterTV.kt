/*
 * Drives a live TV player screen. On view attach it fetches the EPG channels, filters and
 * deduplicates them into ChannelInfo entries, repeats that list twenty times and selects a
 * starting channel near the middle. Selecting a channel loads its page to track analytics, build
 * DAI ad parameters and publish its programmes, and can then play it. Playing resolves a stream
 * URL either through the playback endpoint or from the stored live stream URL, and publishes it on
 * viewStateSubject. After a playback error the selected index is re-emitted a second later on
 * selectedIndexSubject, unless retryCount is ahead of lastRetryCount.
 */
package nz.co.obretor.ondemand.live

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.embedded.ChannelDetail
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ChannelPlayer
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.EpgRow
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.video.AdUrlBuilder
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.tv.R
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * initialChannelId is matched against both a channel's id and its pageUrl when the first channel
 * is chosen; crashlytics is the instance that PlaybackErrorRecorder records playback errors to.
 */
class LiveTVVideoPlayerPresenterTV(
    private val initialChannelId: String? = null,
    val crashlytics: FirebaseCrashlytics
) : BaseTVPresenter<LiveTVVideoPlayerPresenterTV.ViewState, LiveTVVideoPlayerPresenterTV>() {

    /**
     * The states sent to the view through viewStateSubject; the shown code emits only the three
     * data classes, never Idle.
     */
    sealed class ViewState {
        object Idle : ViewState()
        /**
         * isDashStream is true only when the playback response had a non-empty dash URL, and the
         * DRM fields are set only when that response reports drmEnabled.
         */
        data class CHANNEL_URL_LOADED(
            val streamUrl: String,
            val isDashStream: Boolean,
            val drmLicenseUrl: String?,
            val drmToken: String?,
            val analyticsBundles: List<AnalyticsBundle>?,
            val analyticsBundlesV2: List<AnalyticsBundle>?
        ) : ViewState()

        /**
         * channels is the full repeated list, initialPosition indexes into it, and showChevrons is
         * true only when at least four distinct channels survived filtering.
         */
        data class CHANNEL_LIST_LOADED(
            val channels: List<ChannelInfo>,
            val initialPosition: Int,
            val showChevrons: Boolean,
        ) : ViewState()

        /**
         * programmes come from the page's EpgRow and are an empty list when the page has none.
         */
        data class CHANNEL_DETAIL_LOADED(
            val channelId: String,
            val brandColor: String,
            val programmes: List<Programme>
        ) : ViewState()
    }

    companion object Companion {
        var sharedTimestamp: Long? = null
        var loadCounter: Int = 0
    }

    /**
     * A reselection is skipped while retryCount minus lastRetryCount is positive, with null read
     * as 0; for example retryCount 3 and lastRetryCount 2 give 1, so no reselection happens.
     */
    var lastRetryCount: Int? = null
    var retryCount: Int? = null
    var recoveryJob: Job? = null

    /**
     * Index in the channel list of the channel last selected.
     */
    var selectedIndex: Int = 0
    /**
     * Holds twenty copies of the filtered channel list; every index passed to selectChannel and
     * playChannel refers to this list, not to the distinct channels.
     */
    private val channels: ArrayList<ChannelInfo> = ArrayList()
    /**
     * Read once when the presenter is built; DAI parameters are only built when it is non-null and
     * non-empty.
     */
    private val consumerId: String? =
        OnDemandApp.shared.userContext.profile.consumerId()

    /**
     * Emits the channels[] index to reselect after a playback error
     */
    val selectedIndexSubject = PublishSubject.create<Int>()

    val positionSubject = PublishSubject.create<Int>()

    val defaultScope = CoroutineScope(Dispatchers.Default)
    /**
     * Used to emit reselections on the main thread; its launches are not tied to the coroutine
     * that requested them.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Each attach refetches the channels and clears the list before rebuilding it, so repeated
     * attaches never stack extra copies.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        run {
            subscribeSingle(TvnzPlay.CONTENT_API().getEpgChannels(),
                onSuccess = { epgChannels ->
                    channels.clear()

                    val channelsSet = mutableSetOf<String>()
                    val data = ArrayList<ChannelInfo>()

                    // filter duplicates
                    epgChannels.forEach { channel ->
                        channel.channelHref?.let { channelHref ->
                            if (!channelsSet.contains(channelHref)) {
                                // An entry without a nested channel is dropped without marking its
                                // href as seen, so a later entry with the same href can still be
                                // added.
                                channel.channel?.let {
                                    var liveStreamUrl: String? =
                                        it.publisherMetadata?.liveStreamUrl
                                    var pageUrl: String? = it.page?.link
                                    // The logo prefers the dark-background image, then the light
                                    // one, then an empty string.
                                    val logoUrl =
                                        it.channelLogoOnDarkUrl?.src ?: it.channelLogoOnLightUrl?.src
                                        ?: ""
                                    val brandColor = it.brandColor ?: ""
                                    val detailHref = it.detailHref ?: ""
                                    val playbackHref = it.playbackHref

                                    // A channel is kept only when it has a page link and at least
                                    // one of a non-blank live stream URL or playback href;
                                    // otherwise it is dropped.
                                    val channelInfo: ChannelInfo? =
                                        if (pageUrl != null && (!liveStreamUrl.isNullOrBlank() || !playbackHref.isNullOrBlank())) {
                                            // playChannel treats a non-blank playbackHref as the
                                            // endpoint to fetch the stream from.
                                            ChannelInfo(
                                                it.channelId,
                                                liveStreamUrl,
                                                pageUrl,
                                                logoUrl,
                                                brandColor,
                                                detailHref,
                                                playbackHref = playbackHref
                                            )
                                        } else {
                                            null
                                        }

                                    // The href is marked as seen only once a ChannelInfo was
                                    // actually built, so only the first usable entry for each href
                                    // is kept.
                                    channelInfo?.let { ci ->
                                        channelsSet.add(channelHref)
                                        data.add(ci)
                                    }
                                }
                            }
                        }
                    }

                    // check number of channels before loading
                    val hideChevrons = data.size < 4

                    // repeat the channel list 20 times
                    for (i in 0..19) {
                        // With 5 distinct channels this gives 100 entries, so the list can be
                        // scrolled far in either direction; with 3 distinct channels hideChevrons
                        // is true.
                        channels.addAll(data)
                    }

                    if (channels.isNotEmpty()) {
                        // find initial channel from initialChannelId, lastPlayedChannel or tvnz-1
                        val channelId = initialChannelId
                            ?: OnDemandApp.shared.preference.lastPlayedChannel ?: "tvnz-1"

                        // start search at mid-point in array
                        var i = channels.size / 2
                        // Starting at the middle gives the chosen channel copies on both sides;
                        // with 100 entries the search starts at 50, the start of the eleventh
                        // copy, so a known channel matches within indexes 50 to 54.
                        while (i < channels.size) {
                            // A page link stored as the last played channel is accepted as well as
                            // a channel id.
                            if (channels[i].id == channelId || channels[i].pageUrl == channelId) {
                                // select and play channel
                                selectChannel(i, true)

                                // update UI
                                viewStateSubject.onNext(
                                    ViewState.CHANNEL_LIST_LOADED(
                                        channels,
                                        i,
                                        !hideChevrons
                                    )
                                )

                                break
                            }

                            i++
                        }

                        // The loop only reaches the list size when nothing matched, because a
                        // match breaks out with i still inside the list.
                        if (i == channels.size) {
                            // With 100 entries this selects index 50, the first channel of the
                            // eleventh copy.
                            val defaultIndex = channels.size / 2

                            // default to the mid-point if channel recall fails
                            selectChannel(defaultIndex, true)

                            // update UI
                            viewStateSubject.onNext(
                                ViewState.CHANNEL_LIST_LOADED(
                                    channels,
                                    defaultIndex,
                                    !hideChevrons
                                )
                            )
                        }
                    }
                },
                onError = { throwable ->
                    if (BuildConfig.DEBUG) {
                        // Errors are only logged in debug builds, and returning false leaves the
                        // error unhandled here.
                        loggerCache.onNext("\ne::${determineLogTag()} - ${throwable.message ?: "channel error"}")
                    }
                    false
                })
        }
    }

    /**
     * A 426 shows the DRM-not-supported dialog and a 429 the too-many-requests dialog, both
     * returning true as handled; every other code and any non-HTTP error goes to the base handler.
     */
    public override fun handleHttpError(e: Throwable): Boolean {
        if (e is HttpException) {
            if (e.code() == 426) {
                view?.showDialog(
                    OnDemandApp.shared.getString(R.string.drm_streaming_tv_not_supported),
                    OnDemandApp.shared.getText(R.string.drm_streaming_tv_not_supported_description),
                    OnDemandApp.shared.getString(R.string.error_close), "",
                    "DIALOG_GENERIC_ERROR_TAG", true
                )

                return true
            } else if (e.code() == 429) {
                view?.showDialog(
                    OnDemandApp.shared.getString(R.string.error_too_many_requests_title),
                    OnDemandApp.shared.getString(R.string.error_too_many_requests_description),
                    OnDemandApp.shared.getString(R.string.error_close), "",
                    "DIALOG_GENERIC_ERROR_TAG", true
                )

                return true
            }
        }

        return super.handleHttpError(e)
    }

    /**
     * An out-of-range index, including a negative one through getOrNull, returns without changing
     * the selection or loading anything.
     */
    fun selectChannel(index: Int, sendToSubject: Boolean) {
        if (index >= channels.size) return

        val channel = channels.getOrNull(index) ?: return
        // The index is stored before the page loads, so a later reselection after an error targets
        // this channel even if the page request fails.
        selectedIndex = index
        // This selection replaces a pending retry of the channel before.
        recoveryJob?.cancel()

        subscribeSingle(
            TvnzPlay.CONTENT_API().getPage(
                channel.pageUrl, true
            ),
            onSuccess = { page ->
                if (view != null) {
                    // Page analytics are tracked only for a live activity; the V2 analytics are
                    // tracked with the extra true flag.
                    view?.activity?.let { activity ->
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            page.analytics?.let { Segment.shared.track(activity, it) }
                            page.analyticsV2?.let { Segment.shared.track(activity, it, true) }
                        }
                    }
                    val epgRow = page.heroSlot?.modules?.firstOrNull { it is EpgRow } as? EpgRow
                    // The analytics bundles come from the media item cached under detailHref; if
                    // that item is not a ChannelDetail both bundles become null, replacing earlier
                    // values.
                    val item = MediaDataService.shared.getMediaItem(channel.detailHref)
                    channel.analyticsBundles = (item as? ChannelDetail)?.analytics
                    channel.analyticsBundlesV2 = (item as? ChannelDetail)?.analyticsV2

                    // Reset on every selection so DAI parameters from an earlier load are never
                    // reused; they stay empty unless dynamic ads are enabled, consumerId is
                    // non-empty and the builder returns a non-blank string.
                    channel.daiParams = ""
                    val channelPlayer =
                        page.heroSlot?.modules?.firstOrNull() { it is ChannelPlayer } as? ChannelPlayer
                    channelPlayer?.player?.let { channelVideoPlayer ->
                        if (channelVideoPlayer.isDynamicAdsEnabled()) {
                            consumerId?.let { consumerId ->
                                if (consumerId.isNotEmpty()) {
                                    val custParams =
                                        AdUrlBuilder.additionalLivestreamCustParams()
                                    channelVideoPlayer.buildLiveStreamDaiParams(
                                        consumerId, custParams, channel.liveStreamUrl,
                                    )?.let {
                                        if (it.isNotBlank()) channel.daiParams = it
                                    }

                                }
                            }
                        }
                    }

                    // The detail state is emitted before playback starts, so the programme list
                    // can update even when playback is not requested.
                    viewStateSubject.onNext(
                        ViewState.CHANNEL_DETAIL_LOADED(
                            channelId = channel.id,
                            brandColor = channel.brandColor,
                            programmes = epgRow?.getChannelEPG() ?: emptyList()
                        )
                    )

                    // Passing sendToSubject through as true makes playChannel skip its
                    // same-as-last-played check and always start the stream.
                    if (sendToSubject) {
                        playChannel(index, sendToSubject, false)
                    }
                }
            },
            onError = { throwable ->
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${determineLogTag()} - Channel page load error, pageHref=${channel.pageUrl}")
                }
                // return true if error handled, returns false if not
                false
            })
    }

    /**
     * The network-state callback that records a playback error with its message.
     */
    fun handleErrorNetworkState(message: String?, error: Exception?): ((Boolean) -> Unit)? =
        error?.let { PlaybackErrorRecorder(this, message ?: "", it) }

    /**
     * After a playback error the selected channel is selected (and played) again a second later.
     */
    suspend fun recoverFromPlaybackError(position: Int) {
        // The scope is built from the caller's coroutine context, so cancelling the caller during
        // the delay stops the reselection; the index used is the stored selectedIndex.
        CoroutineScope(currentCoroutineContext()).reselectChannelAfterDelay(this, selectedIndex)
    }

    /**
     * Waits one second, then re-emits the index on selectedIndexSubject only if this scope is
     * still active and no retry is pending.
     */
    internal suspend fun CoroutineScope.reselectChannelAfterDelay(
        presenter: LiveTVVideoPlayerPresenterTV, index: Int
    ) {
        // Cancellation during this delay throws out of the function, so nothing is emitted.
        delay(1000)

        // skip the reselection while a retry is pending
        val retryPending = (presenter.retryCount ?: 0).minus((presenter.lastRetryCount ?: 0)) > 0

        if (isActive && !retryPending) {
            // Emitting on mainScope delivers the index to subscribers on the main thread; once
            // launched, this emission no longer depends on the caller's scope.
            presenter.mainScope.launch(Dispatchers.Main) {
                presenter.selectedIndexSubject.onNext(index)
            }
        }
    }

    /**
     * Returns true when a playback request was started or a URL was emitted, and false for an
     * index past the end, an unforced replay of the last played channel, or a blank fallback URL.
     */
    fun playChannel(index: Int, sendToSubject: Boolean, failed: Boolean): Boolean {
        if (index >= channels.size) return false

        val channel = channels[index]

        // do not restart the channel that was played last
        val lastPlayed = OnDemandApp.shared.preference.lastPlayedChannel
        val lastChannel = channels[index].id
        // With sendToSubject false and the same channel as last time, only the loader is hidden;
        // otherwise the id is saved as the last played channel before the stream is resolved.
        if (lastPlayed == lastChannel && !sendToSubject) {
            view?.setLoaderVisible(0L, false)

            return false
        } else {
            OnDemandApp.shared.preference.lastPlayedChannel = channels[index].id
        }

        // fetch the stream via the playback endpoint, otherwise use the live stream URL
        val fetchViaPlayback = !channel.playbackHref.isNullOrBlank() && !failed
        // failed set to true forces the live stream URL branch even when a playback href exists.
        if (fetchViaPlayback) {
            view?.setLoaderVisible(0L, true)
            channel.playbackHref?.let { playbackHref ->
                subscribeSingle(
                    TvnzPlay.CONTENT_API().getPlayback(playbackHref)
                        .observeOn(AndroidSchedulers.mainThread()),
                    onSuccess = { videoPlayback ->
                        // Default to DASH, fall back to HLS if DASH not available
                        var streamUrl: String?
                        var isDashStream = true
                        if (videoPlayback.streaming?.get("dash")?.url.isNullOrEmpty()) {
                            // DASH stream not available, use HLS stream
                            streamUrl = videoPlayback.streaming?.get("hls")?.url
                            // HLS is used only when the dash URL is null or empty; if HLS is
                            // missing too, streamUrl stays null and the live stream fallback is
                            // tried.
                            isDashStream = false
                        } else {
                            // use DASH stream URL
                            streamUrl = videoPlayback.streaming?.get("dash")?.url
                        }

                        // Use DRM Licence URL if DRM is enabled
                        var drmLicenceUrl: String? = null
                        var drmToken: String? = null
                        if (videoPlayback.encryption?.drmEnabled == true) {
                            drmToken = videoPlayback.encryption?.drmToken
                            // Only the widevine licence server is read; other entries in the map
                            // are ignored.
                            drmLicenceUrl =
                                videoPlayback.encryption?.licenseServers?.get("widevine")
                        }

                        if (!streamUrl.isNullOrBlank()) {
                            streamUrl?.let {
                                // DAI parameters are appended only when the playback response
                                // reports a DAI stream, using whatever daiParams the last
                                // selectChannel stored for this channel.
                                val mergedUrl = if (videoPlayback.isDaiStream()) {
                                    it + (channel.daiParams ?: "")
                                } else {
                                    it
                                }

                                viewStateSubject.onNext(
                                    ViewState.CHANNEL_URL_LOADED(
                                        mergedUrl, isDashStream, drmLicenceUrl, drmToken,
                                        channel.analyticsBundles, channel.analyticsBundlesV2
                                    )
                                )
                            }
                        } else {
                            // Calling again with failed set to true sends this channel down the
                            // live stream URL branch.
                            playChannel(index, sendToSubject, true)
                        }
                    },
                )
            }
        } else {
            // The fallback stream URL is always sent as non-DASH with no DRM.
            var liveStreamUrl = channel.liveStreamUrl
            // A channel kept only for its playback href has no live stream URL, so nothing is
            // emitted here.
            if (liveStreamUrl.isNullOrBlank()) return false
            // Unlike the playback branch, stored DAI parameters are appended here without checking
            // whether the stream is a DAI stream.
            if (!channel.daiParams.isNullOrEmpty()) {
                // append the DAI parameters to the live stream URL
                liveStreamUrl = "$liveStreamUrl${channel.daiParams ?: ""}"
            }

            viewStateSubject.onNext(
                ViewState.CHANNEL_URL_LOADED(
                    streamUrl = liveStreamUrl ?: "",
                    isDashStream = false,
                    drmLicenseUrl = null,
                    drmToken = null,
                    analyticsBundles = channel.analyticsBundles,
                    analyticsBundlesV2 = channel.analyticsBundlesV2
                )
            )
        }

        return true
    }

}
