/*
 * Checks once, during class initialization, whether java.sql.Date can be loaded, and stores the
 * result together with the SQL date-type factories and Gson adapter factories in static fields.
 * When the check fails, every factory field is null, so callers must test SQL_AVAILABLE or null
 * before registering any of them with Gson.
 */
package quavovik;

import java.sql.Date;
import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

public final class SqlTypeAdapters {

    /**
     * A flag to check if the Sql classes exist in the JVM.
     */
    public static final boolean SQL_AVAILABLE;

    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> SQL_DATE_FACTORY;
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> SQL_TIMESTAMP_FACTORY;

    public static TypeAdapterFactory DATE_ADAPTER_FACTORY;
    public static TypeAdapterFactory TIME_ADAPTER_FACTORY;
    public static TypeAdapterFactory TIMESTAMP_ADAPTER_FACTORY;

    static {
        boolean sqlAvailable;
        try {
            // Only ClassNotFoundException marks the SQL types as unavailable.
            Class.forName("java.sql.Date");
            sqlAvailable = true;
        } catch (ClassNotFoundException e) {
            sqlAvailable = false;
        }

        SQL_AVAILABLE = sqlAvailable;

        if (SQL_AVAILABLE) {
            // Each DateType subclass turns a parsed java.util.Date into its SQL type by copying
            // getTime(), so no precision beyond milliseconds is added.
            SQL_DATE_FACTORY = new DefaultDateTypeAdapter.DateType<Date>(Date.class) {
                @Override
                public Date deserialize(final java.util.Date date) {
                    return new Date(date.getTime());
                }
            };
            SQL_TIMESTAMP_FACTORY = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                public Timestamp deserialize(final java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            DATE_ADAPTER_FACTORY = SqlDateAdapter.FACTORY;
            TIME_ADAPTER_FACTORY = SqlTimeAdapter.FACTORY;
            TIMESTAMP_ADAPTER_FACTORY = SqlTimestampAdapter.FACTORY;
        } else {
            SQL_DATE_FACTORY = null;
            SQL_TIMESTAMP_FACTORY = null;
            DATE_ADAPTER_FACTORY = null;
            TIME_ADAPTER_FACTORY = null;
            TIMESTAMP_ADAPTER_FACTORY = null;
        }
    }

}
