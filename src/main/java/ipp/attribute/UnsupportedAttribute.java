package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads an attribute of any tag and skips over all of its values.
 */
public class UnsupportedAttribute extends Attribute {
    /**
     * Accepts any tag and keeps no values, only moving the stream past the attribute.
     */
    public UnsupportedAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        try {
            IppInput.readByte(stream);
            readName(stream);
            while (true) {
                // A negative length, from 32768 or more, skips no bytes.
                short valueLength = IppInput.readShort(stream);
                for (int i = 0; i < valueLength; i++) {
                    IppInput.readByte(stream);
                }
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
}
