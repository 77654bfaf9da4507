/*
 * OkHttp interceptor that rewrites each request with cache, client, accept and user-agent headers,
 * and adds a profile id and bearer token when requiresProfileId is set. intercept reads the
 * current profile id once and passes it to interceptRequest, which builds the request and reports
 * whether auth was skipped. After chain.proceed, interceptResponse runs only for calls that need a
 * profile and did not skip auth. It turns error headers, or a 401 to 403 from the API host, into
 * exceptions, and the response is closed before they propagate. All state comes from
 * CommonGlobal.application, which is read again on every call.
 */
package nz.co.obretor.ondemand.common.networkinterceptors

import java.io.IOException

import okhttp3.Interceptor



import nz.co.obretor.ondemand.common.CommonAppDependency
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.Constants.Companion.MAX_STALE
import nz.co.obretor.ondemand.common.exception.InvalidAccountException
import nz.co.obretor.ondemand.common.exception.InvalidProfileException

import okhttp3.Request
import okhttp3.Response

/**
 * To add header info to api requests not passed by client code
 */
class CommonNetworkInterceptor(private val requiresProfileId: Boolean,
                               private val ignoreAuth: Boolean = false) : Interceptor {

    // The dependency of the latest CommonGlobal.init: an app makes one, a test host one per test,
    // while the brokers keep the clients (so this interceptor) they were first built with.
    val application: CommonAppDependency get() = CommonGlobal.application

    // Set accept header
    private fun addAcceptHeader(requestBuilder: Request.Builder): Request.Builder {
        requestBuilder.header("Accept", "application/json,x-plaintext-format,x-tvnz-play-page-api;version=v4")
        return requestBuilder
    }

    // Set auth
    private fun addAuthHeader(requestBuilder: Request.Builder) {
        // When there is no active token, refreshToken is tried, and if that yields null, getToken
        // is used. A blank or empty result adds no Authorization header at all.
        var activeToken = application.getActiveToken()
        if (activeToken.isNullOrEmpty()) {
            activeToken = application.refreshToken()
        }
        val token = activeToken ?: application.getToken() ?: ""
        if (token.isNotBlank()) {
            requestBuilder.header("Authorization", "Bearer $token")
        }
    }

    // Set client id
    private fun addClientHeader(requestBuilder: Request.Builder): Request.Builder {
        requestBuilder.header("x-tvnz-api-client-id", CommonGlobal.apiClientId())
        return requestBuilder
    }

    // Set client user agent
    private fun addClientUAHeader(requestBuilder: Request.Builder): Request.Builder {
        requestBuilder.header("x-tvnz-api-client-ua", CommonGlobal.apiUAString())
        return requestBuilder
    }

    // Offline specific headers
    private fun addOfflineHeader(requestBuilder: Request.Builder): Request.Builder {
        // Offline requests may only be answered from the cache, accepting entries up to MAX_STALE
        // seconds old.
        requestBuilder.header("Cache-Control", "public, only-if-cached, max-stale=$MAX_STALE")
        return requestBuilder
    }

    // Online specific headers
    private fun addOnlineHeader(requestBuilder: Request.Builder): Request.Builder {
        requestBuilder.header("Cache-Control", "public")
        return requestBuilder
    }

    // Set current profile id
    private fun addProfileIdHeader(requestBuilder: Request.Builder, currentProfileId: String): Request.Builder {
        requestBuilder.header("x-tvnz-active-profile-id", currentProfileId)
        return requestBuilder
    }

    // Set user agent
    private fun addUserAgentHeader(requestBuilder: Request.Builder) {
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.header("User-Agent", "Android/Ondemand/${application.getVersionCode()}")
    }

    private fun interceptRequest(chain: Interceptor.Chain, currentProfileId: String?): Pair<Request, Boolean> {
        val requestBuilder = chain.request().newBuilder()
        // Offline and online headers
        if(application.isOffline()) {
            addOfflineHeader(requestBuilder)
        } else {
            addOnlineHeader(requestBuilder)
        }

        // The profile header is added only when it is required and present; a null or empty id is
        // silently left off.
        if (requiresProfileId  && !currentProfileId.isNullOrEmpty()) {
            addProfileIdHeader(requestBuilder, currentProfileId)
        }
        // Client headers
        addClientHeader(requestBuilder)
        addClientUAHeader(requestBuilder)

        // Accept/user agent
        addAcceptHeader(requestBuilder)
        addUserAgentHeader(requestBuilder)

        val encodedPath = chain.request().url.encodedPath
        // Login, registration and refresh don't need auth
        var skippingAuth = ignoreAuth
        // The path must contain /consumer/ plus login, registration or refresh: /v1/consumer/login
        // skips auth, /v1/profile does not.
        if (!skippingAuth
                && encodedPath.contains("/consumer/")
                && (encodedPath.contains("/consumer/login")
                        || encodedPath.contains("/consumer/registration")
                        || encodedPath.contains("/consumer/refresh"))) {
            skippingAuth = true
        }

        // Auth only when profiles are required and auth isn't skipped
        if (!skippingAuth && requiresProfileId) {
            addAuthHeader(requestBuilder)
        }

        // The flag is returned so that intercept skips the response checks for exactly the calls
        // that skipped auth.
        return Pair(requestBuilder.build(), skippingAuth)
    }

    private fun interceptResponse(response: Response, currentProfileId: String?) {
        // The header is read before the status code, so an error header throws even on a 200
        // response.
        val tvnzError = response.header("x-tvnz-error")
        // Invalid profile
        if (tvnzError == "InvalidProfileId") {
            throw InvalidProfileException("Invalid profile id $currentProfileId")
        }

        if (tvnzError == "InvalidAccountId") {
            throw InvalidAccountException("Invalid account id")
        }

        // Only InvalidProfileException escapes this catch; any other exception raised inside is
        // swallowed, and the response is returned as normal. Tokens are cleared before the throw.
        try {
            // Codes 401, 402 and 403 all count, but only for URLs that contain this host prefix.
            if (response.request.url.toString().contains("https://api.example") &&
                    response.code in 401..403)  {
                application.clearTokens()
                throw InvalidProfileException("Unauthenticated")
            }
        } catch (iex: Exception) {
            if (iex is InvalidProfileException) {
                throw iex
            }
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The id is read once, so the request header and the error message use the same value even
        // if the profile changes during the call.
        val currentProfileId = application.getCurrentProfileId()

        val interceptRequestPair = interceptRequest(chain, currentProfileId)
        val request = interceptRequestPair.first
        val authSkipped = interceptRequestPair.second

        // Process request
        val response = chain.proceed(request)
        // This mirrors the auth condition: calls that skip auth or need no profile pass their
        // response through unchecked.
        if (requiresProfileId && !authSkipped) {
            try {
                interceptResponse(response, currentProfileId)
            } catch (e: Exception) {
                // The response is closed before rethrowing because the caller never receives it to
                // close it.
                response.close()
                throw e
            }
        }
        return response
    }
}
