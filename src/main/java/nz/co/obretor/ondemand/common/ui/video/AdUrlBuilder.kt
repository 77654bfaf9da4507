/*
 * Builds and edits the ad-request query parameters that carry custom targeting values.
 * getCustomParams joins values into a single-encoded key%3Dvalue%26… string, and callers
 * URL-encode that again, so the values sit doubly encoded inside a cust_params value.
 * getVmapParams adds that block along with targeting, slot name and device ad ID fields, while
 * additionalLivestreamCustParams returns only a device and session block ready to append. The two
 * endpoint methods then rewrite an already-built URL by plain search and replace on the doubly
 * encoded text. If reading device ad info throws, the device fields are simply left out.
 */
package nz.co.obretor.ondemand.common.ui.video

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.play.model.Advertising

object AdUrlBuilder {
    private val LOG_TAG = AdUrlBuilder::class.java.simpleName
    private const val AD_KEY_SIZE = "sz"
    private const val AD_KEY_SLOT_NAME = "slotName"

    /**
     * Joins entries as key%3Dvalue separated by %26, the single-encoded form of key=value&…, with
     * each value URL-encoded and keys written as given. sz, slotName and endpoint-detail are
     * dropped. hasPreviousParams puts a %26 before the first entry so the result can follow
     * existing params. Order is the map's iteration order. For {a: "x y"} with hasPreviousParams
     * false the result is a%3Dx+y.
     */
    private fun getCustomParams(customParamsMap: Map<String, String>, hasPreviousParams: Boolean): StringBuilder {
        val sb = StringBuilder()

        for ((key, value) in customParamsMap) {
            if (AD_KEY_SIZE != key && AD_KEY_SLOT_NAME != key && "endpoint-detail" != key) {
                if (hasPreviousParams || sb.isNotEmpty()) {
                    sb.append("%26")
                }

                try {
                    sb.append(key)
                    sb.append("%3D")
                    sb.append(URLEncoder.encode(value, "UTF-8"))
                } catch (e: UnsupportedEncodingException) {

                }
            }
        }
        return sb
    }

    /**
     * Only edits URLs carrying ads.custParams or cust_params, matching the doubly encoded text
     * where %2526 is & and %253D is =. Example: endpoint_detail%253Dphone becomes
     * endpoint_detail%253Dchromecast, and with no endpoint-group present
     * %2526endpoint-group%253Dbigscreen is appended at the end.
     */
    fun addChromecastEndpointDetailsParam(inputUrl: String?): String? {
        if (inputUrl.isNullOrEmpty()) {
            return null
        }

        if (!inputUrl.contains("ads.custParams") && !inputUrl.contains("cust_params")) {
            return inputUrl
        }

        var outputUrl: String
        //Insert endpoint_detail param if not present
        outputUrl = if (inputUrl.contains("endpoint_detail")) {
            //%253D is encoded %3D
            //%25253D is doubly encoded %3D
            inputUrl.replace(
                "endpoint_detail%253Dphone",
                "endpoint_detail%253Dchromecast"
            )
        } else {
            "$inputUrl%2526endpoint_detail%253Dchromecast"
        }

        //insert endpoint-group param if not present
        outputUrl = if (outputUrl.contains("endpoint-group")) {
            // Only an exact mobile value is switched; any other existing endpoint-group value is
            // kept.
            outputUrl.replace(
                "endpoint-group%253Dmobile",
                "endpoint-group%253Dbigscreen"
            )
        } else {
            "$outputUrl%2526endpoint-group%253Dbigscreen"
        }

        //remove endpoint-detail param (doubly encoded)
        return outputUrl.replace("%26endpoint-detail%253Dchromecast", "")
    }

    /**
     * Local counterpart of addChromecastEndpointDetailsParam: keeps any existing endpoint-group or
     * else appends mobile, then strips the hyphenated chromecast detail. An endpoint_detail naming
     * the platform is appended only when the URL uses cust_params and has no endpoint detail in
     * either spelling.
     */
    fun addLocalEndpointDetailsParam(inputUrl: String?): String? {
        if (inputUrl.isNullOrEmpty()) {
            return null
        }

        if (!inputUrl.contains("ads.custParams") && !inputUrl.contains("cust_params")) {
            return inputUrl
        }

        var outputUrl: String = inputUrl

        //First add endpoint-group param if not present
        outputUrl = if (outputUrl.contains("endpoint-group")) {
            outputUrl
        } else {
            "$outputUrl%2526endpoint-group%253Dmobile"
        }

        //remove endpoint-detail param (doubly encoded)
        outputUrl = outputUrl.replace("%26endpoint-detail%253Dchromecast", "")

        if (outputUrl.isNotEmpty()
            && !outputUrl.contains("endpoint_detail")
            && !outputUrl.contains("endpoint-detail")
            && outputUrl.contains("cust_params")
        ) {
            // URLEncoder leaves - and _ unchanged, so they are percent-escaped by hand. The
            // finally block appends the value even if encoding threw, using whatever
            // encodedPlatform held at that point.
            var encodedPlatform = CommonGlobal.platform
            try {
                encodedPlatform = URLEncoder.encode(encodedPlatform, "utf-8")
                encodedPlatform = encodedPlatform.replace("-", "%2D")
                encodedPlatform = encodedPlatform.replace("_", "%5F")
                encodedPlatform = encodedPlatform.replace(" ", "%20")
            } catch (ex: Exception) {

            } finally {
                outputUrl = "$outputUrl%2526endpoint_detail%253D$encodedPlatform"
            }
        }
        return outputUrl
    }

    /**
     * Calls getCustomParams with hasPreviousParams true, so the block starts with %26, then
     * encodes it again. The result starts with %2526 and can be appended directly to a doubly
     * encoded cust_params value. It is empty if encoding fails.
     */
    fun additionalLivestreamCustParams(): String {
        val customParamsMap: MutableMap<String, String> =
            HashMap()
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = CommonGlobal.application.getAdvertisingInfo()
        } catch (e: Exception) {

        }
        if (adInfo != null) {
            var advertisingId = adInfo.id
            if (advertisingId == null) {
                advertisingId = ""
            }
            // When the ad ID is null an empty b64deviceId is still sent along with deviceDNT.
            customParamsMap["b64deviceId"] = advertisingId
            customParamsMap["deviceDNT"] = if (adInfo.isLimitAdTrackingEnabled) "1" else "0"
        }
        // A fresh random token is made on every call.
        customParamsMap["on_stream_loading_token"] = UUID.randomUUID().toString()
        val appVersion = CommonGlobal.application.getVersionName()
        // Dots become dashes, e.g. version 5.12.0 is sent as 5-12-0.
        customParamsMap["endpoint_version"] =
            appVersion.replace('.', '-')
        val sb = getCustomParams(customParamsMap, true)
        return try {
            URLEncoder.encode(sb.toString(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * Returns a query fragment starting with &, or null when there is no advertising data. Values
     * are layered in order: the advertising custom params, then the overrides, then device ad ID,
     * token and version, which replace any custom params of the same name.
     */
    fun getVmapParams(
        advertising: Advertising?,
        endpointDetailOverride: String?,
        endpointGroupOverride: String?
    ): String? {
        if (advertising == null) {
            return null
        }
        val sb = StringBuilder()

        //main custom params param
        val customParamsMap: MutableMap<String, String> =
            HashMap()
        val advertisingCustomParamsMap =
            advertising.customParams
        if (advertisingCustomParamsMap != null) {
            customParamsMap.putAll(advertisingCustomParamsMap)
        }

        //overrides take precedence over original url
        if (endpointDetailOverride != null) {
            // The hyphenated key is always dropped, but the override only replaces an existing
            // endpoint_detail and is never added. E.g. {endpoint_detail: phone} with override
            // chromecast yields endpoint_detail=chromecast.
            customParamsMap.remove("endpoint-detail")
            if (customParamsMap.containsKey("endpoint_detail")) {
                customParamsMap["endpoint_detail"] = endpointDetailOverride
            }
        }
        // Likewise the group override applies only when endpoint-group already exists.
        if (endpointGroupOverride != null && customParamsMap.containsKey("endpoint-group")) {
            customParamsMap["endpoint-group"] = endpointGroupOverride
        }

        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = CommonGlobal.application.getAdvertisingInfo()
        } catch (e: Exception) {

        }
        if (adInfo != null) {
            var advertisingId = adInfo.id
            if (advertisingId == null) {
                advertisingId = ""
            }
            customParamsMap["b64deviceId"] = advertisingId
            customParamsMap["deviceDNT"] = if (adInfo.isLimitAdTrackingEnabled) "1" else "0"
        }
        customParamsMap["on_stream_loading_token"] = UUID.randomUUID().toString()
        val appVersion = CommonGlobal.application.getVersionName()
        customParamsMap["endpoint_version"] =
            appVersion.replace('.', '-')

        if (CommonGlobal.isTV) {
            customParamsMap["interactive_ads"] = "video,carousel"
        }

        //FIRST: add (hardcoded) custom params to stringbuilder
        val sbCustomParams =
            StringBuilder("ai%3Dss%26")

        //add all custom params
        sbCustomParams.append(getCustomParams(customParamsMap, false))
        // The hardcoded prefix already ends in %26, hence hasPreviousParams false above. Encoding
        // the whole block again gives cust_params=ai%253Dss%2526…, and the field is left out if
        // encoding fails.
        try {
            sb.append("&cust_params=").append(URLEncoder.encode(sbCustomParams.toString(), "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
        }

        //TARGETING
        val targeting = advertising.targeting
        if (targeting != null) {
            // Targeting keys and values are appended as given, without encoding, and no ppid is
            // sent. Without targeting, a signed-in user's ppid comes from the current consumer
            // profile, falling back to the profile's consumerId.
            for (key in targeting.keys) {
                sb.append('&').append(key).append('=')
                sb.append(targeting[key])
            }
        } else if (!CommonGlobal.application.userContext().profile.anonymous) {
            val ppid: String?
            val profile =
                CommonGlobal.application.userContext().currentConsumerProfile
            ppid = profile?.ppid ?: CommonGlobal.application.userContext().profile.consumerId()
            sb.append("&ppid=").append(ppid)
        }
        // The slot name is escaped the same way as the platform value above.
        if (advertising.adUnitPath != null) {
            try {
                var encodedAdPath =
                    URLEncoder.encode(advertising.adUnitPath, "utf-8")
                    encodedAdPath = encodedAdPath.replace("-", "%2D")
                encodedAdPath = encodedAdPath.replace("_", "%5F")
                encodedAdPath = encodedAdPath.replace(" ", "%20")
                sb.append("&slotname=").append(encodedAdPath)
            } catch (ex: Exception) {

            }
        }
        // rdid is added only when an ad ID exists, while is_lat and idtype=adid are added whenever
        // ad info was read.
        if (adInfo != null) {
            if (adInfo.id != null) {
                var adId = adInfo.id
                try {
                    adId = URLEncoder.encode(adId, "utf-8")
                    adId = adId.replace("-", "%2D")
                    adId = adId.replace("_", "%5F")
                    adId = adId.replace(" ", "%20")
                } catch (ex: Exception) {

                }
                sb.append("&rdid=").append(adId)
            }
            sb.append("&is_lat=")
            sb.append(if (adInfo.isLimitAdTrackingEnabled) "1" else "0")
            sb.append("&idtype=adid")
        }
        return sb.toString()
    }
}
