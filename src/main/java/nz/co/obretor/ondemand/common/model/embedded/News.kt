package nz.co.obretor.ondemand.common.model.embedded

/** The news hub item ("news"); it opens the news screen. */
class News : BaseMediaItem()
