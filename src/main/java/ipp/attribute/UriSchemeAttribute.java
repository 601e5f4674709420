/*
 * Parses an attribute tagged TAG_70 into an ordered list of strings, one per value, and offers no
 * encoding. Each value is a two-byte length followed by that many chars. Parsing continues while
 * isEndMarker returns true, and any exception resets the stream to its starting position before
 * propagating.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UriSchemeAttribute extends Attribute {
    protected List<String> values;

    public UriSchemeAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark keeps the starting position valid for reset in both catch blocks.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_70.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                // A zero length adds an empty string as a value.
                Short length = StreamReader.readShort(stream);
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    value = value + String.valueOf(StreamReader.readChar(stream));
                }
                addValue(value);
                // True means another value follows, whose tag and empty name are skipped below.
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
            }
        } catch (InvalidResponseException ex) {
            stream.reset();
            throw ex;
        } catch (IOException e) {
            stream.reset();
            throw e;
        }
    }

    protected void addValue(String value) {
        values.add(value);
    }
}
