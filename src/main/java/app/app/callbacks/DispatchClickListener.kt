package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import app.profile.ui.EditProfileViewState
import app.text.StringUtils
import com.bluelinelabs.conductor.RouterTransaction
import com.brightcove.player.interactivity.models.OnClick
import com.brightcove.player.interactivity.view.AnnotationImageView
import com.brightcove.player.interactivity.view.AnnotationTextView
import com.brightcove.player.interactivity.view.AnnotationTransparentView
import com.google.android.material.snackbar.Snackbar
import nz.co.obretor.ondemand.DecommissionTVActivity
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.ProfileIcon
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle
import nz.co.obretor.ondemand.common.model.VersionAction
import nz.co.obretor.ondemand.common.model.graphql.VideoData
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.home.HomePresenterTVNew
import nz.co.obretor.ondemand.navigation.NavigationItem
import nz.co.obretor.ondemand.navigation.SideNavigationController
import nz.co.obretor.ondemand.navigation.SideNavigationPresenter
import nz.co.obretor.ondemand.news.NewsPresenter
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.profile.ChooseContentRestrictionController
import nz.co.obretor.ondemand.profile.ChooseContentRestrictionViewState
import nz.co.obretor.ondemand.profile.ChooseGenderController
import nz.co.obretor.ondemand.profile.ChooseProfileIconController
import nz.co.obretor.ondemand.profile.ChooseProfileIconPresenter
import nz.co.obretor.ondemand.profile.ContentRestrictionPresenter
import nz.co.obretor.ondemand.profile.DeleteProfileController
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.profile.ProfileField
import nz.co.obretor.ondemand.sports.SportsPresenter

// Shared click listener; `kind` selects which screen's handler runs on the two captured values.
class DispatchClickListener(val kind: Int, val payload: Any, val owner: Any): View.OnClickListener {
  /**
   * Each kind expects fixed types for payload and owner; any other pairing makes the casts below
   * throw ClassCastException when the view is clicked.
   */
  override fun onClick(view: View) {
    when(kind) {
      0 -> {
        val activity = owner as DecommissionTVActivity
        val action = payload as VersionAction
        val href = action.href
        // An href of exactly "/" launches nothing, and the activity still finishes below.
        if (href != "/") {
          // Hrefs with the "app-settings:" prefix open system settings instead of being parsed as
          // a URI for a VIEW intent.
          if (StringUtils.startsWith(href, "app-settings:", false)) {
            activity.startActivity(Intent("android.settings.SETTINGS"))
          } else {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(action.href)
            intent.flags = 0
            activity.startActivity(intent)
          }
        }
        // Runs on every path, including right after startActivity, so this activity and those
        // below it in the same task with the same affinity close whether or not anything was
        // launched.
        activity.finishAffinity()
      }
      // Here payload is the Snackbar and owner is the listener passed through unchanged.
      1 -> Snackbar.a(payload as Snackbar, owner as View.OnClickListener, view)
      2 -> {
        val presenter = owner as HomePresenterTVNew
        val page = payload as Page
        // The below slot wins when it has a module. Otherwise the first main-slot module's
        // position is used, and 0 when neither slot has modules.
        val module = page.belowSlot?.modules?.firstOrNull()
        val pos = module?.position ?: page.mainSlot?.modules?.firstOrNull()?.position ?: 0
        val slot = if (module != null) "below" else "main"
        val pageType = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.PAGE_TYPE)
        val profileType = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.PROFILE_TYPE)
        val consumerId = HomePresenterTVNew.findAnalyticsValue(page, AnalyticsProperty.CONSUMER_ID)
        // V1 and V2 bundles are built the same way but use the v1 and v2 property keys
        // respectively. Both are emitted together as one Pair.
        val segmentV1: SegmentAnalyticsBundle = Segment.shared.createSegmentAnalyticsBundleV1(null, AnalyticsEvent.BACK_TO_TOP)
        segmentV1.type = "segment-track"
        // The page's own bundle properties are copied first, so the puts that follow override any
        // key they share with it.
        page.analytics?.firstOrNull { it is SegmentAnalyticsBundle }?.let { it as? SegmentAnalyticsBundle }?.run {
          properties?.let { segmentV1.properties?.putAll(it) }
        }
        pageType?.let { segmentV1.properties?.put(AnalyticsProperty.PAGE_TYPE.v1, it) }
        profileType?.let { segmentV1.properties?.put(AnalyticsProperty.PROFILE_TYPE.v1, it) }
        consumerId?.let { segmentV1.properties?.put(AnalyticsProperty.CONSUMER_ID.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.MODULE_NAME.v1, "Back to Top")
        page.layout?.type?.let { segmentV1.properties?.put(AnalyticsProperty.LAYOUT_TYPE.v1, it) }
        segmentV1.properties?.put(AnalyticsProperty.SLOT_NAME.v1, slot)
        // Positions are zero-based and reported one-based. Position 0 gives "1", and an empty page
        // also gives "1".
        segmentV1.properties?.put(AnalyticsProperty.MODULE_POSITION.v1, "${pos + 1}")
        // The back-to-top action is always reported as item 1.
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
        // Home emits on pageSubject, while the news and sports branches emit the same Pair on
        // stateSubject.
        presenter.pageSubject.onNext(Pair(segmentV1, segmentV2))
      }
      3 -> {
        // Roles are reversed here compared with the other branches: payload holds the controller
        // and owner holds the navigation item.
        val presenter = (payload as SideNavigationController).presenter as SideNavigationPresenter
        val navItem = owner as NavigationItem
        presenter.selectTab(navItem.menuId)
      }
      4 -> {
        val presenter = owner as NewsPresenter
        val page = payload as Page
        // Same slot and position rule as the home branch: below first, then main, then 0.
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
        // Same event shape as the home branch, with NewsPresenter supplying the analytics lookups.
        presenter.stateSubject.onNext(Pair(segmentV1, segmentV2))
      }
      5 -> (payload as OnDemandVideoPlayerControllerTV).switchToVideo(owner as VideoData)
      6 -> {
        val controller = payload as ChooseContentRestrictionController
        val presenter = controller.presenter as ContentRestrictionPresenter
        // owner carries the raw rating code. Only "preschool", "none" and "preteenG" are accepted,
        // and any other code throws before the args update below.
        val ratingCode = owner as String
        when (ratingCode) {
          "preschool", "none" -> presenter.updateField(ProfileField.ContentRestriction(ratingCode))
          "preteenG" -> presenter.viewStateSubject().onNext(ChooseContentRestrictionViewState.SCREEN_ALLOW_PGR)
          else -> throw RuntimeException("Unknown content restriction type $ratingCode")
        }
        // This runs after the when. When "preteenG" is picked, INIT_RESTRICTION becomes
        // "preteenPG" unless it was already "preteenG", in which case it is left unchanged.
        if (ratingCode == "preteenG" && controller.args.getString("INIT_RESTRICTION") != "preteenG") {
          controller.args.putString("INIT_RESTRICTION", "preteenPG")
        }
      }
      // owner is the gender string, wrapped as a field and confirmed directly on the controller.
      7 -> (payload as ChooseGenderController).onFieldConfirmed(ProfileField.Gender(owner as String))
      8 -> {
        val controller = payload as ChooseProfileIconController
        val presenter = controller.presenter as ChooseProfileIconPresenter
        val icon = owner as ProfileIcon
        presenter.updateField(ProfileField.Icon(icon))
      }
      9 -> {
        val controller = payload as EditProfileController
        val viewState = owner as EditProfileViewState
        // The profile id, first name and picture come from the current edit view state at click
        // time, so any later change to the view state is not reflected in these args.
        val args = bundleOf("ARG_ID" to viewState.profileId, "ARG_NAME" to viewState.firstName, "ARG_PIC_URL" to viewState.profilePic)
        controller.router.pushController(RouterTransaction.with(DeleteProfileController(args)))
      }
      10 -> {
        val presenter = owner as SportsPresenter
        val page = payload as Page
        // Same slot and position rule as the home branch.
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
        // Emitted on SportsPresenter's stateSubject as a V1/V2 pair.
        presenter.stateSubject.onNext(Pair(segmentV1, segmentV2))
      }
      // Kinds 11 and 12 pass the OnClick model, the annotation view and the clicked view through
      // unchanged.
      11 -> AnnotationImageView.a(payload as OnClick, owner as AnnotationImageView, view)
      12 -> AnnotationTextView.a(payload as OnClick, owner as AnnotationTextView, view)
      else -> AnnotationTransparentView.a(payload as OnClick, owner as AnnotationTransparentView, view)
    }
  }
}
