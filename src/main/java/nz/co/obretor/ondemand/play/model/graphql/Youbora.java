package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds an account code, a title and a content id from the response. Each is null when its key is
 * absent.
 */
public final class Youbora implements Serializable {

  @SerializedName("accountCode")
  private String accountCode;

  @SerializedName("title")
  private String title;

  @SerializedName("contentId")
  private String contentId;

  public String getAccountCode() {
    return accountCode;
  }

  public String getTitle() {
    return title;
  }

  public String getContentId() {
    return contentId;
  }

  public void setAccountCode(String accountCode) {
    this.accountCode = accountCode;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
