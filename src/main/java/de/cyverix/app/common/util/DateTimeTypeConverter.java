/*
 * Gson adapter that writes a Joda DateTime as its toString text and reads it back by parsing that
 * text with the DateTime string constructor.
 */
package de.cyverix.app.common.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/** Gson adapter for Joda DateTime as ISO-8601 text. */
public class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
    @Override
    public JsonElement serialize(DateTime src, Type type, JsonSerializationContext context) {
        // Joda's toString gives ISO-8601 text with the zone offset.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Text that is not ISO-8601 makes Joda throw IllegalArgumentException.
        return new DateTime(json.getAsString());
    }
}
