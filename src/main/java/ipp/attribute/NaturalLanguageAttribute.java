package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;
import ipp.Tag;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute always named "attributes-natural-language", with its values kept in insertion order.
 */
public class NaturalLanguageAttribute extends Attribute {
    protected List<String> values;

    public NaturalLanguageAttribute() {
        setName("attributes-natural-language");
        values = new ArrayList<>();
    }

    /**
     * Returns an empty stream when there are no values. Each char is written as its low byte only;
     * lengths above 65535 wrap in the two-byte prefix.
     */
    public ByteArrayOutputStream encode() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (hasValues()) {
            int length = super.name.length();
            stream.write(Tag.NATURAL_LANGUAGE.byteValue());
            stream.write((byte) (length >> 8 & 0xff));
            stream.write((byte) (length & 0xff));
            for (int i = 0; i < length; i++) {
                stream.write((byte) super.name.charAt(i));
            }
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                if (i > 0) {
                    // additional values repeat the tag with an empty name
                    stream.write(Tag.NATURAL_LANGUAGE.byteValue());
                    Short emptyNameLength = Tag.ADDITIONAL_VALUE_NAME_LENGTH;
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

    /**
     * The name read from the stream replaces the fixed name; on failure the stream is reset to its
     * starting mark and the exception rethrown.
     */
    public NaturalLanguageAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        IppException invalid = new IppException("invalid attribute", "invalid");
        try {
            if (!Tag.NATURAL_LANGUAGE.equals(IppInput.readByte(stream))) {
                throw invalid;
            }
            readName(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                Short length = IppInput.readShort(stream);
                // A length prefix of 32768 or more reads as negative, so the value comes back
                // empty.
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    value = value + String.valueOf(IppInput.readChar(stream));
                }
                addValue(value);
                if (!IppInput.hasNextValue(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                IppInput.readByte(stream);
                IppInput.readShort(stream);
            }
        } catch (IppException ex) {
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
