/*
 * Serializes java.sql.Timestamp through the adapter the current Gson instance holds for
 * java.util.Date, so timestamps share that format. FACTORY fetches this delegate for each Gson
 * instance, and only for the exact Timestamp class.
 */
package quavovik;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public class SqlTimestampAdapter extends TypeAdapter<Timestamp> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            if (type.getRawType() == Timestamp.class) {
                TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
                return (TypeAdapter<T>) new SqlTimestampAdapter(dateTypeAdapter);
            }
            return null;
        }
    };

    public final TypeAdapter<Date> dateAdapter;

    public SqlTimestampAdapter(final TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(final JsonReader in) throws IOException {
        // The Date adapter reads the value, its millisecond value is copied into a Timestamp, and
        // a null result stays null; write passes the Timestamp on as-is because it is a
        // java.util.Date subclass.
        Date date = dateAdapter.read(in);
        return (date != null) ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(final JsonWriter out, final Timestamp value) throws IOException {
        dateAdapter.write(out, value);
    }
}
