/*
 * Holds what one show episode tile displays: its content identity, text, cover image, coming-soon
 * state, badge and watch progress.
 */
package app.show.click

import android.text.Spannable
import java.util.Date
import nz.co.obretor.ondemand.show.ShowEpisodeContentType

/**
 * All twenty properties are read-only and together define equality and copy; the nullable ones may
 * be absent for a tile, but comingSoonTime must be set before ComingSoonTimeComparator sorts that
 * tile.
 */
data class ShowEpisodeTileViewModel(val type: ShowEpisodeContentType,
                                    val contentId: String,
                                    val isLive: Boolean,
                                    val title: String,
                                    val certification: String?,
                                    val captions: Boolean,
                                    val metadataShort: Spannable,
                                    val metadataFull: Spannable,
                                    val synopsis: String,
                                    val warning: String?,
                                    val coverImage: String?,
                                    val isComingSoon: Boolean,
                                    val comingSoonTime: Date?,
                                    val duration: String?,
                                    val badge: String?,
                                    val badgeBackgroundRes: Int?,
                                    val watched: Boolean,
                                    val percentsWatched: Int?,
                                    val isStarted: Boolean,
                                    val episode: String?)
