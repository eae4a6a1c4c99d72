/*
 * Round-trips java.sql Date, Time and Timestamp values through a Gson built with the three
 * SqlTypeAdapters factories, and checks how null is written and read.
 */
package quavovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SqlAdaptersTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(SqlTypeAdapters.DATE_ADAPTER_FACTORY)
            .registerTypeAdapterFactory(SqlTypeAdapters.TIME_ADAPTER_FACTORY)
            .registerTypeAdapterFactory(SqlTypeAdapters.TIMESTAMP_ADAPTER_FACTORY)
            .create();

    @Test
    public void sqlDateTimeAndTimestampRoundTrip() {
        Date date = Date.valueOf("2021-03-04");
        Time time = Time.valueOf("13:14:15");
        Timestamp timestamp = Timestamp.valueOf("2021-03-04 13:14:15");

        assertEquals(date, gson.fromJson(gson.toJson(date), Date.class));
        // Time is compared by its hh:mm:ss text, so only that part of the value is checked to
        // survive the round trip.
        assertEquals(time.toString(), gson.fromJson(gson.toJson(time), Time.class).toString());
        assertEquals(timestamp, gson.fromJson(gson.toJson(timestamp), Timestamp.class));
    }

    @Test
    public void nullsAreWrittenAndReadAsNull() {
        // A null Date is written as the JSON literal null, and that literal reads back as a null
        // Time.
        assertEquals("null", gson.toJson(null, Date.class));
        assertNull(gson.fromJson("null", Time.class));
    }
}
