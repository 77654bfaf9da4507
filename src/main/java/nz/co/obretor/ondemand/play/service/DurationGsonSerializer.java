/*
 * Gson serializer that writes a Duration as a JSON string, built by DurationUtils.format from the
 * duration's milliseconds converted to seconds.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import time.Duration;

import util.DurationUtils;

public final class DurationGsonSerializer implements JsonSerializer<Duration> {
    @Override
    public JsonElement serialize(Duration instance, Type type, JsonSerializationContext context) {
        // A null Duration becomes JSON null before getMilliseconds is called on it.
        if (instance == null) {
            JsonNull jsonNull = JsonNull.INSTANCE;
            return jsonNull;
        }
        // serialized as whole seconds
        String duration = DurationUtils.format("", instance.getMilliseconds() / 1000);
        return new JsonPrimitive(duration);
    }
}
