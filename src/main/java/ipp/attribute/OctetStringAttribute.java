/*
 * Parses an attribute tagged TAG_48 from a stream into a list of strings, one per value, and
 * offers no encoding. The bytes of each value are read and joined as text. Parsing continues while
 * isEndMarker returns true. Any failure resets the stream to where it started before the exception
 * propagates.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OctetStringAttribute extends Attribute {
    protected List<String> values;

    public OctetStringAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark keeps the starting position available to both catch blocks.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_48.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                Short length = StreamReader.readShort(stream);
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    // Each byte is appended in its text form with no separator, so bytes 1 and 10
                    // give the string 110.
                    value = value + StreamReader.readByte(stream);
                }
                addValue(value);
                // True means another value follows, so its tag and empty name are skipped before
                // its length is read.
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
