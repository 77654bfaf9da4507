/*
 * Analytics-bearing media item for the channelDetail type; it declares nothing beyond its parent.
 */
package nz.co.obretor.ondemand.play.model.embedded;

public final class ChannelDetail extends BaseAnalyticsMediaItem {
}
