/*
 * Binds the "show" key of a Gson-decoded object to a ShowData; showData stays null when that key
 * is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ShowDataWrapper implements Serializable {

  @SerializedName("show")
  private ShowData showData;

  public ShowData getShowData() {
    return showData;
  }

  public void setShowData(ShowData showData) {
    this.showData = showData;
  }
}
