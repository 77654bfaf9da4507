/*
 * Loads the consumer's profiles when the view attaches and publishes a SwitchProfileViewState.
 * That state holds the list entries, the focused id and the id being edited. selectProfile handles
 * a tap on an entry: a profile is stored as current, optionally with watch-live analytics and a
 * live TV deep link, before the view returns to the main activity. The add entry instead updates
 * the held state and asks the view to start adding a profile. "ADD_PROFILE" is the shared focus id
 * that ties the two paths together.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.model.DeepLink

import app.profile.ui.SwitchProfileView
import app.profile.ui.SwitchProfileViewState

class SwitchProfilePresenter :
    BaseTVPresenter<SwitchProfileViewState, SwitchProfilePresenter>() {

    fun selectProfile(profile: ProfileState, goLive: Boolean) {
        when (profile) {
            is ProfileState.ProfileItem -> {
                // null when the selected profile is already the current one
                val cachedProfile: ConsumerProfile? =
                    if (OnDemandApp.shared.preference.currentProfileId == profile.id)
                        null else {
                        OnDemandApp.shared.preference.currentProfileId = profile.id
                        profile.originalProfile
                    }
                if (goLive) {
                    val bundleV1 = Segment.shared.createSegmentAnalyticsBundleV1(
                        null,
                        AnalyticsEvent.PROFILE_WATCH_LIVE
                    )
                    // The !! throws if the bundle comes back without a properties map.
                    bundleV1.properties!![AnalyticsProperty.CATEGORY.v1] = "module_interactions"
                    val bundleV2 = Segment.shared.createSegmentAnalyticsBundleV2(
                        null,
                        AnalyticsEvent.PROFILE_WATCH_LIVE
                    )
                    bundleV2.properties!![AnalyticsProperty.CATEGORY.v2] = "module_interactions"
                    Segment.shared.track(CommonGlobal.application.context(), bundleV1)
                    Segment.shared.track(CommonGlobal.application.context(), bundleV2, true)
                    // The live TV deep link is stored before returnToMainActivity is called below.
                    OnDemandApp.shared.deepLink = DeepLink(null, goToLiveTv = true)
                }
                (view as? SwitchProfileView)?.let {
                    // A newly chosen profile goes to the view; reselecting the current one clears
                    // the cached content data instead; both cases then return to the main
                    // activity.
                    if (cachedProfile != null) {
                        it.onProfileSelected(cachedProfile)
                    } else {
                        TvnzPlay.CONTENT_API().clearCachedData()
                    }
                    it.returnToMainActivity()
                }
            }
            ProfileState.AddProfileItem -> {
                // focus the add profile item and leave edit mode
                viewState?.let {
                    // The "ADD_PROFILE" focus id is checked again in onViewAttached when the list
                    // is rebuilt.
                    it.focusedProfileId = "ADD_PROFILE"
                    it.editProfileId = null
                }

                (view as? SwitchProfileView)?.onAddProfile()
            }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // The profiles are stored on the user context before the list entries are built from them.
        subscribeSingle(TvnzPlay.CONSUMER_API().getConsumerProfiles(), { profileItems ->
            OnDemandApp.shared.userContext.consumerProfiles = profileItems
            val items = profileItems
                .map {
                    ProfileState.ProfileItem(
                        it.id,
                        it.iconImage?.src.orEmpty(),
                        it.firstName,
                        it
                    ) as ProfileState
                }
                .toMutableList()

            // The add entry is appended only below five profiles: four profiles give five entries
            // ending in add, while five profiles give five entries without it.
            if (items.size < 5) items += ProfileState.AddProfileItem

            // Initialise the profile id and edit state using the prior state (if available)
            val editProfileId: String? = viewState?.editProfileId
            // fall back to the current consumer profile, then to the first profile
            var focusedProfileId: String? = viewState?.focusedProfileId
                ?: OnDemandApp.shared.userContext.currentConsumerProfile?.id
                ?: profileItems.firstOrNull()?.id

            when {
                // Focus left on the add entry but no add entry in the list means five profiles are
                // shown, so the first entry is a ProfileItem and the cast holds; focus then moves
                // to it.
                focusedProfileId == "ADD_PROFILE" && viewState?.editProfileId == null &&
                        items.last() != ProfileState.AddProfileItem -> {
                    val firstProfile = items.first() as ProfileState.ProfileItem
                    focusedProfileId = firstProfile.id
                }
            }

            viewStateSubject.onNext(
                SwitchProfileViewState(items, focusedProfileId, editProfileId)
            )
        })
    }

    companion object {
        const val initialPosition: Int = 0
    }
}
