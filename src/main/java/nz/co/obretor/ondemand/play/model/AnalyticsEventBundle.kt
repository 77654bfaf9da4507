package nz.co.obretor.ondemand.play.model

/**
 * An analytics bundle that names the event it is sent for.
 */
interface AnalyticsEventBundle {
    var event: String
}
