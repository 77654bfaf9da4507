/*
 * Declares a Retrofit endpoint that fetches a VideoPlayback from any URL and returns it as an
 * RxJava2 Single. create wires the unauthenticated OkHttp client, a Gson converter and a call
 * adapter that subscribes on the IO scheduler to a fixed base URL.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.embedded.VideoPlayback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

interface MockService {

    companion object Factory {
        /**
         * Maps upper camel case JSON keys onto fields, so a JSON key Title fills a field named
         * title, except where a field's SerializedName says otherwise.
         */
        val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .create()

        /**
         * Each call builds a new Retrofit instance and a new service proxy.
         */
        fun create(): MockService {
            val retrofit = Retrofit.Builder()
                .client(CommonGlobal.unAuthOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://api.service.example")
                .build()

            return retrofit.create(MockService::class.java)
        }
    }

    @GET
    fun getMockPlayback(@Url url: String): Single<VideoPlayback>
}
