/*
 * Deserializes a ShowVideoList by parsing the JSON with ContentService.gson as a
 * BasicShowVideoList. It then registers that list's embedded items with MediaDataService, so href
 * lookups such as ShowVideo.show can find them. Null JSON yields null.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.ContentService
import nz.co.obretor.ondemand.common.service.MediaDataService

class ShowVideoListGsonAdapter(): JsonDeserializer<ShowVideoList?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ShowVideoList? {
        if (json == null) return null

        val showVideoList = ContentService.gson.fromJson(json, BasicShowVideoList::class.java)
        showVideoList?.let { showVideoListNotNull ->
            MediaDataService.shared.addEntries(showVideoListNotNull.embedded)
        }
        return showVideoList
    }
}
