/*
 * Gson adapter that reads and writes java.sql.Date as text in a month-abbreviation, day, year
 * pattern. It is reached through FACTORY, which answers only for that exact class. Reading accepts
 * a JSON null or a string, and writing emits null for a null value.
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
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SqlDateAdapter extends TypeAdapter<Date> {
    /**
     * Returns null for every other type, including subclasses of java.sql.Date, so Gson keeps
     * looking; each matching call builds a new adapter with its own formatter.
     */
    static final TypeAdapterFactory FACTORY =
            new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson lookup, TypeToken<T> type) {
                    return type.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
                }
            };
    /**
     * SimpleDateFormat is not thread-safe, hence the synchronized read and write. It uses the
     * default locale and time zone, so month names and the parsed instant follow the device
     * settings.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateAdapter() {
    }

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            try {
                long utilDate = format.parse(in.nextString()).getTime();
                return new Date(utilDate);
            } catch (ParseException e) {
                // Unparseable text surfaces as Gson's JsonSyntaxException with the ParseException
                // as cause.
                throw new JsonSyntaxException(e);
            }
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        out.value(value == null ? null : format.format(value));
    }

}
