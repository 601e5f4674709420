/*
 * Parses an attribute tagged TAG_51 into a list of two-integer pairs, one per value. The loop
 * accepts only values whose length field is 8 and throws the invalid exception for any other
 * length. Every failure resets the stream to the attribute's start.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RangeOfIntegerAttribute extends Attribute {
    protected List<Integer[]> values;

    public RangeOfIntegerAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark lets either catch block rewind to the tag byte.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_51.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            // each value holds two four-byte integers
            while (8 == StreamReader.readShort(stream).shortValue()) {
                // Java evaluates arguments left to right, so the first int read becomes lower and
                // the second becomes upper; splitting these calls must keep that order.
                addValue(StreamReader.readInt(stream), StreamReader.readInt(stream));
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
            }
            // Reached only when a length other than 8 is read, even after earlier values were
            // accepted, so the whole attribute fails.
            throw invalid;
        } catch (InvalidResponseException ex) {
            stream.reset();
            throw ex;
        } catch (IOException e) {
            stream.reset();
            throw e;
        }
    }

    protected void addValue(Integer lower, Integer upper) {
        values.add(new Integer[]{lower, upper});
    }
}
