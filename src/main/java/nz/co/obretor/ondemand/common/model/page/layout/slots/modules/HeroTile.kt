/*
 * Holds the fields of a hero tile module that Gson fills from JSON, and turns its entityHref into
 * a media item by looking it up in the shared MediaDataService each time mediaItem is read.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.WatchAction
import nz.co.obretor.ondemand.common.model.embedded.BaseMediaItem
import nz.co.obretor.ondemand.common.service.MediaDataService

/*
* Represents the hero tile module
*/
class HeroTile : Module() {

	// Members
	@SerializedName(value = "channelLogo")
	var channelLogo: ChannelLogo? = null

	@SerializedName(value = "primaryAction")
	var watchAction: WatchAction? = null

	@SerializedName(value = "label")
	var label: String? = null

	@SerializedName(value = "subTitle")
	var subTitle: String? = null

	@SerializedName(value = "description")
	var desc: String? = null

	@SerializedName(value = "distributorLogo")
	var distributorLogo: String? = null

	@SerializedName(value = "entityHref")
	var entityHref: String? = null

	@SerializedName("link")
	var link: ContentLink? = null

	@SerializedName("badge")
	var badge: Badge? = null

	// Getters/Setters
	val mediaItem: BaseMediaItem?
		get() {
			var model: BaseMediaItem? = null

			entityHref?.let {
				// The cast is to a nullable type, so a null lookup result passes through, while a
				// non-null item of another type throws ClassCastException.
				model = MediaDataService.shared.getMediaItem(it) as BaseMediaItem?
			}

			// Null when entityHref is null or the lookup returns null.
			return model
		}

}
