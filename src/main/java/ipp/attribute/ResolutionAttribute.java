/*
 * Parses an attribute tagged TAG_50 into a list of three-integer arrays, one per value, and offers
 * no encoding. Only values whose length field is 9 are accepted, holding two four-byte ints and a
 * unit byte. Any other length, or any read failure, resets the stream to the attribute's start and
 * throws.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResolutionAttribute extends Attribute {
    protected List<Integer[]> values;

    public ResolutionAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark keeps the tag byte reachable by reset in both catch blocks.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_50.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            // each value holds two four-byte integers and a one-byte unit
            while (9 == StreamReader.readShort(stream).shortValue()) {
                // Arguments run left to right: cross-feed int, then feed int, then the unit byte.
                // byteValue is signed, so a unit byte of 0x80 becomes -128.
                addValue(StreamReader.readInt(stream), StreamReader.readInt(stream), (int) StreamReader.readByte(stream).byteValue());
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
            }
            // Reached only when a value's length field is not 9, which fails the whole attribute.
            throw invalid;
        } catch (InvalidResponseException ex) {
            stream.reset();
            throw ex;
        } catch (IOException e) {
            stream.reset();
            throw e;
        }
    }

    protected void addValue(Integer crossFeed, Integer feed, Integer units) {
        values.add(new Integer[]{crossFeed, feed, units});
    }
}
