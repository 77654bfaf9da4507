/*
 * Turns app-level arguments into PreferencesService URLs and request bodies, using one service
 * built when the companion object is first loaded.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Completable
import io.reactivex.Single
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.extensions.toDuration
import nz.co.obretor.ondemand.play.model.FavouritesDto

class PreferencesServiceBroker(private val apiService: PreferencesService) {

    companion object {
        val instance = PreferencesServiceBroker(PreferencesService.create())
    }

    /**
     * Appends /recordDurationWatched to the video href and sends whole seconds, so 90500 ms
     * becomes toDuration(90).
     */
    fun setDurationWatched(videoHref: String, duration: Int): Completable =
        apiService.setDurationWatched(
            "$videoHref/recordDurationWatched",
            DurationPayload("".toDuration(duration / 1000))
        )

    fun setFavourite(preferencesHref: String, isFavourite: Boolean): Single<FavouritesDto> = apiService.setFavourite(preferencesHref, FavouritePayload(isFavourite))

    /**
     * Uses CommonGlobal.platform as the path segment, and the show ids become addShows in the
     * onboarding payload.
     */
    fun setFavourites(showIds: List<String>, optInLater: Boolean): Completable = apiService.setFavourites(CommonGlobal.platform, OptInFavouritesPayload.create(showIds, optInLater))
}
