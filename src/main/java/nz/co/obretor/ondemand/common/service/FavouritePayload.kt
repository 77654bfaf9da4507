/*
 * Body with one flag, serialized as "isFavorite" and false by default.
 */
package nz.co.obretor.ondemand.common.service

import com.google.gson.annotations.SerializedName

class FavouritePayload(
    @SerializedName("isFavorite")
    var favourite: Boolean = false
)
