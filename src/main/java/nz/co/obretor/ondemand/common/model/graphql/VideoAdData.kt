/*
 * Carries advertising settings for a video and turns the server-side insertion parameter string
 * into an Advertising object.
 */
package nz.co.obretor.ondemand.common.model.graphql

import android.net.Uri
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.Advertising

class VideoAdData : Serializable {
  @SerializedName("csaiAdServerUrl")
  var csaiAdServerUrl: String? = null

  @SerializedName("ssaiParams")
  var ssaiParams: String? = null

  fun getAdvertisingForSSAI(): Advertising? {
    // Null or empty params mean there are no server-side ads, so nothing is built.
    ssaiParams.takeUnless { it.isNullOrEmpty() } ?: return null

    // Using the string as the query of a placeholder URI lets Android's Uri split and decode it;
    // for example, slotname=abc&cust_params=a%3D1&pos=pre yields adUnitPath abc, customParams a=1
    // and targeting pos=pre.
    val query = Uri.parse("params:///path?${ssaiParams}")
    val advertising = Advertising()

    val targeting =  hashMapOf<String, String>()
    for (param in query.queryParameterNames) {
      if (param == "cust_params") {
        // The decoded cust_params value is itself a query string, so it is parsed the same way
        // into its own map.
        val params = Uri.parse("params:///path?${query.getQueryParameter(param)}")
        val customParams = hashMapOf<String, String>()
        for (customParam in params.queryParameterNames) {
          customParams[customParam] = params.getQueryParameter(customParam) ?: ""
        }
        advertising.customParams = customParams
      }
      else if (param == "slotname" || param == "slotName") {
        advertising.adUnitPath = query.getQueryParameter(param)
      }
      else {
        // A null parameter value is stored as an empty string, so the maps never hold nulls.
        targeting[param] = query.getQueryParameter(param) ?: ""
      }
    }
    advertising.targeting = targeting
    return advertising
  }
}
