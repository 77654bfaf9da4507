/*
 * Declares the consumer account and profile endpoints as a Retrofit interface and builds its
 * implementation. The companion's create() joins the shared CommonGlobal.okHttpClient, a Gson
 * converter and an RxJava2 call adapter, so each call returns a lazy Single or Completable whose
 * request starts only on subscription and runs on the io scheduler. Request bodies and replies
 * both pass through the companion gson, so its naming policy and adapters decide the JSON shape.
 * Some paths take the platform as a path segment, while others fix it to android.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.AnalyticsBundleGsonAdapter
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.model.ConsumerProfilesDto
import nz.co.obretor.ondemand.play.model.CreateConsumerProfileResponse
import nz.co.obretor.ondemand.play.model.Email
import nz.co.obretor.ondemand.common.model.EndPoint
import nz.co.obretor.ondemand.play.model.LoginCredentials
import nz.co.obretor.ondemand.play.model.LogoutDeviceInfo
import nz.co.obretor.ondemand.play.model.NielsenConfig
import nz.co.obretor.ondemand.common.model.PostResult
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.ProfileIcons
import nz.co.obretor.ondemand.play.model.TokenRequest
import nz.co.obretor.ondemand.common.model.user.OnBoardingInProgressBody
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.common.model.user.SubscribeToNewsLetterBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.Result
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ConsumerService {
    companion object Factory {
        /**
         * UPPER_CAMEL_CASE capitalises each Kotlin field name for its JSON key, so a field named
         * email is written and read as Email unless the field declares its own name. Date and
         * AnalyticsBundle values go through their registered adapters instead of reflection.
         */
        val gson: Gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .registerTypeAdapter(Date::class.java, Iso8601DateGsonAdapter())
                    .registerTypeAdapter(AnalyticsBundle::class.java, AnalyticsBundleGsonAdapter())
                    .create()

        /**
         * Each call builds a new Retrofit instance and proxy. createWithScheduler makes every
         * returned stream subscribe on Schedulers.io(). Paths below start with a slash, so they
         * resolve from the host root.
         */
        fun create(): ConsumerService = Retrofit.Builder()
                .client(CommonGlobal.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl("https://consumer-api.example")
                .build()
                .create(ConsumerService::class.java)
    }

    /**
     * Wrapping the reply in Result means network and HTTP failures arrive as a normal emission
     * that holds either the response or the error, instead of reaching onError.
     */
    @POST("/api/v1/{platform}/consumer/subscribe")
    fun update(@Path("platform") platform: String, @Body value: EndPoint): Single<Result<PostResult>>

    /**
     * With a plain PostResult type, a non-2xx status fails the Single with an HttpException.
     */
    @POST("/api/v1/{platform}/consumer/registration/resend-verification-email")
    fun resendVerification(@Body email: Email, @Path("platform") platform: String): Single<PostResult>

    /**
     * Response<ResponseBody> returns the status and the raw body unparsed, so the caller must
     * check the status and decode the body itself.
     */
    @POST("/api/v1/{platform}/consumer/refresh")
    fun refreshTokens(@Body token: TokenRequest, @Path("platform") platform: String): Single<Response<ResponseBody>>

    @POST("/api/v1/{platform}/consumer/login")
    fun login(@Body credentials: LoginCredentials, @Path("platform") platform: String): io.reactivex.Single<Response<ResponseBody>>

    @GET("/api/v1/{platform}/consumer/profile-icons")
    fun getProfileIcons(@Path("platform") platform: String): Single<ProfileIcons>

    /**
     * The Completable discards any body; it completes on a 2xx status and errors otherwise.
     */
    @POST("/api/v1/android/consumer/logout")
    fun logout(@Body device: LogoutDeviceInfo): Completable

    @POST("/api/v1/android/consumer/registration/register")
    fun register(@Body info: RegistrationInfo): io.reactivex.Single<Response<ResponseBody>>

    @DELETE("/api/v1/android/consumer/account")
    fun doDeleteAccount(): io.reactivex.Single<Response<ResponseBody>>

    @GET("/api/v1/android/consumer/account")
    fun getConsumerProfiles(): io.reactivex.Single<ConsumerProfilesDto>

    @POST("/api/v1/android/consumer/account/profile")
    fun createConsumerProfile(@Body data: ConsumerProfileRequest): io.reactivex.Single<CreateConsumerProfileResponse>

    /**
     * Response<Void> keeps only the status, and a failing status still emits normally, so the
     * caller must inspect it.
     */
    @POST("/api/v1/android/consumer/account/profile/{profileId}")
    fun editConsumerProfile(@Path("profileId") profileId: String, @Body data: ConsumerProfileRequest): io.reactivex.Single<Response<Void>>

    /**
     * This call and subscribeToNewsletter post to the same endpoint and differ only in the body
     * type; both parse the reply as a Profile.
     */
    @POST("/api/v1/android/consumer/profile")
    fun onBoardingInProgress(@Body data: OnBoardingInProgressBody): io.reactivex.Single<Profile>

    @POST("/api/v1/android/consumer/profile")
    fun subscribeToNewsletter(@Body data: SubscribeToNewsLetterBody): io.reactivex.Single<Profile>

    @DELETE("/api/v1/android/consumer/account/profile/{profileId}")
    fun deleteConsumerProfile(@Path("profileId") profileId: String): io.reactivex.Single<Response<Void>>

    /**
     * Kotlin callers that omit platform send android through the default value.
     */
    @GET("/api/v1/{platform}/play/boot/service-status")
    fun getVersionStatus(@Path("platform") platform: String = "android"): io.reactivex.Single<Response<AppVersionStatus>>

    @GET("/api/v1/android/play/config/nielsen")
    fun nielsenConfig(): io.reactivex.Single<NielsenConfig>

    @GET("/api/v1/{platform}/consumer/profile")
    fun getProfile(@Path("platform") platform: String): io.reactivex.Single<Profile>

}
