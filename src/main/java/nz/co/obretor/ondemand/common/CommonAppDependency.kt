package nz.co.obretor.ondemand.common

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import java.util.Date

/**
 * Used to provide application level attributes to allow for the common modules to run.
 * Must be initialised on application launch and used through [CommonGlobal]
 */
interface CommonAppDependency {
  fun context(): Context
  fun isPlayableOnActiveNetwork(): Boolean
  fun isOffline(): Boolean
  fun preference(): Preference
  fun setAccessToken(token: String, refreshToken: String?, expiresIn: Long)
  fun getToken(): String?
  fun getActiveToken(): String?
  fun refreshToken(): String?
  fun clearTokens()
  /**
   * On TV the first two dot-separated parts of this name are parsed as integers, so a non-numeric
   * part there throws NumberFormatException.
   */
  fun getVersionName(): String
  fun getVersionCode(): Int
  /**
   * Nullable: callers must handle no advertising info.
   */
  fun getAdvertisingInfo(): AdvertisingIdClient.Info?
  fun getServerTime(): Date?
  fun getCurrentProfileId(): String?
  fun userContext(): UserContext
}
