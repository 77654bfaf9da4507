/*
 * Gson model mapping toggle names to Boolean flags under the JSON key "toggles".
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the toggles in a Map.
 */
public final class TogglesDto implements Serializable {

  @SerializedName("toggles")
  private Map<String, Boolean> toggles = new HashMap<>();

  public final Map<String, Boolean> getToggles() {
    return this.toggles;
  }

  public final void setToggles(Map<String, Boolean> toggles) {
    this.toggles = toggles;
  }
}
