package ads

/**
 * A stretch of the stream, in ms, that an ad break occupies. The end moves when a break is
 * clamped or merged with the next one.
 */
class AdBreakRange(var start: Int, var end: Int)
