/*
 * Gson deserializer that picks a Layout subclass from the JSON "type" string and parses the whole
 * element into it with the shared ContentService parser. A missing, null or empty type gives null,
 * and any other unlisted type gives a BasicLayout.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import service.ContentService;

public final class LayoutGsonAdapter implements JsonDeserializer<Object> {

    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        if (element == null) {
            return null;
        }
        // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
        // object, such as an array or a bare string.
        JsonObject obj = element.getAsJsonObject();
        if (obj.has("type")) {
            // A JSON null type becomes "" and so leads to the null result at the end.
            String strType = obj.get("type").isJsonNull() ? "" : obj.get("type").getAsString();
            boolean isEmpty;
            if (strType.length() == 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            if (!isEmpty) {
                String str = strType;
                // Matching is exact and case-sensitive: "BigScreenHomepageV3Layout" starts with a
                // capital B, "bigScreenPlayerPageLayout" shares ShowEpisodeLayout and
                // "bigScreenShowHomeLayout" shares ShowLayout. Example:
                // {"type":"categoryLayout","categoryHref":"c"} yields a CategoryLayout with that
                // href, while "CategoryLayout" falls through to BasicLayout.
                switch (str) {
                    case "showEpisodeLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, ShowEpisodeLayout.class);
                    case "bigScreenPlayerPageLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, ShowEpisodeLayout.class);
                    case "bigScreenShowHomeLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, ShowLayout.class);
                    case "bigScreenHomepageLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, BigScreenHomepageLayout.class);
                    case "BigScreenHomepageV3Layout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, BigScreenHomepageLayout.class);
                    case "showLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, ShowLayout.class);
                    case "categoryLayout":
                        return (Layout) ContentService.Companion.gson.fromJson(element, CategoryLayout.class);
                }
                return (Layout) ContentService.Companion.gson.fromJson(element, BasicLayout.class);
            }
        }
        return null;
    }
}
