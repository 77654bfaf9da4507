package nz.co.obretor.ondemand.common.model.page

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * Parses a page as a BasicPage, then registers its embedded items with MediaDataService so that
 * the hrefs in its modules resolve.
 */
class PageGsonAdapter : JsonDeserializer<Page> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Page? {
        if (json == null || json.isJsonNull) return null
        val page: Page = context.deserialize(json, BasicPage::class.java) ?: return null
        MediaDataService.shared.addEntries(page.embedded)
        return page
    }
}
