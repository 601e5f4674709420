package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads an attribute of any tag and skips over all of its values.
 */
public class UnsupportedAttribute extends Attribute {
    /**
     * Accepts any tag and keeps no values, only moving the stream past the attribute.
     */
    public UnsupportedAttribute(BufferedInputStream stream) throws InvalidResponseException, IOException {
        stream.mark(Integer.MAX_VALUE);
        try {
            StreamReader.readByte(stream);
            readValue(stream);
            while (true) {
                // A negative length, from 32768 or more, skips no bytes.
                short valueLength = StreamReader.readShort(stream);
                for (int i = 0; i < valueLength; i++) {
                    StreamReader.readByte(stream);
                }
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
}
