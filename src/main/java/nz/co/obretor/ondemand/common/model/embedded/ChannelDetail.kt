package nz.co.obretor.ondemand.common.model.embedded

/**
 * Has no members of its own. The distinct type lets getChannelDetail match it with as?.
 */
class ChannelDetail : BaseAnalyticsMediaItem()
