/*
 * Holds a named attribute whose values pair a natural language with a text, and converts it to and
 * from bytes marked with the TAG_54 tag. The name constructor starts an empty map that addValue
 * fills and encode writes out. The stream constructor parses the same layout back instead. Each
 * value is written as a total length followed by the length-prefixed language and the
 * length-prefixed text, and every value after the first repeats the tag.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class NameWithLanguageAttribute extends Attribute {
    /** Maps each natural language to its value. */
    protected Map<String, String> values;

    public NameWithLanguageAttribute(String name) {
        setName(name);
        // A Hashtable keeps one text per language, so adding a language twice replaces its text,
        // and it rejects null keys or values with NullPointerException.
        values = new Hashtable<>();
    }

    /**
     * Returns an empty stream when no values are set; otherwise writes the tag byte, a two-byte
     * big-endian name length, the name, then every value. A name of 8 chars is prefixed with bytes
     * 0x00 0x08.
     */
    public ByteArrayOutputStream encode() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (hasValues()) {
            int length = super.name.length();
            stream.write(TagBytes.TAG_54.byteValue());
            stream.write((byte) (length >> 8 & 0xff));
            stream.write((byte) (length & 0xff));
            for (int i = 0; i < length; i++) {
                // Each char is written as its low eight bits only, and a length above 65535 keeps
                // only its low 16 bits in the prefix.
                stream.write((byte) super.name.charAt(i));
            }
            // Values go out in the key-set order of the Hashtable, which is not tied to the order
            // in which addValue was called.
            String[] languages = values.keySet().toArray(new String[0]);
            for (int i = 0; i < languages.length; i++) {
                if (i > 0) {
                    // additional values repeat the tag with an empty name
                    stream.write(TagBytes.TAG_54.byteValue());
                    Short emptyNameLength = TagBytes.TAG_0;
                    stream.write((byte) (emptyNameLength.shortValue() >> 8 & 0xff));
                    stream.write((byte) (emptyNameLength.shortValue() & 0xff));
                }
                String language = languages[i];
                String text = values.get(language);
                int languageLength = language.length();
                int textLength = text.length();
                // both strings plus their two-byte length prefixes
                int valueLength = languageLength + textLength + 4;
                // For language en-us (5 chars) and text Report (6 chars), the total is 5 + 6 + 4 =
                // 15, written as 0x00 0x0F.
                stream.write((byte) (valueLength >> 8 & 0xff));
                stream.write((byte) (valueLength & 0xff));
                stream.write((byte) (languageLength >> 8 & 0xff));
                stream.write((byte) (languageLength & 0xff));
                for (int j = 0; j < languageLength; j++) {
                    stream.write((byte) language.charAt(j));
                }
                stream.write((byte) (textLength >> 8 & 0xff));
                stream.write((byte) (textLength & 0xff));
                for (int j = 0; j < textLength; j++) {
                    stream.write((byte) text.charAt(j));
                }
            }
        }
        return stream;
    }

    /**
     * Parses one attribute: the tag must match TAG_54, readValue runs next, and then values are
     * read until isEndMarker returns false.
     */
    public NameWithLanguageAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The Integer.MAX_VALUE limit keeps the mark valid however many bytes are read, so reset
        // in either catch block returns to the tag byte.
        stream.mark(Integer.MAX_VALUE);
        // Created up front but thrown only when the tag byte does not match.
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_54.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            values = new Hashtable<>();
            // total value length
            StreamReader.readShort(stream);
            while (true) {
                Short languageLength = StreamReader.readShort(stream);
                Short index = (short) 0;
                String text = "";
                String language = "";
                for (; index.shortValue() < languageLength.shortValue(); index = (short) (index.shortValue() + 1)) {
                    language = language + String.valueOf(StreamReader.readChar(stream));
                }
                Short textLength = StreamReader.readShort(stream);
                for (Short textIndex = (short) 0; textIndex.shortValue() < textLength.shortValue(); textIndex = (short) (textIndex.shortValue() + 1)) {
                    text = text + String.valueOf(StreamReader.readChar(stream));
                }
                // A later value with the same language overwrites the earlier text in the map.
                addValue(language, text);
                // A true result means another value follows, so the loop consumes that value's
                // header and reads again; false ends parsing.
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag, the empty name and the total value length of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
                StreamReader.readShort(stream);
            }
        } catch (InvalidResponseException ex) {
            // Both exception kinds rewind the stream before propagating, so the caller sees it at
            // the attribute's first byte.
            stream.reset();
            throw ex;
        } catch (IOException e) {
            stream.reset();
            throw e;
        }
    }

    protected void addValue(String language, String text) {
        values.put(language, text);
    }

    public boolean hasValues() {
        return values.size() > 0;
    }
}
