/*
 * Holds a named attribute with an ordered list of plain string values, and converts it to and from
 * bytes marked with the TAG_66 tag. The name constructor prepares an empty list for addValue and
 * encode. The stream constructor parses values until isEndMarker returns false and resets the
 * stream on any failure. Each value is a two-byte big-endian length followed by one byte per char.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NameWithoutLanguageAttribute extends Attribute {
    protected List<String> values;

    public NameWithoutLanguageAttribute(String name) {
        setName(name);
        // A list keeps values in the order they were added and allows duplicates, and encode
        // writes them in that order.
        values = new ArrayList<>();
    }

    /**
     * Writes nothing when the list is empty; otherwise writes the tag, the two-byte name length
     * and the name, then each value. A value bc becomes 0x00 0x02 followed by its two chars.
     */
    public ByteArrayOutputStream encode() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (hasValues()) {
            int length = super.name.length();
            stream.write(TagBytes.TAG_66.byteValue());
            stream.write((byte) (length >> 8 & 0xff));
            stream.write((byte) (length & 0xff));
            for (int i = 0; i < length; i++) {
                stream.write((byte) super.name.charAt(i));
            }
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                if (i > 0) {
                    // additional values repeat the tag with an empty name
                    stream.write(TagBytes.TAG_66.byteValue());
                    Short emptyNameLength = TagBytes.TAG_0;
                    stream.write((byte) (emptyNameLength.shortValue() >> 8 & 0xff));
                    stream.write((byte) (emptyNameLength.shortValue() & 0xff));
                }
                // A length above 65535 keeps only its low 16 bits, and each char below keeps only
                // its low eight bits.
                int valueLength = value.length();
                stream.write((byte) (valueLength >> 8 & 0xff));
                stream.write((byte) (valueLength & 0xff));
                for (int j = 0; j < valueLength; j++) {
                    stream.write((byte) value.charAt(j));
                }
            }
        }
        return stream;
    }

    public NameWithoutLanguageAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // Marking with an unbounded limit lets either catch block rewind to the tag byte, whatever
        // was consumed.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_66.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                // A length of zero yields an empty string, which is still added as a value.
                Short length = StreamReader.readShort(stream);
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    value = value + String.valueOf(StreamReader.readChar(stream));
                }
                addValue(value);
                // True means another value of this attribute follows, so its header is skipped and
                // the loop reads again.
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
            }
        } catch (InvalidResponseException ex) {
            // Rewinding before rethrowing leaves the stream at the attribute's first byte.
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

    public boolean hasValues() {
        return values.size() > 0;
    }
}
