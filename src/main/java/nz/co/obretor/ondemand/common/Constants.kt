/*
 * Shared constants: cache lifetime in seconds and size in bytes, header names for the access
 * token, refresh token and expiry, the platform and device strings chosen by CommonGlobal, and
 * deep link, scheme and MIME values.
 */
package nz.co.obretor.ondemand.common

class Constants {
  companion object {
    const val MAX_STALE = 60 * 60 // 1 hour
    const val CACHE_SIZE = 100 * 1024 * 1024 // 100MB
    const val HEADER_EXPIRES_IN_SEC = "aat_expires_in"
    const val HEADER_ACCESS_TOKEN = "aat"
    const val HEADER_REFRESH_TOKEN = "aft"
    const val HEADER_USER_AGENT = "User-Agent"

    const val PLATFORM_MOBILE = "android"
    const val PLATFORM_TV = "androidtv"
    const val DEVICE_PHONE = "androidphone"
    const val DEVICE_TABLET = "androidtablet"
    const val DEVICE_TV = "androidtv"

    const val DEEP_LINK_KEY = "deep_link"
    const val BRIGHTCOVE_SCHEME = "brightcove://"
    const val MIME_APPLICATION_HLS = "x-mpegURL"
  }
}
