/*
 * Declares the Retrofit call that asks the unauthenticated GraphQL endpoint for the server time.
 * Its companion builds the implementation on the unauthenticated OkHttp client.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.Single

import io.reactivex.schedulers.Schedulers

import nz.co.obretor.ondemand.common.CommonGlobal

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface UnauthService {
    /**
     * The GraphQL query goes in the URL as the query parameter, and by default it asks only for
     * dateTime.
     */
    @GET("/play/v1/graphql")
    fun serverTime(@Query("query") queryName: String = "{dateTime}"): Single<DateTimeResponse>

    companion object Factory {
        // With the upper camel case policy, a field dateTime maps to the JSON key DateTime unless
        // @SerializedName names the key explicitly.
        val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .create()

        fun create(): UnauthService {
            // Every call is subscribed on the io scheduler by default, so callers need no
            // subscribeOn. Responses are read with the Gson set up above.
            val retrofit = Retrofit.Builder()
                    .client(CommonGlobal.unAuthOkHttpClientNoProfileId)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl("https://api.streaming.example")
                    .build()

            return retrofit.create(UnauthService::class.java)
        }
    }
}
