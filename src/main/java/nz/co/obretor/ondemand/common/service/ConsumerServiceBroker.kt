/*
 * Wraps two service interfaces, apiService and apiServiceUnAuth, as Rx Single and Completable
 * calls, and reshapes their responses for callers. Login, registration and token refresh take raw
 * responses. They pass them through loginStatus and parseHeaderCookies, which read the login-state
 * header and the token headers and hand the tokens to CommonGlobal.application. Editing a profile
 * also notifies the preferences, while most other calls pass straight through, often adding
 * CommonGlobal.platform. A shared instance is built in the companion object from both service
 * factories.
 */
package nz.co.obretor.ondemand.common.service

import com.google.common.base.Optional

import io.reactivex.Completable
import io.reactivex.Single

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsResponseDto
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.model.ConsumerProfilesDto
import nz.co.obretor.ondemand.play.model.CreateConsumerProfileResponse
import nz.co.obretor.ondemand.play.model.Email
import nz.co.obretor.ondemand.common.model.EndPoint
import nz.co.obretor.ondemand.common.model.FeatureToggle
import nz.co.obretor.ondemand.play.model.LoginCredentials
import nz.co.obretor.ondemand.common.model.LoginResult
import nz.co.obretor.ondemand.play.model.LogoutDeviceInfo
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.common.model.PostResult
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.ProfileIcon
import nz.co.obretor.ondemand.play.model.ProfileIcons
import nz.co.obretor.ondemand.play.model.SegmentConfig
import nz.co.obretor.ondemand.common.model.TogglesDto
import nz.co.obretor.ondemand.play.model.TokenRequest
import nz.co.obretor.ondemand.common.model.user.OnBoardingInProgressBody
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.common.model.user.RegistrationResult
import nz.co.obretor.ondemand.common.model.user.SubscribeToNewsLetterBody
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.adapter.rxjava2.Result

/**
 * Toggles, segment config and both analytics calls go through apiServiceUnAuth; every other call
 * uses apiService.
 */
class ConsumerServiceBroker(private val apiService: ConsumerService, private val apiServiceUnAuth: ConsumerServiceUnAuth) {
  fun getToggles(): Single<Map<String, FeatureToggle>> {
    return apiServiceUnAuth.getToggles().map { togglesDto: TogglesDto ->
      togglesDto.toggles
    }
  }

  fun nielsenConfig() = apiService.nielsenConfig()

  fun segmentConfig() : Single<SegmentConfig> {
    return apiServiceUnAuth.segmentConfig(CommonGlobal.platform)
  }

  /**
   * A non-2xx response or an empty body becomes Optional.absent() rather than an error, so only
   * transport failures reach the caller as errors.
   */
  fun checkVersionStatus(buildNumber: Int): Single<Optional<AppVersionStatus>> {
    return apiService.getVersionStatus()
      .map { optional: Response<AppVersionStatus> ->
        if (optional.isSuccessful && null != optional.body()) Optional.of(optional.body()!!)
        else Optional.absent()
      }
  }

  fun register(info: RegistrationInfo): Single<RegistrationResult> {
    return apiService.register(info)
      .flatMap { response: Response<ResponseBody> ->
        parseHeaderCookies(response.raw().headers)
        // Cookies are parsed before the body is read, and their boolean result is ignored here, so
        // registration still succeeds without an access token header. On an error response body()
        // is null and the !! throws, which fails the Single.
        val gson = ConsumerService.gson
        Single.just(gson.fromJson(response.body()!!.string(), RegistrationResult::class.java))
      }
  }

  fun login(email: String, password: String): Single<LoginResult> {
    return apiService.login(LoginCredentials(email, password), CommonGlobal.platform)
      .flatMap { response: Response<ResponseBody> ->
        var loginResult = loginStatus(response)
        // Tokens are stored only for ALLOWED or EXPIRED. parseHeaderCookies is evaluated first, so
        // it runs for both. A missing access token downgrades ALLOWED to SERVER_UNAVAILABLE, but
        // EXPIRED stays EXPIRED.
        if (loginResult == LoginResult.ALLOWED || loginResult == LoginResult.EXPIRED) {
          if (!parseHeaderCookies(response.raw().headers) && loginResult == LoginResult.ALLOWED) {
            loginResult = LoginResult.SERVER_UNAVAILABLE
          }
        }
        Single.just(loginResult)
      }
  }

  fun getConsumerProfiles(): Single<List<ConsumerProfile>> {
    return apiService.getConsumerProfiles()
      .map { dto: ConsumerProfilesDto ->
        dto.profiles
      }
  }

  fun createConsumerProfile(data: ConsumerProfileRequest): Single<CreateConsumerProfileResponse> {
    return apiService.createConsumerProfile(data)
  }

  fun editConsumerProfile(profileId: String, data: ConsumerProfileRequest): Single<Response<Void>> {
    return apiService.editConsumerProfile(profileId, data)
      .map {
        // Runs for every emitted response, including non-2xx ones, because the Response is passed
        // on whatever its status.
        CommonGlobal.preference().onProfileChanged()
        it
      }
  }

  fun deleteConsumerProfile(profileId: String): Completable {
    return apiService.deleteConsumerProfile(profileId)
      .flatMapCompletable { response: Response<Void> ->
        Completable.fromRunnable {
          // A non-2xx code becomes a Completable error carrying that code; for example, 404 gives
          // "Delete profile failed, with response code=404".
          if (!response.isSuccessful) {
            throw Exception("Delete profile failed, with response code=" + response.code())
          }
        }
      }
  }

  fun getProfile(): Single<Profile> {
    return apiService.getProfile(CommonGlobal.platform)
  }

  fun subscribeToNewsLetter(): Single<Profile> {
    return apiService.subscribeToNewsletter(SubscribeToNewsLetterBody())
  }

  fun onBoardingInProgress(): Single<Profile> {
    return apiService.onBoardingInProgress(OnBoardingInProgressBody())
  }

  fun getProfileIcons(): Single<List<ProfileIcon>> {
    // A null icon list from the server is returned as an empty list, so callers never receive
    // null.
    return apiService.getProfileIcons(CommonGlobal.platform)
      .map { profileIcons: ProfileIcons ->
        profileIcons.icons ?: emptyList()
      }
  }

  fun doDeleteAccount(): Single<Response<ResponseBody>> {
    return apiService.doDeleteAccount()
  }

  fun refreshToken(token: String): Completable {
    return apiService.refreshTokens(TokenRequest(token), CommonGlobal.platform)
      .flatMapCompletable { response: Response<ResponseBody> ->
        if (response.isSuccessful && parseHeaderCookies(response.raw().headers, token)) {
          Completable.complete()
        } else {
          Completable.error(Exception("Token refresh failed, with response code=" + response.code()))
        }
      }
  }

  fun resendVerification(email: String): Single<PostResult> {
    return apiService.resendVerification(Email(email), CommonGlobal.platform)
  }

  fun logout(token: String?): Completable {
    // A null token skips the network call and completes at once.
    return token?.let {
      apiService.logout(LogoutDeviceInfo(token))
    } ?: Completable.complete()
  }

  fun updateNotification(
    token: String, appName: String, appIdentifier: String, appVersion: String, notificationsEnabled: Boolean
  ): Single<Result<PostResult>> {
    val endPoint = EndPoint(token, appName, appIdentifier, appVersion, notificationsEnabled)
    return apiService.update(CommonGlobal.platform, endPoint)
  }

  /**
   * The HTTP code is checked by falling thresholds: 500 and above gives SERVER_UNAVAILABLE,
   * 400–499 gives UNAUTHORIZED, and 200–399 reads the login header. Below 200 is UNAUTHORIZED. For
   * example, a 200 response with header value "Allowed" yields ALLOWED, since the match ignores
   * case; any unknown or missing value yields UNAUTHORIZED.
   */
  private fun loginStatus(response: Response<ResponseBody>): LoginResult {
    return when {
      response.code() >= 500 -> {
        // The failing code and request URL are pushed to loggerCache only in debug builds.
        if (BuildConfig.DEBUG) {
          val message = "Code=" + response.code() + ", url=" + response.raw().request.url
          loggerCache.onNext("\ne::${determineLogTag()} - $message")
        }
        LoginResult.SERVER_UNAVAILABLE
      }
      response.code() >= 400 -> LoginResult.UNAUTHORIZED
      response.code() >= 200 -> {
        // Falls back to the lowercase header name
        val loginStatus = response.headers().get("userLogin")
                ?: response.headers().get("userlogin")
        when {
          "expired".equals(loginStatus, true) -> LoginResult.EXPIRED
          "allowed".equals(loginStatus, true) -> LoginResult.ALLOWED
          "Invalid Credentials".equals(loginStatus, true) -> LoginResult.UNAUTHORIZED
          else -> LoginResult.UNAUTHORIZED
        }
      }
      else -> LoginResult.UNAUTHORIZED
    }
  }

  // Stores the access token, refresh token and expiry read from the response headers
  private fun parseHeaderCookies(headers: Headers, previousRefresh: String? = null): Boolean {
    // Stays null unless an aat header is present, and a null or empty value makes the method
    // return false.
    var accessToken: String? = null
    // Starts as the caller's refresh token, so it is replaced only by a non-empty aft header.
    var refreshToken: String? = previousRefresh
    // Default expiry used when no aat_expires_in header is present.
    var expires: Long = 60

    // Header names are matched case-insensitively, so "AAT" and "aat" both set the access token.
    headers.names().forEach { key ->
      when {
        "aat".equals(key, true) ->
          accessToken = headers.get(key)
        "aft".equals(key, true) -> {
          val headerRefresh = headers.get(key)
          if (!headerRefresh.isNullOrEmpty()) {
            refreshToken = headerRefresh
          }
        }
        "aat_expires_in".equals(key, true) -> {
          // A non-numeric value such as "abc" fails toLongOrNull and falls back to 60.
          val headerExpiresIn = headers.get(key)?.let { it.toLongOrNull() }
          expires = headerExpiresIn ?: 60L
        }
      }
    }

    // Nothing is stored unless an access token was found; a refresh token or expiry on its own is
    // dropped.
    return if (!accessToken.isNullOrEmpty()) {
      CommonGlobal.application.setAccessToken(accessToken!!, refreshToken, expires)
      true
    } else {
      false
    }
  }

  companion object {
    /**
     * Built when the companion object is first initialized, using both service factories.
     */
    val instance = ConsumerServiceBroker(ConsumerService.Factory.create(), ConsumerServiceUnAuth.Factory.create())
  }

  /**
   * Forwards the page type's type string to the same endpoint the String overload uses.
   */
  fun getAnalytics(pageType: PageType): Single<AnalyticsResponseDto> {
    return apiServiceUnAuth.getAnalytics(pageType.type)
  }

  fun getAnalytics(pageType: String): Single<AnalyticsResponseDto> {
    return apiServiceUnAuth.getAnalytics(pageType)
  }
}
