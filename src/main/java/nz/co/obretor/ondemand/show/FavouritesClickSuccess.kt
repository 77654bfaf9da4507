/*
 * Handles a successful favourite toggle by clearing the content API's cached data and sending both
 * analytics payloads from the response to the tracker, the second call with an extra true flag.
 */
package nz.co.obretor.ondemand.show

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.play.model.FavouritesDto
import nz.co.obretor.ondemand.common.service.TvnzPlay

class FavouritesClickSuccess  : Function1<FavouritesDto, Unit> {
    override fun invoke(data: FavouritesDto) {
        TvnzPlay.CONTENT_API().clearCachedData()
        Segment.shared.track(
            OnDemandApp.shared.applicationContext,
            data.analytics
        )
        Segment.shared.track(
            OnDemandApp.shared.applicationContext,
            data.analyticsV2,
            true
        )
    }
}
