/*
 * Gson adapter that reads and writes java.sql.Time as 12-hour clock text with an AM/PM marker. It
 * is reached through FACTORY, which matches only that exact class and builds a new adapter per
 * call. JSON null reads as null and a null value writes as null.
 */
package app.sqltypes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class SqlTimeAdapter extends TypeAdapter<Time> {
    static final TypeAdapterFactory FACTORY =
            new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson lookup, TypeToken<T> type) {
                    return type.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
                }
            };
    /**
     * SimpleDateFormat is not thread-safe, hence the synchronized methods; the default locale and
     * time zone apply to the marker and the parsed instant.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeAdapter() {
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            try {
                Date date = format.parse(in.nextString());
                // The pattern has no date fields, so the parsed instant carries SimpleDateFormat's
                // default date and only its time of day is meaningful.
                return new Time(date.getTime());
            } catch (ParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) throws IOException {
        out.value(value == null ? null : format.format(value));
    }

}
