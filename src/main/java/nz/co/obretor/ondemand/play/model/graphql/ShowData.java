/*
 * Gson-mapped model of one show: each field is filled from the JSON key in its @SerializedName,
 * and the getters and setters read and write the fields directly, with no checks or copies.
 * Several fields read a JSON key under a different name, so trace a value by its key rather than
 * by its field name. Gson builds the object through the implicit no-arg constructor, so fields
 * with initializers keep those values when their key is absent. Other object fields stay null and
 * primitive booleans stay false. The four type predicates compare the type string while ignoring
 * case.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;


public final class ShowData implements Serializable {

  /**
   * Starts as "" so getId is non-null when the response lacks "id"; a setter call or an explicit
   * JSON null can still make it null.
   */
  @SerializedName("id")
  private String id = "";

  @SerializedName("message")
  private String message;

  @SerializedName("title")
  private String title;

  @SerializedName("coverImage")
  private String coverImage;

  @SerializedName("tileImage")
  private String tileImage;

  @SerializedName("synopsis")
  private String synopsis;

  /**
   * Bound to the "episodes" key; Integer rather than int, so an absent key gives null, which
   * getEpisodesAvailable hands back and unboxing to int would throw on.
   */
  @SerializedName("episodes")
  private Integer episodesAvailable;

  @SerializedName("seasons")
  private Integer seasonsAvailable;

  /**
   * A count read from the "extras" key; not the same as the extras field below, which holds the
   * "videoCollection" object.
   */
  @SerializedName("extras")
  private Integer extrasAvailable;

  @SerializedName("analytics")
  private AnalyticsData analytics;

  @SerializedName("captions")
  private boolean captions;

  @SerializedName("availability")
  private String availability;

  /**
   * Filled from "brandedChannel" and exposed through getChannel.
   */
  @SerializedName("brandedChannel")
  private ImageInfo channel;

  @SerializedName("distributor")
  private ImageInfo distributor;

  @SerializedName("sponsors")
  private List<LogoInfo> sponsors;

  @SerializedName("genres")
  private List<String> genres;

  @SerializedName("moods")
  private List<String> moods;

  /**
   * Defaults to true when "unwatched" is absent, while favourited and captions default to false.
   */
  @SerializedName("unwatched")
  private boolean unwatched = true;

  @SerializedName("favourited")
  private boolean favourited;

  @SerializedName("rating")
  private RatingData rating;

  @SerializedName("smartWatch")
  private SmartWatchData smartWatch;

  /**
   * Named extras but read from "videoCollection"; a single collection, separate from the
   * videoCollections list.
   */
  @SerializedName("videoCollection")
  private VideoCollectionData extras;

  @SerializedName("videoCollections")
  private List<VideoCollectionData> videoCollections;

  @SerializedName("trailers")
  private List<VideoData> trailers;

  /**
   * Starts as "" so that, with no "type" key, none of the four is-predicates match.
   */
  @SerializedName("type")
  private String type = "";


  public AnalyticsData getAnalytics() {
    return analytics;
  }

  public String getAvailability() {
    return availability;
  }

  public boolean getCaptions() {
    return captions;
  }

  public ImageInfo getChannel() {
    return channel;
  }

  public String getCoverImage() {
    return coverImage;
  }

  public ImageInfo getDistributor() {
    return distributor;
  }

  public Integer getEpisodesAvailable() {
    return episodesAvailable;
  }

  public VideoCollectionData getExtras() {
    return extras;
  }

  public Integer getExtrasAvailable() {
    return extrasAvailable;
  }

  public boolean getFavourited() {
    return favourited;
  }

  public List<String> getGenres() {
    return genres;
  }

  public String getId() {
    return id;
  }

  public String getMessage() {
    return message;
  }

  public List<String> getMoods() {
    return moods;
  }

  public RatingData getRating() {
    return rating;
  }

  public Integer getSeasonsAvailable() {
    return seasonsAvailable;
  }

  public SmartWatchData getSmartWatch() {
    return smartWatch;
  }

  public List<LogoInfo> getSponsors() {
    return sponsors;
  }

  public String getSynopsis() {
    return synopsis;
  }

  public String getTileImage() {
    return tileImage;
  }

  public String getTitle() {
    return title;
  }

  public List<VideoData> getTrailers() {
    return trailers;
  }

  /**
   * StringsKt.equals with ignoreCase true compares the whole string ignoring case: "episodic"
   * matches, "NonEpisodic" does not, and a null type gives false.
   */
  public boolean isEpisodic() {
    return StringsKt.equals(type, "Episodic", true);
  }

  public boolean isEvent() {
    return StringsKt.equals(type, "Event", true);
  }

  public boolean isMovie() {
    return StringsKt.equals(type, "Movie", true);
  }


  public boolean isNonEpisodic() {
    return StringsKt.equals(type, "NonEpisodic", true);
  }

  public boolean getUnwatched() {
    return unwatched;
  }

  public List<VideoCollectionData> getVideoCollections() {
    return videoCollections;
  }

  public void setAnalytics(AnalyticsData analytics) {
    this.analytics = analytics;
  }

  public void setAvailability(String availability) {
    this.availability = availability;
  }

  public void setCaptions(boolean captions) {
    this.captions = captions;
  }

  public void setChannel(ImageInfo channel) {
    this.channel = channel;
  }

  public void setCoverImage(String coverImage) {
    this.coverImage = coverImage;
  }

  public void setDistributor(ImageInfo distributor) {
    this.distributor = distributor;
  }

  public void setEpisodesAvailable(Integer episodesAvailable) {
    this.episodesAvailable = episodesAvailable;
  }

  public void setExtras(VideoCollectionData extras) {
    this.extras = extras;
  }

  public void setExtrasAvailable(Integer extrasAvailable) {
    this.extrasAvailable = extrasAvailable;
  }

  public void setFavourited(boolean favourited) {
    this.favourited = favourited;
  }

  public void setGenres(List<String> genres) {
    this.genres = genres;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setMoods(List<String> moods) {
    this.moods = moods;
  }

  public void setRating(RatingData rating) {
    this.rating = rating;
  }

  public void setSeasonsAvailable(Integer seasonsAvailable) {
    this.seasonsAvailable = seasonsAvailable;
  }

  public void setSmartWatch(SmartWatchData smartWatch) {
    this.smartWatch = smartWatch;
  }

  public void setSponsors(List<LogoInfo> sponsors) {
    this.sponsors = sponsors;
  }

  public void setSynopsis(String synopsis) {
    this.synopsis = synopsis;
  }

  public void setTileImage(String tileImage) {
    this.tileImage = tileImage;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTrailers(List<VideoData> trailers) {
    this.trailers = trailers;
  }

  public void setUnwatched(boolean unwatched) {
    this.unwatched = unwatched;
  }

  public void setVideoCollections(List<VideoCollectionData> videoCollections) {
    this.videoCollections = videoCollections;
  }

  public String getType() {
    return type;
  }

  /**
   * Any string is accepted; a value outside the four type names makes every is-predicate return
   * false.
   */
  public void setType(String type) {
    this.type = type;
  }
}
