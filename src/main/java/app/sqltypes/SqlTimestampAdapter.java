/*
 * Gson adapter for java.sql.Timestamp that delegates to whatever adapter Gson has for
 * java.util.Date, so timestamps are written and read in the same format as plain dates.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {
    static final TypeAdapterFactory FACTORY =
            new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson lookup, TypeToken<T> type) {
                    // Exact class match only; the delegate comes from the Gson instance that
                    // asked, so that instance's date settings apply.
                    if (type.getRawType() == Timestamp.class) {
                        TypeAdapter<Date> dateAdapter = lookup.getAdapter(Date.class);
                        return (TypeAdapter<T>) new SqlTimestampAdapter(dateAdapter);
                    } else {
                        return null;
                    }
                }
            };
    private final TypeAdapter<Date> dateAdapter;

    private SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        // Null from the delegate stays null; otherwise the Timestamp is rebuilt from milliseconds,
        // so only the precision the delegate's format keeps comes back.
        Date date = dateAdapter.read(in);
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // Timestamp extends java.util.Date, so it is handed to the delegate as is.
        dateAdapter.write(out, value);
    }

}
