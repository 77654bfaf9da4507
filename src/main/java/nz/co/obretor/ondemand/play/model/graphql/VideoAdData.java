/*
 * Holds two ad strings from Gson; getAdvertisingForSSAI splits the ssaiParams query string into an
 * Advertising object, while csaiAdServerUrl is only stored and returned.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import nz.co.obretor.ondemand.play.model.Advertising;

public final class VideoAdData implements Serializable {

  @SerializedName("csaiAdServerUrl")
  private String csaiAdServerUrl;

  @SerializedName("ssaiParams")
  private String ssaiParams;

  /**
   * Parses the SSAI query string into targeting values, custom params and the ad unit path.
   */
  public Advertising getAdvertisingForSSAI() {
    // Null or empty params give null, not an empty Advertising, so callers must check.
    if (ssaiParams == null || ssaiParams.isEmpty()) return null;

    // The prefix makes Uri treat the whole string as a query, so "a=1&slotname=x" yields the names
    // a and slotname.
    Uri uri = Uri.parse("params:///path?" + ssaiParams);
    Advertising advertising = new Advertising();

    Map<String, String> targeting = new HashMap<>();
    for (String name : uri.getQueryParameterNames()) {
      if ("cust_params".equals(name)) {
        Uri paramUri = null;
        try {
          // getQueryParameter already decodes once; URLDecoder decodes again before the nested
          // query is parsed, so "a%3D1%26b%3D2" becomes a=1 and b=2.
          paramUri = Uri.parse("params:///path?" + URLDecoder.decode(uri.getQueryParameter(name), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e);
        }

        Map<String, String> customParams = new HashMap<>();
        for (String custName : paramUri.getQueryParameterNames()) {
          customParams.put(custName, paramUri.getQueryParameter(custName) == null ? "" : paramUri.getQueryParameter(custName));
        }

        advertising.setCustomParams(customParams);

      } else if ("slotname".equals(name) || "slotName".equals(name)) {
        advertising.setAdUnitPath(uri.getQueryParameter(name));
      } else {
        // Every other name goes to targeting, with a missing value stored as "".
        targeting.put(name, uri.getQueryParameter(name) == null ? "" : uri.getQueryParameter(name));
      }
    }

    advertising.setTargeting(targeting);
    return advertising;
  }

  public String getCsaiAdServerUrl() {
    return csaiAdServerUrl;
  }

  public String getSsaiParams() {
    return ssaiParams;
  }

  public void setCsaiAdServerUrl(String csaiAdServerUrl) {
    this.csaiAdServerUrl = csaiAdServerUrl;
  }

  public void setSsaiParams(String ssaiParams) {
    this.ssaiParams = ssaiParams;
  }
}
