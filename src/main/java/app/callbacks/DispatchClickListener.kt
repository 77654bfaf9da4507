/*
 * Routes a single View click to one of several screen actions, chosen by an integer kind fixed at
 * construction, and casts the two captured objects to the types that branch expects. Kind 0 leaves
 * a TV activity, first firing a settings or view intent when one applies. Kinds 2, 4 and 10 build
 * a matching pair of v1 and v2 back-to-top analytics bundles from a Page and push the pair into
 * the owning presenter's subject. Kind 5 switches the player to a video, and kind 9 opens profile
 * deletion. Every branch uses plain `as` casts, so a kind constructed with the wrong payload or
 * owner types throws ClassCastException when clicked.
 */
package app.callbacks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import app.profile.ui.EditProfileViewState
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.DecommissionTVActivity
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.VersionAction
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.home.HomePresenterTVNew
import nz.co.obretor.ondemand.news.NewsPresenter
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.profile.DeleteProfileController
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.sports.SportsPresenter

// Shared click listener; `kind` selects which screen's handler runs on the two captured values.
class DispatchClickListener(val kind: Int, val payload: Any, val owner: Any): View.OnClickListener {
  /**
   * The when has no else branch, so a kind that matches none of the cases below ignores the click.
   */
  override fun onClick(view: View) {
    when(kind) {
      0 -> {
        val activity = owner as DecommissionTVActivity
        val action = payload as VersionAction
        val href = action.href
        // An href of exactly "/" skips both intents and goes straight to finishAffinity. A null
        // href is not equal to "/", so it enters this block and takes the else path.
        if (href != "/") {
          // The ?. call yields null for a null href, and comparing that with true gives false, so
          // only a non-null href with this prefix opens the system settings screen.
          if (href?.startsWith("app-settings:") == true) {
            activity.startActivity(Intent("android.settings.SETTINGS"))
          } else {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(action.href)
            // Zero clears every launch flag, so the view intent starts with the platform's default
            // task behaviour.
            intent.flags = 0
            try {
              activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
              // No installed app handles this link; the activity still finishes below.
            }
          }
        }
        // Every kind-0 click reaches this line, including after a failed launch, and it finishes
        // this activity together with any below it in the same task affinity.
        activity.finishAffinity()
      }
      2 -> {
        val presenter = owner as HomePresenterTVNew
        val page = payload as Page
        // The below slot's first module takes priority, and the main slot's first module is used
        // only when that position is null. Example: no below slot and a main module at position 2
        // give pos 2, slot "main" and MODULE_POSITION "3". If a below module exists but has a null
        // position, pos comes from the main slot while slot still says "below".
        val module = page.belowSlot?.modules?.firstOrNull()
        val pos = module?.position ?: page.mainSlot?.modules?.firstOrNull()?.position ?: 0
        val slot = if (module != null) "below" else "main"
        val pageType = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profileType = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.CONSUMER_ID)
        // The factory bundle first receives every property of the page's first
        // SegmentAnalyticsBundle in analytics. The specific keys are put only after that, so any
        // copied value with the same key is overwritten by them.
        val segmentV1: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV1.type = "segment-track"
        page.analytics?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV1.properties?.putAll(it) }
        }
        // Page-level values are put only when the lookup finds one; a null result leaves whatever
        // the copied page properties held for that key.
        pageType?.let { segmentV1.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, it) }
        profileType?.let { segmentV1.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, it) }
        consumerId?.let { segmentV1.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
        page.layout?.type?.let { segmentV1.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.SLOT_NAME.v1, slot)
        // Module positions are reported one-based, so pos 0 becomes "1". ITEM_POSITION is fixed at
        // "1".
        segmentV1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, "${pos + 1}")
        segmentV1.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")
        // The v2 bundle repeats the v1 steps, but reads analyticsV2 and writes to each property's
        // v2 key name.
        val segmentV2: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV2.type = "segment-track"
        page.analyticsV2?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV2.properties?.putAll(it) }
        }
        pageType?.let { segmentV2.properties?.put(AnalyticsProperty.PAGE_TYPE.v2, it) }
        profileType?.let { segmentV2.properties?.put(AnalyticsProperty.PROFILE_TYPE.v2, it) }
        consumerId?.let { segmentV2.properties?.put(AnalyticsProperty.CONSUMER_ID.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Back to Top")
        page.layout?.type?.let { segmentV2.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.SLOT_NAME.v2, slot)
        segmentV2.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, "${pos + 1}")
        segmentV2.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")
        // Both bundles are emitted together as one Pair, v1 first, on the home presenter's
        // pageSubject.
        presenter.pageSubject.onNext(Pair(segmentV1, segmentV2))
      }
      4 -> {
        // Same back-to-top analytics as kind 2, but the property lookups go through NewsPresenter
        // and the pair goes to its stateSubject.
        val presenter = owner as NewsPresenter
        val page = payload as Page
        val module = page.belowSlot?.modules?.firstOrNull()
        val pos = module?.position ?: page.mainSlot?.modules?.firstOrNull()?.position ?: 0
        val slot = if (module != null) "below" else "main"
        val pageType = NewsPresenter.findAnalyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profileType = NewsPresenter.findAnalyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId = NewsPresenter.findAnalyticsValue(page, AnalyticsProperty.CONSUMER_ID)
        val segmentV1: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV1.type = "segment-track"
        page.analytics?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV1.properties?.putAll(it) }
        }
        pageType?.let { segmentV1.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, it) }
        profileType?.let { segmentV1.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, it) }
        consumerId?.let { segmentV1.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
        page.layout?.type?.let { segmentV1.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.SLOT_NAME.v1, slot)
        segmentV1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, "${pos + 1}")
        segmentV1.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")
        val segmentV2: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV2.type = "segment-track"
        page.analyticsV2?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV2.properties?.putAll(it) }
        }
        pageType?.let { segmentV2.properties?.put(AnalyticsProperty.PAGE_TYPE.v2, it) }
        profileType?.let { segmentV2.properties?.put(AnalyticsProperty.PROFILE_TYPE.v2, it) }
        consumerId?.let { segmentV2.properties?.put(AnalyticsProperty.CONSUMER_ID.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Back to Top")
        page.layout?.type?.let { segmentV2.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.SLOT_NAME.v2, slot)
        segmentV2.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, "${pos + 1}")
        segmentV2.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")
        // Emits the v1 and v2 bundles together as one Pair to the news presenter's subscribers.
        presenter.stateSubject.onNext(Pair(segmentV1, segmentV2))
      }
      // Here payload is the player controller and owner is the VideoData, the reverse of the other
      // kinds, where owner holds the host screen.
      5 -> (payload as OnDemandVideoPlayerControllerTV).switchToVideo(owner as VideoData)
      9 -> {
        val controller = payload as EditProfileController
        val viewState = owner as EditProfileViewState
        // The argument keys are plain strings, so renaming any of them has to match wherever
        // DeleteProfileController's arguments are read.
        val args = bundleOf("ARG_ID" to viewState.profileId, "ARG_NAME" to viewState.firstName, "ARG_PIC_URL" to viewState.profilePic)
        // pushController places the delete screen on top of the edit controller's router stack
        // instead of replacing it.
        controller.router.pushController(RouterTransaction.with(DeleteProfileController(args)))
      }
      10 -> {
        // Same back-to-top analytics as kinds 2 and 4, with the property lookups going through
        // SportsPresenter.
        val presenter = owner as SportsPresenter
        val page = payload as Page
        val module = page.belowSlot?.modules?.firstOrNull()
        val pos = module?.position ?: page.mainSlot?.modules?.firstOrNull()?.position ?: 0
        val slot = if (module != null) "below" else "main"
        val pageType = SportsPresenter.findAnalyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profileType = SportsPresenter.findAnalyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId = SportsPresenter.findAnalyticsValue(page, AnalyticsProperty.CONSUMER_ID)
        val segmentV1: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV1.type = "segment-track"
        page.analytics?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV1.properties?.putAll(it) }
        }
        pageType?.let { segmentV1.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, it) }
        profileType?.let { segmentV1.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, it) }
        consumerId?.let { segmentV1.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
        page.layout?.type?.let { segmentV1.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.SLOT_NAME.v1, slot)
        segmentV1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, "${pos + 1}")
        segmentV1.properties?.put(AnalyticsProperty.ITEM_POSITION.v1, "1")
        val segmentV2: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV2(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV2.type = "segment-track"
        page.analyticsV2?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV2.properties?.putAll(it) }
        }
        pageType?.let { segmentV2.properties?.put(AnalyticsProperty.PAGE_TYPE.v2, it) }
        profileType?.let { segmentV2.properties?.put(AnalyticsProperty.PROFILE_TYPE.v2, it) }
        consumerId?.let { segmentV2.properties?.put(AnalyticsProperty.CONSUMER_ID.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.MODULE_NAME.v2, "Back to Top")
        page.layout?.type?.let { segmentV2.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v2, it) }
        segmentV2.properties?.put(AnalyticsProperty.SLOT_NAME.v2, slot)
        segmentV2.properties?.put(AnalyticsProperty.MODULE_POSITION.v2, "${pos + 1}")
        segmentV2.properties?.put(AnalyticsProperty.ITEM_POSITION.v2, "1")
        // As in kind 4, the pair goes to stateSubject rather than to a pageSubject.
        presenter.stateSubject.onNext(Pair(segmentV1, segmentV2))
      }
    }
  }
}
