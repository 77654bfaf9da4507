/*
 * Top of a show response: Gson maps "data" to a ShowDataWrapper, whose "show" key in turn yields
 * the ShowData.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ShowResponseWrapper implements Serializable {

  @SerializedName("data")
  private ShowDataWrapper data;

  public ShowDataWrapper getData() {
    return data;
  }

  public void setData(ShowDataWrapper data) {
    this.data = data;
  }
}
