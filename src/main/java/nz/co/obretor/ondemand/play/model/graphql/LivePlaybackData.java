/*
 * Live playback state: the raw state string, the stream URL from "url" and a DVR flag. Helper
 * methods classify the state by case-insensitive comparison, and a null state never counts as any
 * of them.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;


public final class LivePlaybackData implements Serializable {
   @SerializedName("state")
   private String state;
   @SerializedName("url")
   private String liveUrl;
   /**
    * A primitive boolean, so it is false when JSON omits the key.
    */
   @SerializedName("dvrEnabled")
   private boolean dvrEnabled;

   public final boolean getDvrEnabled() {
      return this.dvrEnabled;
   }

   public final String getLiveUrl() {
      return this.liveUrl;
   }

   public final String getState() {
      return this.state;
   }

   /**
    * True for "upcoming" or "prepromotion" in any letter case, for example "UPCOMING". A null
    * state gives false.
    */
   public final boolean isComingUp() {
      if (this.state != null && StringsKt.equals(this.state, "upcoming", true)) {
         return true;
      }
      return this.state != null && StringsKt.equals(this.state, "prepromotion", true);
   }

   /**
    * Checks only the state text, not dvrEnabled. A state of "DVR" returns true even when
    * dvrEnabled is false.
    */
   public final boolean isDVR() {
      boolean isDvr;
      if (this.state != null && StringsKt.equals(this.state, "dvr", true)) {
         isDvr = true;
      } else {
         isDvr = false;
      }

      return isDvr;
   }

   public final boolean isExpired() {
      // Null is replaced with an empty string, so the comparison returns false instead of failing.
      String state = this.state;
      if (state == null) {
         state = "";
      }

      return StringsKt.equals(state, "expired", true);
   }

   public final void setDvrEnabled(boolean dvrEnabled) {
      this.dvrEnabled = dvrEnabled;
   }

   public final void setLiveUrl(String liveUrl) {
      this.liveUrl = liveUrl;
   }

   public final void setState(String state) {
      this.state = state;
   }
}
