/*
 * Holds the schedule windows decoded from the "windows" key.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.EmptyList;

public final class VideoSchedule implements Serializable {

  /**
   * Starts as Kotlin's shared read-only empty list, so it is non-null when the key is absent, but
   * adding to it throws.
   */
  @SerializedName("windows")
  private List<ScheduleWindow> windows = EmptyList.INSTANCE;

  public List<ScheduleWindow> getWindows() {
    return windows;
  }

  public void setWindows(List<ScheduleWindow> windows) {
    this.windows = windows;
  }
}
