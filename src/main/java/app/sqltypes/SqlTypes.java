/*
 * Detects at class load whether java.sql is present and, if so, publishes the Gson date-type hooks
 * for java.sql Date and Timestamp and the three adapter factories of this package; otherwise every
 * one of them is null. Callers need to check SQL_AVAILABLE before using the other fields.
 */
package app.sqltypes;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypes {
    public static final boolean SQL_AVAILABLE;
    public static DateType<? extends java.util.Date> sqlDateType;
    public static DateType<? extends java.util.Date> sqlTimestampType;
    public static TypeAdapterFactory sqlDateFactory;
    public static TypeAdapterFactory sqlTimeFactory;
    public static TypeAdapterFactory sqlTimestampFactory;

    static {
        boolean sqlAvailable = false;

        try {
            // Only loads the class; a failure leaves all the fields below null.
            Class.forName("java.sql.Date");
            sqlAvailable = true;
        } catch (ClassNotFoundException e) {
            // java.sql is not present on this platform
        }

        SQL_AVAILABLE = sqlAvailable;
        if (SQL_AVAILABLE) {
            // Gson parses a java.util.Date first, and these hooks convert it to the SQL type
            // through its millisecond value.
            sqlDateType = new DateType<Date>(Date.class) {
                @Override
                protected Date deserialize(java.util.Date date) {
                    return new Date(date.getTime());
                }
            };
            sqlTimestampType = new DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            sqlDateFactory = SqlDateAdapter.FACTORY;
            sqlTimeFactory = SqlTimeAdapter.FACTORY;
            sqlTimestampFactory = SqlTimestampAdapter.FACTORY;
        } else {
            sqlDateType = null;
            sqlTimestampType = null;
            sqlDateFactory = null;
            sqlTimeFactory = null;
            sqlTimestampFactory = null;
        }

    }
}
