/*
 * Channel id and date text pulled out of a schedule href by Channel.scheduleParams.
 */
package nz.co.obretor.ondemand.common.model.embedded

data class ChannelScheduleParams(val channelId: String, val date: String)
