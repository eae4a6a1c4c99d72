/*
 * Converts java.sql.Time to and from JSON strings in the 12-hour pattern "hh:mm:ss a", and JSON
 * null maps to Java null in both directions. FACTORY supplies a new adapter only when the
 * requested raw type is exactly java.sql.Time, and otherwise returns null so Gson tries other
 * factories.
 */
package quavovik;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlTimeAdapter extends TypeAdapter<java.sql.Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == java.sql.Time.class
                    ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    /**
     * Shared by read and write, which both lock on the adapter because SimpleDateFormat keeps
     * mutable state; for example, 14:05:09 formats as "02:05:09 PM" in an English default locale.
     */
    public final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override public java.sql.Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String s = in.nextString();
        synchronized (this) {
            try {
                // The pattern has no date fields, so the parsed instant falls on the epoch day in
                // the default time zone.
                java.util.Date date = format.parse(s);
                return new java.sql.Time(date.getTime());
            }
            catch (ParseException e) {
                throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + in.getPath(), e);
            }
        }
    }

    @Override public void write(JsonWriter out, java.sql.Time value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        String s;
        synchronized (this) {
            s = format.format(value);
        }
        out.value(s);
    }
}
