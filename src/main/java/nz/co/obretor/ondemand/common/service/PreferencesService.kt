/*
 * Declares the Retrofit endpoints that record watch progress and set single or bulk favourites,
 * returning RxJava2 Completable or Single results on the IO scheduler. create combines
 * CommonGlobal.okHttpClient with a Gson set up for upper camel case names and a custom
 * AnalyticsBundle adapter. Request bodies and FavouritesDto responses pass through that Gson.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.play.model.FavouritesDto
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

interface PreferencesService {

    companion object Factory {
        /**
         * AnalyticsBundle values are converted by AnalyticsBundleGsonAdapter instead of by field
         * reflection. Fields that carry SerializedName, such as those in OptInFavouritesPayload,
         * keep their given names over the naming policy.
         */
        val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
            .create()

        fun create(): PreferencesService {
            val retrofit = Retrofit.Builder()
                .client(CommonGlobal.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://api.service.example")
                .build()

            return retrofit.create(PreferencesService::class.java)
        }
    }

    /**
     * The caller supplies the whole target URL, and a relative value is resolved against the base
     * URL.
     */
    @POST
    fun setDurationWatched(@Url url: String, @Body duration: DurationPayload): Completable

    @POST
    fun setFavourite(@Url url: String, @Body isFavourite: FavouritePayload): Single<FavouritesDto>

    /**
     * The platform value fills the path segment, and the leading slash makes this path replace any
     * path on the base URL.
     */
    @POST("/api/v1/{platform}/play/shows/preferences")
    fun setFavourites(@Path("platform") platform: String, @Body favourites: OptInFavouritesPayload): Completable
}
