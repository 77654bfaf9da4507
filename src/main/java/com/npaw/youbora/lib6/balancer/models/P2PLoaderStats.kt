/*
 * Describes peer-to-peer loader statistics as a Gson-mapped model whose JSON keys match the
 * property names one for one. Counters cover peers, bytes, segments, traffic and timing, and
 * failure counts nest as a FailedRequest object under failedRequests.
 */
package com.npaw.youbora.lib6.balancer.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so an instance can be built with no arguments
 * and filled in piece by piece; peerId alone is a val fixed at construction, while the rest stay
 * mutable.
 */
data class P2PLoaderStats(
    @SerializedName(value = "peerId") val peerId: String? = null,
    @SerializedName(value = "activePeers") var activePeers: Int? = null,
    @SerializedName(value = "downloadAvgBw") var downloadAvgBw: Long? = null,
    @SerializedName(value = "downloadEnabled") var downloadEnabled: Boolean? = null,
    @SerializedName(value = "downloadedBytes") var downloadedBytes: Long? = null,
    @SerializedName(value = "downloadedSegments") var downloadedSegments: Int? = null,
    @SerializedName(value = "failedRequests") var failedRequests: FailedRequest? = null,
    @SerializedName(value = "lastSecondsDownloadTraffic") var lastSecondsDownloadTraffic: Long? = null,
    @SerializedName(value = "lastSecondsUploadTraffic") var lastSecondsUploadTraffic: Long? = null,
    @SerializedName(value = "totalPeers") var totalPeers: Int? = null,
    @SerializedName(value = "uploadEnabled") var uploadEnabled: Boolean? = null,
    @SerializedName(value = "uploadedBytes") var uploadedBytes: Long? = null,
    @SerializedName(value = "uploadedSegments") var uploadedSegments: Int? = null,
    @SerializedName(value = "downloadMillis") var downloadMillis: Long? = null,
    @SerializedName(value = "discardedUploadedSegment") var discardedUploadedSegment: Int? = null,
    @SerializedName(value = "discardedUploadedBytes") var discardedUploadedBytes: Long? = null,
    @SerializedName(value = "discardedDownloadedBytes") var discardedDownloadedBytes: Long? = null
)
