package nz.co.obretor.ondemand.common.model

import java.io.Serializable

/**
 * One analytics entry sent by the API with a model; its "type" says which tracker it is for
 * (Segment screen/page/track, GA social, Youbora config, ...).
 */
interface AnalyticsBundle : Serializable {
    val type: String
}
