/*
 * Builds Youbora plugin Options for one playback session, either from a Youbora config object or
 * from a list of analytics bundles. Both overloads set the account code, title, content id, custom
 * dimensions, viewer name, duration and live flag. The first overload derives the dimensions from
 * the device and the user context. The second copies them from a properties map keyed
 * "extraparam.N". Both read CommonGlobal's user context when called, so it must be ready before
 * either overload runs.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.os.Build
import com.npaw.youbora.lib6.plugin.Options
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle
import nz.co.obretor.ondemand.common.model.YouboraAnalyticsConfig
import nz.co.obretor.ondemand.play.model.graphql.Youbora
import nz.co.obretor.ondemand.common.util.StringUtil

object YouboraOptionManager {

    /**
     * Labels the current consumer profile. The account owner gives "primary". Otherwise the
     * content restriction decides: "none" gives "secondary", "preschool" gives "preschool", and
     * any other value gives "kids". With no current profile the label is an empty string.
     */
    private fun profileType(): String {
        val consumerProfile = CommonGlobal.application.userContext().currentConsumerProfile
        return consumerProfile?.let {
            if (it.accountOwner) {
                "primary"
            } else {
                when (it.contentRestriction) {
                    "none" -> "secondary"
                    "preschool" -> "preschool"
                    else -> "kids"
                }
            }
        } ?: ""
    }

    fun create(isLive: Boolean, duration: Int, config: Youbora) = Options().apply {
        accountCode = config.accountCode

        isEnabled = true

        contentTitle = config.title
        contentId = config.contentId
        contentCustomDimension1 = if (CommonGlobal.isTV()) "androidtv" else "android"
        // TV is checked before tablet, so a TV that is also flagged as a tablet reports
        // "androidtv".
        contentCustomDimension2 = if (CommonGlobal.isTV()) "androidtv" else if (CommonGlobal.isTablet) "tablet" else "phone"
        contentCustomDimension3 = "prod"
        // For example, version name 1.2.3 with code 45 gives "v1.2.3-b45".
        contentCustomDimension4 = "v${CommonGlobal.application.getVersionName()}-b${CommonGlobal.application.getVersionCode()}"
        contentCustomDimension5 = CommonGlobal.application.userContext().profile.accountId() ?: ""
        contentCustomDimension6 = profileType()

        // Dimensions 7 and 8 are filled only on TV, with the manufacturer, brand and model joined
        // by spaces and the OS release; on other devices they stay unset.
        if (CommonGlobal.isTV()) {
            contentCustomDimension7 = StringUtil.joinSmart(" ", true, false, Build.MANUFACTURER.uppercase(), Build.BRAND, Build.MODEL)
            contentCustomDimension8 = Build.VERSION.RELEASE
        }

        // Anonymous users get no username. Everyone else is identified by the profile's ppid,
        // falling back to the consumer id when there is no ppid.
        if (!CommonGlobal.application.userContext().profile.anonymous) {
            val consumerProfile = CommonGlobal.application.userContext().currentConsumerProfile
            val ppid = consumerProfile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
            username = ppid
        }

        contentDuration = duration.toDouble()
        contentIsLive = isLive
    }

    fun create(isLive: Boolean, duration: Int, analytics: List<AnalyticsBundle>) = Options().apply {

        // The nullable cast means a missing Youbora bundle becomes null, which sends control to
        // the run block below.
        val youboraConfig = BaseAnalyticsBundle.findBundleByType(YouboraAnalyticsConfig.TYPE, analytics) as YouboraAnalyticsConfig?

        youboraConfig?.let {
            accountCode = it.accountCode

            isEnabled = true

            contentTitle = it.videoTitle
            contentId = it.contentId

            // When properties is null, this returns from the let with Unit, which is non-null. The
            // run block is therefore skipped, isEnabled stays true, and all dimensions except 4
            // stay unset.
            val props = it.properties ?: return@let
            contentCustomDimension1 = props["extraparam.1"]
            contentCustomDimension2 = props["extraparam.2"]
            contentCustomDimension3 = props["extraparam.3"]
            contentCustomDimension5 = props["extraparam.5"]
            contentCustomDimension6 = props["extraparam.6"]

            // On TV, device details replace whatever extraparam.7 and extraparam.8 hold.
            if (CommonGlobal.isTV()) {
                contentCustomDimension7 = StringUtil.joinSmart(" ", true, false, Build.MANUFACTURER.uppercase(), Build.BRAND, Build.MODEL)
                contentCustomDimension8 = Build.VERSION.RELEASE
            } else {
                contentCustomDimension7 = props["extraparam.7"]
                contentCustomDimension8 = props["extraparam.8"]
            }

            contentCustomDimension9 = props["extraparam.9"]
            contentCustomDimension10 = props["extraparam.10"]
            contentCustomDimension11 = props["extraparam.11"]
            contentCustomDimension12 = props["extraparam.12"]
            contentCustomDimension13 = props["extraparam.13"]
            contentCustomDimension14 = props["extraparam.14"]
            contentCustomDimension15 = props["extraparam.15"]
            contentCustomDimension16 = props["extraparam.16"]
            contentCustomDimension17 = props["extraparam.17"]
            contentCustomDimension18 = props["extraparam.18"]
            contentCustomDimension19 = props["extraparam.19"]
            contentCustomDimension20 = props["extraparam.20"]
        }
            ?: run {
                // Reached only when no Youbora bundle was found; reporting is switched off but the
                // fields below are still filled.
                Logger.e("Youbora analytics is null")
                isEnabled = false
            }

        if (!CommonGlobal.application.userContext().profile.anonymous) {
            val consumerProfile = CommonGlobal.application.userContext().currentConsumerProfile
            val ppid = consumerProfile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
            username = ppid
        }

        contentDuration = duration.toDouble()
        contentIsLive = isLive

        // Dimension 4 never comes from the properties map and is set outside the let, so it is
        // present even when the bundle is missing.
        contentCustomDimension4 = "v${CommonGlobal.application.getVersionName()}-b${CommonGlobal.application.getVersionCode()}"
    }
}
