/*
 * Declares the Retrofit interface for the play content API, along with the shared Gson setup that
 * parses its responses. create builds the service on the shared OkHttp client, and every call
 * returns an RxJava Single. linkParentReferences walks a parsed Page from layout to slots to
 * modules to items, setting parent links and module positions. It recurses into section layouts
 * that it resolves through MediaDataService.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.common.model.EpgChannel
import nz.co.obretor.ondemand.common.model.EpgChannelGsonAdaptor
import nz.co.obretor.ondemand.common.model.FeatureToggleConfig
import nz.co.obretor.ondemand.common.model.FeatureToggleConfigAdapter
import nz.co.obretor.ondemand.play.model.MenuDto
import nz.co.obretor.ondemand.play.model.MenuLink
import nz.co.obretor.ondemand.play.model.MenuLinkGsonAdapter
import nz.co.obretor.ondemand.common.model.SearchResult
import nz.co.obretor.ondemand.common.model.SpeedTest
import nz.co.obretor.ondemand.common.model.embedded.ChannelSchedule
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.embedded.MediaItemGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.SectionModule
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.common.model.embedded.ShowVideoListGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.PageGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.Layout
import nz.co.obretor.ondemand.common.model.page.layout.LayoutGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ModuleGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.SortedContentList
import nz.co.obretor.ondemand.common.model.support.HtmlBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ContentService {

    companion object Factory {
        /**
         * UPPER_CAMEL_CASE maps JSON names such as "VideoId" to the field videoId. The registered
         * adapters handle dates and the page, module and media types, and create plugs this
         * instance into Retrofit.
         */
        val gson: Gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date::class.java, Iso8601DateGsonAdapter())
                .registerTypeAdapter(Page::class.java, PageGsonAdapter())
                .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                .registerTypeAdapter(EmbeddedItem::class.java, MediaItemGsonAdapter())
                .registerTypeAdapter(Layout::class.java, LayoutGsonAdapter())
                .registerTypeAdapter(Module::class.java, ModuleGsonAdapter())
                .registerTypeAdapter(ShowVideoList::class.java, ShowVideoListGsonAdapter())
                .registerTypeAdapter(EpgChannel::class.java, EpgChannelGsonAdaptor())
                .registerTypeAdapter(MenuLink::class.java, MenuLinkGsonAdapter())
                .registerTypeAdapter(FeatureToggleConfig::class.java, FeatureToggleConfigAdapter())
                .create()

        /**
         * Calls are subscribed on the RxJava io scheduler. Any path in the endpoint annotations
         * resolves against the base URL.
         */
        fun create(): ContentService {
            val retrofit = Retrofit.Builder()
                    .client(CommonGlobal.okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory
                            .createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("https://api.example")
                    .build()

            return retrofit.create(ContentService::class.java)
        }

        /**
         * Provides a mechanism for self referencing nested models, it recursively iterates the tree
         * structure of the passed in page param, assigning the equivalent child object a parent
         * object.
         *
         * @param page: reference to the top level page object of which we wish to link parent
         * references.
         */
        fun linkParentReferences(page: Page) {
            // A page without a layout is left unlinked.
            page.layout?.let { layout ->
                layout.parent = page

                // Start drilling down
                linkParentReferences(layout)
            }
        }

        /**
         * Section list items hold API hrefs rather than nested objects. Each href is looked up
         * through MediaDataService.shared, and only results that are SectionModules with a layout
         * are linked, with their layout's parent set to this module before recursing.
         */
        private fun linkParentReferences(module: Module) {
            // Media items are not referenced by ID, but API links

            if (module is SectionModuleList) {
                module.items.forEach {
                    val mediaItem = MediaDataService.shared
                            .getMediaItem(it.href)

                    if (mediaItem is SectionModule) {
                        val sectionModule = mediaItem

                        sectionModule.layout?.let { layout ->
                            layout.parent = module

                            linkParentReferences(layout)
                        }
                    }
                }
            } else if (module is SortedContentList) {
                module.sections.forEach { category ->
                    module.items.forEach {
                        it.parent = module
                    }
                }
            } else if (module is HeroTile) {
                // A hero tile's optional link gets the tile as its parent.
                module.link?.let { it.parent = module }
            }

            // This runs for every module type, after the type-specific steps, so every item ends
            // with its containing module as parent.
            module.items.forEach {
                it.parent = module
            }
        }

        /**
         * Slots are entries in a map, so each slot's value gets the layout as its parent.
         */
        private fun linkParentReferences(layout: Layout) {
            layout.slots.forEach { slot ->
                slot.value.parent = layout

                // Positions restart at 1 in each slot. The counter only moves past a module that
                // has items or is a FeaturedFavourites, so empty modules share the next module's
                // number: modules A (items), B (empty), C (items) get 1, 2, 2.
                var position = 1
                slot.value.modules.forEach {
                    it.parent = slot.value

                    it.position = position

                    if (it.items.isNotEmpty() || it is FeaturedFavourites) {
                        position += 1
                    }

                    // The position and parent are set before recursing, so nested linking runs
                    // with both already assigned.
                    linkParentReferences(it)
                }
            }
        }
    }

    /**
     * Api service for tv - the page link is passed already encoded so it is not escaped
     */
    @GET("/api/v4/androidtv/play/page{pageLink}")
    fun getPageTv(@Path(value = "pageLink", encoded = true) pageLink: String): Single<Page>

    /**
     * Api service for mobile
     */
    @GET("/api/v5/android/play/page{pageLink}")
    fun getPageMobile(@Path(value = "pageLink", encoded = true) pageLink: String): Single<Page>

    /**
     * Returns the mobile home page as a Page, parsed through PageGsonAdapter.
     */
    @GET("/api/v4/android/play/page")
    fun getHomePageContent(): Single<Page>

    /**
     * Uses the register page path, returning a Page.
     */
    @GET("/api/v4/android/play/page/register")
    fun getTinderShows(): Single<Page>

    @GET("/api/v4/android/play/page/search")
    fun getSearchPageMobile(): Single<Page>

    @GET("/api/v4/androidtv/play/page/search")
    fun getSearchPageTv(): Single<Page>

    /**
     * The platform is substituted into the path, for example "android" or "androidtv" as used
     * elsewhere here.
     */
    @GET("/api/v1/{platform}/play/menu")
    fun getMenu(@Path("platform") platform: String): Single<MenuDto>

    /**
     * Passing an absolute href uses it as-is, while a relative path resolves against the base URL.
     */
    @GET
    fun getPageWithHref(@Url pageHref: String): Single<Page>

    /**
     * The includeTypes parameter is repeated, once per content type to search, and the keyword is
     * appended as q.
     */
    @GET("/api/v1/android/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo")
    fun searchMobile(@Query("q") keyword: String): Single<SearchResult>

    /**
     * This is the same search as searchMobile, with newsVideo added to the included types.
     */
    @GET("/api/v1/android/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo&includeTypes=newsVideo")
    fun searchMobileIncludeNews(@Query("q") keyword: String): Single<SearchResult>

    @GET("/api/v1/androidtv/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo")
    fun searchTv(@Query("q") keyword: String): Single<SearchResult>

    /**
     * This is the TV search with newsVideo added to the included types.
     */
    @GET("/api/v1/androidtv/play/search?includeTypes=show&includeTypes=category&includeTypes=hub&includeTypes=sportVideo&includeTypes=newsVideo")
    fun searchTvIncludeNews(@Query("q") keyword: String): Single<SearchResult>

    /**
     * The next four calls take a full or relative URL taken from earlier responses, and each
     * parses the body into the declared model.
     */
    @GET
    fun getShow(@Url url: String): Single<Show>

    @GET
    fun getEpisodesForSeason(@Url url: String): Single<ShowVideoList>

    @GET
    fun getModuleNextPage(@Url url: String): Single<Module>

    @GET
    fun getPlayback(@Url url: String): Single<VideoPlayback>

    /**
     * API Endpoint for retrieving the Speed Test in the application.
     */
    @GET("/api/v1/{platform}/play/speed-test")
    fun getSpeedTests(@Path("platform") platform: String): Single<SpeedTest>

    @GET("/api/v1/android/play/help/house-rules")
    fun getTermsAndConditions(): Single<HtmlBody>

    @GET("/api/v1/androidtv/play/epg/channels")
    fun getEpgChannelsTv(): Single<List<EpgChannel>>

    /**
     * The channel is substituted into the path, and the date is sent as a query parameter exactly
     * as given.
     */
    @GET("/api/v1/androidtv/play/epg/channels/{channel}/schedule")
    fun getEpgChannelScheduleTv(
            @Path("channel") channel: String,
            @Query("date") date: String): Single<ChannelSchedule>

    /**
     * Returns the mobile live TV page, parsed like other pages.
     */
    @GET("/api/v4/android/play/page/livetv")
    fun getLiveTVPageMobile(): Single<Page>

}
