package app.sqltypes;

import h4.e_2;
import h4.v_2;
import h4.w_2;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends v_2<Timestamp> {
    static final w_2 FACTORY =
            new w_2() {
                @Override
                public <T> v_2<T> b(e_2 lookup, o4.a_2<T> type) {
                    if (type.c() == Timestamp.class) {
                        // A Timestamp's text form is whatever this delegate uses for
                        // java.util.Date.
                        v_2<Date> dateAdapter = lookup.l(Date.class);
                        return (v_2<T>) new SqlTimestampAdapter(dateAdapter);
                    } else {
                        return null;
                    }
                }
            };
    private final v_2<Date> dateAdapter;

    private SqlTimestampAdapter(v_2<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp b(p4.a_2 in) throws IOException {
        // Only getTime() is carried over, so nanoseconds below the millisecond are lost. A null
        // from the delegate stays null.
        Date date = dateAdapter.b(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void d(p4.c_2 out, Timestamp value) throws IOException {
        // A Timestamp is a java.util.Date, so it is passed through unchanged.
        dateAdapter.d(out, value);
    }

}
