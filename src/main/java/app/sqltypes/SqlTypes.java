package app.sqltypes;

import h4.w_2;
import k4.d_2;

import java.sql.Date;
import java.sql.Timestamp;

public final class SqlTypes {
    public static final boolean SQL_AVAILABLE;
    public static d_2<? extends java.util.Date> sqlDateType;
    public static d_2<? extends java.util.Date> sqlTimestampType;
    public static w_2 sqlDateFactory;
    public static w_2 sqlTimeFactory;
    public static w_2 sqlTimestampFactory;

    static {
        boolean sqlAvailable = false;

        try {
            // Probes for java.sql once, at class load.
            Class.forName("java.sql.Date");
            sqlAvailable = true;
        } catch (ClassNotFoundException e) {
            // java.sql is not present on this platform
        }

        SQL_AVAILABLE = sqlAvailable;
        // When java.sql is missing, every type and factory field stays null. Callers must check
        // SQL_AVAILABLE before using any of them.
        if (SQL_AVAILABLE) {
            sqlDateType = new d_2<Date>(Date.class) {
            };
            sqlTimestampType = new d_2<Timestamp>(Timestamp.class) {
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
