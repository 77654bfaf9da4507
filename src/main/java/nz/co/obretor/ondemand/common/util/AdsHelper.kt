/*
 * Creates Ad Manager banner views from Advertising data. createStaticAdvertView checks the ad unit
 * path and targeting and adds an optional correlator. It then builds the view and loads it at
 * once. The request comes from createBundle, which turns targeting into a Bundle of extras, and
 * createAdRequest, which adds the publisher-provided id and the extras.
 */
package nz.co.obretor.ondemand.common.util

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.welveza.core4.extensions.isNotNullOrBlank
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.net.URLDecoder
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.play.model.Advertising

object AdsHelper {

    /**
     * Each call replaces the process-wide MobileAds request configuration with these test device
     * ids, so it affects every later ad request in the app.
     */
    private fun createAdRequest(adKeyBundle: Bundle): AdManagerAdRequest {
        val testDevices: MutableList<String> = ArrayList()
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB")
        testDevices.add("CDF7D96EBA1B71C5C3D97DFAC1CB95B1")

        val requestConfiguration: RequestConfiguration = RequestConfiguration.Builder().setTestDeviceIds(testDevices).build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        val builder = AdManagerAdRequest.Builder()
        val consumerProfile = CommonGlobal.application.userContext().currentConsumerProfile
        val ppid = consumerProfile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
        // The id is attached only when it is neither null nor blank, which is what makes the !!
        // below hold.
        if (ppid.isNotNullOrBlank()) {
            builder.setPublisherProvidedId(ppid!!)
        }

        return builder
            .addNetworkExtrasBundle(AdMobAdapter::class.java, adKeyBundle)
            .build() as AdManagerAdRequest
    }

    /**
     * endpoint_version defaults to the version name with dots replaced by dashes ("5.2.1" becomes
     * "5-2-1"), but only when targeting lacks that key. Each value is URL-decoded as UTF-8, so
     * "a%20b" and "a+b" both become "a b". If decoding throws, the raw value is kept.
     */
    private fun createBundle(targeting: Map<String, String>, versionName: String): Bundle {
        val bundle = Bundle()
        if (!targeting.containsKey("endpoint_version")) {
            bundle.putString("endpoint_version", versionName.replace('.', '-'))
        }
        for ((key, value) in targeting) {
            val decodedValue = try {
                URLDecoder.decode(value, "UTF-8")
            } catch (ex: Exception) {
                value
            }
            bundle.putString(key, decodedValue)
        }
        return bundle
    }

    fun createStaticAdvertView(
        context: Context,
        advertising: Advertising?,
        size: AdSize,
        listener: AdListener,
        params: ViewGroup.LayoutParams? = null,
        versionName: String,
        correlator: String? = null
    ): AdManagerAdView? {
        val adUnitPath = advertising?.adUnitPath ?: return null
        // Returns null when advertising, its ad unit path or its targeting is null. Values are
        // stringified into a fresh mutable map so the correlator can be added without touching the
        // source.
        val targeting = advertising.targeting?.mapValues { it.value.toString() }?.toMutableMap() ?: return null

        correlator?.let {
            // A non-empty correlator overwrites any "correlator" key already in the targeting.
            if (it.isNotEmpty()) {
                targeting["correlator"] = it
            }
        }

        return AdManagerAdView(context).apply {
            setAdSizes(size)
            setLayoutParams(params ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // The tag records the creation time in milliseconds.
            tag = System.currentTimeMillis()
            setAdUnitId(adUnitPath)
            isFocusable = false
            adListener = listener
            visibility = View.VISIBLE
            // Loading starts immediately; the listener is assigned above so it receives this
            // load's events.
            loadAd(createAdRequest(createBundle(targeting, versionName)))
        }
    }
}
