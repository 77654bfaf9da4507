/*
 * Channel path and date text parsed from a schedule href.
 */
package nz.co.obretor.ondemand.play.model.embedded

data class ChannelScheduleParams(val channelId: String, val date: String)
