/*
 * Wraps one Gson instance whose number adapters make int, long and double fields, boxed or
 * primitive, lenient when reading. A string of "" or "null", or a value that fails numeric
 * parsing, becomes 0. toJson and fromJson catch failures and print them, returning "" or null
 * instead of throwing. getGenericClass reads the class argument a callback object declares on its
 * first interface. The shared instance is built eagerly when the class loads.
 */
package com.lc.baselib.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonHelper {

    private final String tag = GsonHelper.class.getSimpleName();
    private Gson gson;
    /**
     * Created when the class loads. The public constructor still allows separate instances with
     * the same adapter setup.
     */
    private static GsonHelper instance = new GsonHelper();

    public GsonHelper() {
        GsonBuilder builder = new GsonBuilder();
        // Boxed and primitive types are registered separately, because Gson looks up adapters by
        // exact type.
        builder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        builder.registerTypeAdapter(int.class, new IntegerTypeAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
        builder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
        builder.registerTypeAdapter(Long.class, new LongTypeAdapter());
        builder.registerTypeAdapter(long.class, new LongTypeAdapter());
        gson = builder.create();
    }

    public static GsonHelper getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        String json = "";
        try {
            // Any exception is caught and logged, so callers receive "" on failure rather than an
            // exception.
            json = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        T fromJson = null;
        try {
            // Malformed input is caught here as well, so a null result can mean either failed
            // parsing or JSON that held null.
            fromJson = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fromJson;
    }

    @SuppressWarnings("unchecked")
    public <T> Class<T> getGenericClass(Object object) {
        Class<T> clazz = null;
        try {
            @SuppressWarnings("rawtypes")
            Class cl = (Class) ((ParameterizedType) object.getClass()
                    .getGenericInterfaces()[0]).getActualTypeArguments()[0];
            clazz = cl;
        } catch (Throwable tble) {
        }
        return clazz;
    }

    private class IntegerTypeAdapter implements JsonDeserializer<Integer>,
            JsonSerializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            return parseInteger(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Integer src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return toJsonInteger(src, typeOfSrc, context);
        }

        public Integer parseInteger(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            try {
                // A JSON string "" or "null" maps to 0. If the element cannot be read as a string,
                // the exception is ignored and parsing continues to the numeric step.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                    return 0;
                }
            } catch (Exception ignore) {
            }
            try {
                // A numeric string such as "12" gives 12, and a non-numeric string such as "abc"
                // raises NumberFormatException, which maps to 0. Other exceptions from this call
                // are not caught here.
                return json.getAsNumber().intValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public JsonElement toJsonInteger(Integer src, Type typeOfSrc,
                                         JsonSerializationContext context) {
            // Writing applies no special rules; the value is wrapped as a plain JSON number.
            return new JsonPrimitive(src);
        }
    }

    private class DoubleTypeAdapter implements JsonDeserializer<Double>,
            JsonSerializer<Double> {

        @Override
        public Double deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseDouble(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Double src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return toJsonDouble(src, typeOfSrc, context);
        }

        public Double parseDouble(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            try {
                // Follows the same steps as the integer adapter: "" or "null" becomes 0.0, and
                // unreadable elements fall through to numeric parsing.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                    return 0.0;
                }
            } catch (Exception ignore) {
            }
            try {
                // A string such as "2.5" gives 2.5; text that fails number parsing maps to 0.0.
                return json.getAsNumber().doubleValue();
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }

        public JsonElement toJsonDouble(Double src, Type typeOfSrc,
                                        JsonSerializationContext context) {
            return new JsonPrimitive(src);
        }
    }

    private class LongTypeAdapter implements JsonDeserializer<Long>,
            JsonSerializer<Long> {

        @Override
        public Long deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            return parseLong(json, typeOfT, context);
        }

        @Override
        public JsonElement serialize(Long src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return toJsonLong(src, typeOfSrc, context);
        }

        public Long parseLong(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
            try {
                // Follows the same steps as the integer adapter: "" or "null" becomes 0L before
                // numeric parsing.
                if (json.getAsString().equals("") || json.getAsString().equals("null")) {
                    return 0L;
                }
            } catch (Exception ignore) {
            }
            try {
                // A numeric string such as "9000000000" gives 9000000000, beyond int range;
                // unparsable text maps to 0L.
                return json.getAsNumber().longValue();
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        public JsonElement toJsonLong(Long src, Type typeOfSrc,
                                      JsonSerializationContext context) {
            // Writes the value unchanged as a JSON number, so writing and reading back a normal
            // long keeps its value.
            return new JsonPrimitive(src);
        }
    }
}
