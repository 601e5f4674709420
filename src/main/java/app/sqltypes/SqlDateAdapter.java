package app.sqltypes;

import h4.e_2;
import h4.r_2;
import h4.v_2;
import h4.w_2;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Converts java.sql.Date to and from text with month, day and year only. A parsed value lands on
 * midnight in the default time zone, because no time of day is read or written.
 */
final class SqlDateAdapter extends v_2<Date> {
    static final w_2 FACTORY =
            new w_2() {
                @Override
                public <T> v_2<T> b(e_2 lookup, o4.a_2<T> type) {
                    // Matches only the exact class java.sql.Date. Subclasses and all other types
                    // get null.
                    return type.c() == Date.class ? (v_2<T>) new SqlDateAdapter() : null;
                }
            };
    /**
     * SimpleDateFormat holds mutable state, so read and write are synchronized on this adapter.
     * Month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public synchronized Date b(p4.a_2 in) throws IOException {
        if (in.n0() == p4.b_2.NULL) {
            in.Z();
            return null;
        } else {
            try {
                long utilDate = format.parse(in.g0()).getTime();
                return new Date(utilDate);
            } catch (ParseException e) {
                throw new r_2(e);
            }
        }
    }

    @Override
    public synchronized void d(p4.c_2 out, Date value) throws IOException {
        out.p0(value == null ? null : format.format(value));
    }

}
