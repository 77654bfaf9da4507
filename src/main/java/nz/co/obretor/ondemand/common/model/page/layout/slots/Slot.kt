/*
 * Groups a cover and a list of page modules deserialized by Gson; updateModules replaces the whole
 * module list with the given one rather than merging.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.Cover
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

class Slot : BaseAnalyticsModel() {

	// Members
	@SerializedName(value = "cover")
	var cover: Cover? = null

	@SerializedName(value = "modules")
	var modules: List<Module> = listOf()

	fun updateModules(modules: List<Module>) {
		this.modules = modules
	}

}
