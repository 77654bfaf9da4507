/*
 * Pairs a video id and live flag with optional show title and cover image.
 */
package app.show.click

data class SmartWatchLink(val videoId: String, val isLive: Boolean, val showTitle: String?, val showCoverImage: String?)
