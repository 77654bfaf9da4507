/*
 * Chooses the concrete menu class from the JSON type field: menuLink gives MenuLink, menuList
 * gives MenuList, and any other value gives null instead of an entry.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class MenuLinkGsonAdapter implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        // getAsJsonObject throws when the element is an array or a primitive, so only JSON objects
        // get past this point.
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing or JSON-null type yields null.
        if (!jsonObject.has("type") || jsonObject.get("type").isJsonNull()) {
            return null;
        }
        Class<? extends MenuLink> cls = Intrinsics.areEqual(jsonObject.get("type").getAsString(), "menuLink") ? MenuLink.class : Intrinsics.areEqual(jsonObject.get("type").getAsString(), "menuList") ? MenuList.class : null;
        if (cls == null) {
            return null;
        }
        // A plain Gson parses the chosen class, so this adapter is not applied to nested items,
        // and a MenuList's children become plain MenuLink objects.
        return new GsonBuilder().create().fromJson(json, cls);
    }
}
