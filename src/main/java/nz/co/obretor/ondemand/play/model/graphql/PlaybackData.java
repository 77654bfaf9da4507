/*
 * Serializable bundle of per-video playback details from JSON: live state, the youbora object,
 * advertising, durations and a payload string. Each nested part is left null when its key is
 * absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PlaybackData implements Serializable {
   @SerializedName("live")
   private LivePlaybackData live;

   /**
    * Youbora settings nested under the "youbora" key.
    */
   @SerializedName("youbora")
   private Youbora youbora;

   @SerializedName("advertising")
   private AdvertisingData advertising;

   @SerializedName("duration")
   private Duration duration;

   /**
    * Read from "bcPayload" and kept as an opaque string. Nothing here parses it.
    */
   @SerializedName("bcPayload")
   private String payload;

   public final AdvertisingData getAdvertising() {
      return this.advertising;
   }

   public final Duration getDuration() {
      return this.duration;
   }

   public final LivePlaybackData getLive() {
      return this.live;
   }

   public final String getPayload() {
      return this.payload;
   }

   public final Youbora getYoubora() {
      return this.youbora;
   }

   public final void setAdvertising(AdvertisingData advertising) {
      this.advertising = advertising;
   }

   public final void setDuration(Duration duration) {
      this.duration = duration;
   }

   public final void setLive(LivePlaybackData live) {
      this.live = live;
   }

   public final void setPayload(String payload) {
      this.payload = payload;
   }

   public final void setYoubora(Youbora youbora) {
      this.youbora = youbora;
   }
}
