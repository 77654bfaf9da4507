package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

/** A link to a hub page ("homePage"); the flags tell which hub screen it opens. */
class HomePage : BaseMediaItem() {
    @SerializedName("isSportHub") var isSportHub: Boolean = false
    @SerializedName("isMovieHub") var isMovieHub: Boolean = false
    @SerializedName("isTvHub") var isTvHub: Boolean = false
    @SerializedName("isNewsHub") var isNewsHub: Boolean = false
}
