/*
 * Drives the live TV screen: it loads the EPG channel list, fetches a chosen channel's page and
 * schedule, and picks the stream URL to play, publishing each result as a ViewState through
 * viewStateSubject. Attaching a view calls loadChannelList, which rebuilds channels and selects a
 * starting index through onChannelSelected with forcePlay set. onChannelSelected fetches the
 * channel page, fills that ChannelItem's analytics and streamUrl, emits ChannelDetailLoaded and
 * may call playChannel, which reads those fields to emit ChannelUrlLoaded. The last played channel
 * id is kept in shared preferences and serves both as the default starting channel and as the
 * check that skips replaying the same channel.
 */
package nz.co.obretor.ondemand.live

import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.play.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.embedded.ChannelDetail
import nz.co.obretor.ondemand.play.model.embedded.Programme
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ChannelPlayer
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.EpgRow
import nz.co.obretor.ondemand.play.model.utility.MediaDataService
import nz.co.obretor.ondemand.play.utility.Segment
import epg.ChannelItem
import api.ApiClientProvider
import livestream.LivestreamParams

class LiveChannelPresenter(
        private val initialChannelId: String? = null
) : BaseTVPresenter<LiveChannelPresenter.ViewState, LiveChannelPresenter>() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    private val channels = arrayListOf<ChannelItem>()
    /**
     * Read once when the presenter is constructed and reused for every dynamic-ads stream URL
     * built later.
     */
    private val consumerId = OnDemandApp.instance.appComponent.userComponent.consumerId()

    sealed class ViewState {

        // Equality and hashing cover both fields, so two list states with equal contents and
        // position compare equal.
        class ChannelListLoaded(val channels: List<ChannelItem>, val initialPosition: Int) : ViewState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ChannelListLoaded) return false

                if (channels != other.channels) return false
                if (initialPosition != other.initialPosition) return false

                return true
            }

            override fun hashCode(): Int {
                var result = channels.hashCode()
                result = 31 * result + initialPosition
                return result
            }

            override fun toString(): String {
                return "CHANNEL_LIST_LOADED(channels=$channels, initialPosition=$initialPosition)"
            }
        }

        class ChannelDetailLoaded(val channelId: String, val brandColor: String, val programmes: List<Programme>) : ViewState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ChannelDetailLoaded) return false

                if (channelId != other.channelId) return false
                if (brandColor != other.brandColor) return false
                if (programmes != other.programmes) return false

                return true
            }

            override fun hashCode(): Int {
                var result = channelId.hashCode()
                result = 31 * result + brandColor.hashCode()
                result = 31 * result + programmes.hashCode()
                return result
            }

            override fun toString(): String {
                return "CHANNEL_DETAIL_LOADED(channelId=$channelId, brandColor=$brandColor, programmes=$programmes)"
            }
        }

        // analyticsBundles may be null and then contributes 0 to the hash.
        class ChannelUrlLoaded(val streamUrl: String, val analyticsBundles: List<AnalyticsBundle>?) : ViewState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ChannelUrlLoaded) return false

                if (streamUrl != other.streamUrl) return false
                if (analyticsBundles != other.analyticsBundles) return false

                return true
            }

            override fun hashCode(): Int {
                var result = streamUrl.hashCode()
                result = 31 * result + (analyticsBundles?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "CHANNEL_URL_LOADED(streamUrl=$streamUrl, analyticsBundles=$analyticsBundles)"
            }
        }

        object Idle : ViewState()
    }

    fun loadChannelList() {

        view?.showLoading()
        // On success channels is cleared first, so repeated loads replace the list rather than
        // append to it.
        launch(
                request = ApiClientProvider.shared.api.getEpgChannels(),
                onSuccess = { response ->

                    channels.clear()

                    val channelHrefs = mutableSetOf<String>()
                    val epgChannels = arrayListOf<ChannelItem>()
                    response.forEach {
                        // Entries without a channelHref are dropped, and only the first entry for
                        // each href is kept.
                        if (it.channelHref == null || channelHrefs.contains(it.channelHref!!)) {
                            return@forEach
                        }
                        channelHrefs.add(it.channelHref!!)
                        // An entry becomes a ChannelItem only when the channel, its live stream
                        // URL and its page href are all present; otherwise the chain yields null
                        // and nothing is added.
                        it.channel?.let { channel ->
                            channel.publisherMetadata?.liveStreamUrl?.let { liveStreamUrl ->
                                channel.page?.href?.let { pageHref ->
                                    val channelLight = channel.channelLogoOnLightUrl?.src ?: ""
                                    // The dark logo falls back to the light logo, which itself
                                    // falls back to an empty string.
                                    val channelDark = channel.channelLogoOnDarkUrl?.src ?: channelLight
                                    ChannelItem(
                                            channelId = channel.channelId,
                                            liveStreamUrl = liveStreamUrl,
                                            pageHref = pageHref,
                                            channelLogoUrl = channelDark,
                                            brandColor = channel.brandColor ?: "",
                                            detailHref = channel.detailHref ?: ""
                                    )
                                }
                            }
                        }?.let {
                            epgChannels.add(it)
                        }
                    }
                    // The channel list is repeated 20 times and selection starts in the middle
                    for (i in 0 until 20) {
                        // addAll adds the same ChannelItem references each time, so every repeat
                        // of a channel is one object, and fields set later in onChannelSelected
                        // show up on all its copies.
                        channels.addAll(epgChannels)
                    }
                    if (channels.isNotEmpty()) {
                        // Starting channel id comes from the constructor argument, then the last
                        // played channel preference, then a fixed default id.
                        val channelId = initialChannelId
                                ?: (OnDemandApp.instance.preference.prefs.getString("KEY_LAST_PLAYED_CHANNEL", null)
                                    ?: "tvnz-1")
                        // Only the upper half is searched. Example: 3 unique channels give 60
                        // items, the search runs over 30..59, and with no match the index is 30,
                        // which is 30 mod 3 = 0, the first channel.
                        val channelIndex = (channels.size / 2..channels.lastIndex).firstOrNull { channels[it].channelId == channelId }
                                ?: (channels.size / 2)
                        onChannelSelected(channelIndex, true)
                        // The presenter's own mutable list is passed, not a copy, so a later
                        // reload changes the list this state holds.
                        viewStateSubject().onNext(ViewState.ChannelListLoaded(channels, channelIndex))

                    }

                },
                onError = { error: Throwable ->
                    Logger.e(error, error.message ?: "channel error")
                    false
                }
        )

    }

    fun onChannelSelected(index: Int, forcePlay: Boolean) {
        // getOrNull also returns for negative indices, so any index outside channels does nothing.
        if (index >= channels.size) return
        val channelItem = channels.getOrNull(index) ?: return
        launch(
                request = ApiClientProvider.shared.getPage(channelItem.pageHref),
                onSuccess = { page ->
                    if (view != null) {
                        // Page analytics are tracked only while the activity is alive, but the
                        // rest of the handling still runs without it.
                        view?.activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
                            page.analytics?.let { analytics ->
                                Segment.shared.trackBundles(it, analytics)
                            }
                        }
                        page.heroSlot?.modules?.let {
                            val epgRow: EpgRow? = it.firstOrNull { module ->
                                module is EpgRow
                            } as? EpgRow
                            epgRow?.let {
                                // If the detail href does not resolve to a ChannelDetail, no state
                                // is emitted and the channel is not played.
                                val item = MediaDataService.shared.getMediaItem(channelItem.detailHref)
                                if (item is ChannelDetail) {
                                    channelItem.analytics = item.analytics
                                    // Cleared before rebuilding so a dynamic-ads URL from an
                                    // earlier selection of this channel is not reused.
                                    channelItem.streamUrl = ""
                                    page.heroSlot?.modules?.firstOrNull {
                                        it is ChannelPlayer
                                    }?.let {
                                        val player = (it as? ChannelPlayer)?.player
                                        if (player?.isDynamicAdsEnabled == true) {
                                            // A dynamic-ads URL is built only when the player
                                            // enables dynamic ads and a consumer id exists; a null
                                            // or blank result leaves streamUrl empty, so
                                            // playChannel falls back to liveStreamUrl.
                                            if (!consumerId.isNullOrEmpty()) {
                                                val custParams = LivestreamParams.additionalLivestreamCustParams()
                                                val streamUrl = player.buildLiveStreamUrl(consumerId, custParams)
                                                if(streamUrl != null && !streamUrl.isBlank()) {
                                                    channelItem.streamUrl = streamUrl
                                                }
                                            }
                                        }
                                    }
                                    // The schedule comes from the EpgRow found in the hero slot,
                                    // alongside the channel's id and brand color.
                                    viewStateSubject().onNext(ViewState.ChannelDetailLoaded(channelItem.channelId, channelItem.brandColor, epgRow.channelEPG))
                                    if (forcePlay) {
                                        playChannel(index, forcePlay)
                                    }
                                }
                            }
                        }
                    }
                },
                onError = { error: Throwable ->
                    Logger.e(error, "Channel page load error, pageHref=${channelItem.pageHref}")
                    false
                })
    }

    fun playChannel(index: Int, forcePlay: Boolean) {
        if (index >= channels.size) return
        val channelItem = channels[index]
        // Reselecting the channel that was last played, without forcePlay, only hides the loading
        // state and emits no URL.
        if (OnDemandApp.instance.preference.prefs.getString("KEY_LAST_PLAYED_CHANNEL", null) == channelItem.channelId && !forcePlay) {
            view?.hideLoading(false)
            return
        } else {
            // Stored before emitting, so the next loadChannelList starts on this channel and the
            // next unforced play of it is skipped.
            OnDemandApp.instance.preference.prefs.edit().putString("KEY_LAST_PLAYED_CHANNEL", channelItem.channelId).apply()
            // A non-empty streamUrl wins; otherwise liveStreamUrl is used. Example: streamUrl ""
            // or null gives liveStreamUrl.
            val streamUrl = if(!channelItem.streamUrl.isNullOrEmpty()) channelItem.streamUrl ?: channelItem.liveStreamUrl else channelItem.liveStreamUrl
            viewStateSubject().onNext(ViewState.ChannelUrlLoaded(streamUrl, channelItem.analytics))
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Each attach reloads the list, which again selects and force-plays the starting channel.
        loadChannelList()
    }
}
