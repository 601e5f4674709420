/*
 * Parses an attribute tagged TAG_53 into a map from natural language to text, and offers no
 * encoding. Each value carries a total length, which is read and ignored, then a length-prefixed
 * language and a length-prefixed text. Parsing repeats while isEndMarker returns true, and any
 * failure resets the stream to where it started. getValues exposes the resulting map.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class TextWithLanguageAttribute extends Attribute {
    /** Maps each natural language to its value. */
    protected Map<String, String> values;

    public TextWithLanguageAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        // The unbounded mark keeps the attribute's first byte reachable by reset.
        stream.mark(Integer.MAX_VALUE);
        InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
        try {
            if (!TagBytes.TAG_53.equals(StreamReader.readByte(stream))) {
                throw invalid;
            }
            readValue(stream);
            // A Hashtable keeps one text per language, so a repeated language keeps only the last
            // text parsed, and iteration order is not the parse order.
            values = new Hashtable<>();
            // total value length
            StreamReader.readShort(stream);
            while (true) {
                Short languageLength = StreamReader.readShort(stream);
                Short index = (short) 0;
                // Both strings start empty, so a zero length gives an empty language or text
                // rather than null.
                String text = "";
                String language = "";
                for (; index.shortValue() < languageLength.shortValue(); index = (short) (index.shortValue() + 1)) {
                    language = language + String.valueOf(StreamReader.readChar(stream));
                }
                Short textLength = StreamReader.readShort(stream);
                for (Short textIndex = (short) 0; textIndex.shortValue() < textLength.shortValue(); textIndex = (short) (textIndex.shortValue() + 1)) {
                    text = text + String.valueOf(StreamReader.readChar(stream));
                }
                addValue(language, text);
                // True means another value follows, so its tag, empty name and total length are
                // consumed below.
                if (!StreamReader.isEndMarker(stream)) {
                    return;
                }
                // skip the tag, the empty name and the total value length of the next value
                StreamReader.readByte(stream);
                StreamReader.readShort(stream);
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

    protected void addValue(String language, String text) {
        values.put(language, text);
    }

    /**
     * Returns the map field itself rather than a copy, so changes made by callers alter this
     * attribute.
     */
    public Map<String, String> getValues() {
        return values;
    }
}
