/*
 * Carries the message recorded to Crashlytics when the ad page fails to load.
 */
package nz.co.obretor.ondemand.player

class InteractiveAdException(msg: String) : Exception(msg)
