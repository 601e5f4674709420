package app.sqltypes;

import h4.e_2;
import h4.r_2;
import h4.v_2;
import h4.w_2;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SqlTimeAdapter extends v_2<Time> {
    static final w_2 FACTORY =
            new w_2() {
                @Override
                public <T> v_2<T> b(e_2 lookup, o4.a_2<T> type) {
                    // Matches only the exact class java.sql.Time. Any other class yields null.
                    return type.c() == Time.class ? (v_2<T>) new SqlTimeAdapter() : null;
                }
            };
    /**
     * Uses a 12-hour clock with an AM/PM marker and whole seconds, so milliseconds are dropped on
     * write. The shared SimpleDateFormat is why read and write are synchronized.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public synchronized Time b(p4.a_2 in) throws IOException {
        if (in.n0() == p4.b_2.NULL) {
            in.Z();
            return null;
        } else {
            try {
                Date date = format.parse(in.g0());
                // The parsed time falls on the epoch day in the default time zone.
                return new Time(date.getTime());
            } catch (ParseException e) {
                throw new r_2(e);
            }
        }
    }

    @Override
    public synchronized void d(p4.c_2 out, Time value) throws IOException {
        out.p0(value == null ? null : format.format(value));
    }

}
