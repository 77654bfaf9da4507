/*
 * Retrofit interface for the GraphQL endpoint, declaring one call that reads server time. The
 * Factory builds the client from the shared CommonGlobal.okHttpClient and a Gson instance set up
 * for this API's JSON.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Single
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import io.reactivex.schedulers.Schedulers

interface GraphQLService {

    /**
     * Sends the query as the "query" URL parameter. The default {dateTime} asks only for the
     * server time, which is decoded into DateTimeResponse.
     */
    @GET("/play/v1/graphql")
    fun serverTime(@Query("query") queryName: String = "{dateTime}"): Single<DateTimeResponse>

    companion object Factory {
        // UPPER_CAMEL_CASE maps unannotated fields to capitalised keys, so a field named duration
        // would read "Duration". Fields with @SerializedName, such as DateTimeResponse.data, keep
        // their given key, and Date fields go through Iso8601DateGsonAdapter.
        val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .registerTypeAdapter(Date::class.java, Iso8601DateGsonAdapter())
            .create()

        // The call adapter runs each request on Schedulers.io(), so callers get Singles that
        // are already subscribed off the main thread.
        fun create(): GraphQLService = Retrofit.Builder()
            .client(CommonGlobal.okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("https://api.example")
            .build()
            .create(GraphQLService::class.java)
    }
}
