/*
 * Declares the analytics and config endpoints as a second Retrofit interface, using the same host
 * and the same shared OkHttp client as ConsumerService. Its gson adds a FeatureToggleConfig
 * adapter on top of the same naming policy and adapters, so toggle payloads are decoded by that
 * adapter while other fields follow the capitalised keys. Each call returns a Single that starts
 * on subscription and runs on the io scheduler.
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
import nz.co.obretor.ondemand.common.model.AnalyticsResponseDto
import nz.co.obretor.ondemand.common.model.FeatureToggleConfig
import nz.co.obretor.ondemand.common.model.FeatureToggleConfigAdapter
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.common.model.TogglesDto
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ConsumerServiceUnAuth {
    companion object Factory {
        val gson: Gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date::class.java, Iso8601DateGsonAdapter())
                    .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                    .registerTypeAdapter(FeatureToggleConfig::class.java, FeatureToggleConfigAdapter())
                    .create()

        fun create(): ConsumerServiceUnAuth = Retrofit.Builder()
                .client(CommonGlobal.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://consumer-api.example")
                .build()
                .create(ConsumerServiceUnAuth::class.java)
    }

    /**
     * Retrofit appends pageType as an encoded query parameter, so getAnalytics("home") requests
     * /api/v1/android/play/analytics?pageType=home. Any HTTP failure fails the Single.
     */
    @GET("/api/v1/android/play/analytics")
    fun getAnalytics(@Query("pageType") pageType: String): Single<AnalyticsResponseDto>

    /**
     * Toggles come from the v2 path, while the other calls here use v1.
     */
    @GET("/api/v2/android/play/config/toggles")
    fun getToggles(): Single<TogglesDto>

    @GET("/api/v1/{platform}/play/config/segment")
    fun segmentConfig(@Path("platform") platform: String): Single<SegmentConfig>

}
