/*
 * Holds the attributes-natural-language attribute as an ordered list of strings, and converts it
 * to and from bytes marked with the TAG_72 tag. The no-argument constructor fixes the name and
 * starts an empty list that addValue fills and encode writes. The stream constructor parses values
 * until isEndMarker returns false and resets the stream if parsing fails. Each value is a two-byte
 * big-endian length followed by one byte per char.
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

public class NaturalLanguageAttribute extends Attribute {
    protected List<String> values;

    public NaturalLanguageAttribute() {
        // The name is fixed here, so every instance built this way, including the en-us subclass,
        // encodes under attributes-natural-language.
        setName("attributes-natural-language");
        values = new ArrayList<>();
    }

    /**
     * Returns an empty stream if no value was added. For the value en-us, the value part is 0x00
     * 0x05 followed by its five chars, after the tag and name header.
     */
    public ByteArrayOutputStream encode() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (hasValues()) {
            int length = super.name.length();
            stream.write(TagBytes.TAG_72.byteValue());
            stream.write((byte) (length >> 8 & 0xff));
            stream.write((byte) (length & 0xff));
            // Only the low eight bits of each char are written, and lengths keep only their low 16
            // bits.
            for (int i = 0; i < length; i++) {
                stream.write((byte) super.name.charAt(i));
            }
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                if (i > 0) {
                    // additional values repeat the tag with an empty name
                    stream.write(TagBytes.TAG_72.byteValue());
                    Short emptyNameLength = TagBytes.TAG_0;
                    stream.write((byte) (emptyNameLength.shortValue() >> 8 & 0xff));
                    stream.write((byte) (emptyNameLength.shortValue() & 0xff));
                }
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

    public NaturalLanguageAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark lets either catch block rewind to the tag byte.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            // A different tag byte fails before anything else is read.
            if (!TagBytes.TAG_72.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                Short length = StreamReader.readShort(stream);
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    value = value + String.valueOf(StreamReader.readChar(stream));
                }
                addValue(value);
                // While this returns true, the next value's tag and empty name are skipped and
                // another value is read into the list.
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
            }
        } catch (InvalidResponseException ex) {
            // The stream is rewound to the attribute's first byte before the exception propagates.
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
