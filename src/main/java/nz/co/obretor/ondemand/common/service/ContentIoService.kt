/*
 * Declares the play-state endpoints of the content host. Its companion builds the Gson that
 * decodes pages and holds the code that wires parent links through a decoded page. The gson
 * registers custom adapters for Page, Layout, Module, media items and related types, so those
 * types are built by the adapters rather than by reflection. After a Page is decoded,
 * linkParentReferences walks page, layout, slots and modules. It sets each parent and a position
 * for each module within its slot, and follows section items into the layouts of SectionModule
 * objects looked up in MediaDataService.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.common.model.EpgChannel
import nz.co.obretor.ondemand.common.model.EpgChannelGsonAdaptor
import nz.co.obretor.ondemand.play.model.MenuLink
import nz.co.obretor.ondemand.play.model.MenuLinkGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.embedded.MediaItemGsonAdapter
import nz.co.obretor.ondemand.common.model.embedded.PlayState
import nz.co.obretor.ondemand.common.model.embedded.SectionModule
import nz.co.obretor.ondemand.common.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.common.model.embedded.ShowVideoListGsonAdapter
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.PageGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.Layout
import nz.co.obretor.ondemand.common.model.page.layout.LayoutGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ModuleGsonAdapter
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.SectionModuleList
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.SortedContentList
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface ContentIoService {
    companion object Factory {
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
                    .create()

        fun create(): ContentIoService = Retrofit.Builder()
                .client(CommonGlobal.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://content-api.example")
                .build()
                .create(ContentIoService::class.java)

        //This method just allows us to walk through the page and layout and set
        //references to their parents.
        fun linkParentReferences(page: Page) {
            // A null layout ends the walk here. Otherwise the layout overload links every slot and
            // module beneath it.
            page.layout?.parent = page
            page.layout?.let(::linkParentReferences)
        }

        /**
         * Links a module's children: type-specific ones for section lists and hero tiles, then
         * every item through the generic pass at the end.
         */
        private fun linkParentReferences(module: Module) {
            if (module is SectionModuleList) {
                // Each href is looked up in MediaDataService at the moment of the walk. Only a
                // SectionModule result gets its layout attached and walked, so a section that is
                // not yet available there stays unlinked. Nested layouts get their own per-slot
                // numbering.
                module.items.forEach { item ->
                    when (val mediaItem = MediaDataService.shared.getMediaItem(item.href)) {
                        is SectionModule -> {
                            mediaItem.layout?.parent = module
                            mediaItem.layout?.let(::linkParentReferences)
                        }
                    }
                }
            } else if (module is SortedContentList) {
                for (section in module.sections) {
                    for (item in module.items) {
                        item.parent = module
                    }
                }
            } else if (module is HeroTile) {
                module.link?.parent = module
            }


            // This runs for every module type after the specific branches, so items of a
            // SectionModuleList or SortedContentList also get the module as their parent here.
            module.items.forEach { it.parent = module }

        }

        private fun linkParentReferences(layout: Layout) {
            layout.slots.values.forEach { slot ->
                slot.parent = layout
                // Numbering restarts at 1 in every slot.
                var nextPosition = 1
                slot.modules.forEach { module ->

                    module.parent = slot
                    // Example: modules with 2, 0 and 3 items get positions 1, 2 and 2, because the
                    // empty module does not advance the count. A FeaturedFavourites with no items
                    // still advances it.
                    module.position = nextPosition

                    // Only modules with items, or featured favourites, move the next module's position on.
                    if (module.items.isNotEmpty() || module is FeaturedFavourites) {
                        nextPosition++
                    }
                    linkParentReferences(module)
                }
            }
        }

    }

    @GET("user/v1/play-state")
    fun getFullPlayState(@Query("group") group: String): Single<PlayState>

    /**
     * The daysAgo=1 query is fixed in the path string, so this call sends no parameters of its
     * own, whereas getFullPlayState adds group as an encoded query parameter.
     */
    @GET("user/v1/play-state?daysAgo=1")
    fun getRecentPlayState(): Single<PlayState>

}
