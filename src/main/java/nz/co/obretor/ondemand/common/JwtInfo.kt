/*
 * Holds an access token, a refresh token and the access token's expiry value together.
 */
package nz.co.obretor.ondemand.common

data class JwtInfo(val aat: String, val aft: String, val aatExpiresIn: Long)
