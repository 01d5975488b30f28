/*
 * Gson deserializer that rebuilds a JSON object as nested Java collections: deserialize copies
 * members in order into a LinkedHashMap, and toValue converts each value, recursing for inner
 * objects and array items.
 */
package com.alrolio.tftc.net.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON object into plain maps, lists, strings, booleans and numbers, keeping the key order.
 * Integral numbers become Long, so that code 200 prints as "200" and not "200.0".
 */
public class MapTypeAdapter implements JsonDeserializer<Map<String, Object>> {

    /**
     * getAsJsonObject throws for a top-level array or primitive; typeOfT and context are never
     * read, so toValue can pass null for both.
     */
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            return deserialize(element, null, null);
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // "200" becomes Long 200, while "200.5" or "2e3" becomes a Double; an all-digit value
            // beyond long range makes Long.valueOf throw NumberFormatException.
            String text = primitive.getAsString();
            // The (Object) casts stop both branches from unboxing to double, which would turn 200
            // back into 200.0.
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
        }
        return primitive.getAsString();
    }
}
