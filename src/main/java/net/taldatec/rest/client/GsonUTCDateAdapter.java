/*
 * Converts Dates to and from one fixed text pattern in UTC for Gson. A single SimpleDateFormat is
 * shared by both directions.
 */
package net.taldatec.rest.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gson adapter for Date in UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (the TSE's and the booking
 * server's form).
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * 'Z' is literal text, not a zone. The zone comes only from setTimeZone, and input that
     * carries any other offset does not match.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Example: the epoch 0 is written as "1970-01-01T00:00:00.000Z".
     */
    public GsonUTCDateAdapter() {
        this.format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe, and one adapter instance may be
     * shared between threads.
     */
    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(this.format.format(date));
    }

    /**
     * Text without milliseconds or without the trailing Z fails to parse, which throws a
     * JsonParseException.
     */
    @Override
    public synchronized Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return this.format.parse(json.getAsString());
        }
        catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
