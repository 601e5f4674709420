package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;
import ipp.Tag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute holding URI scheme values, read only from a stream.
 */
public class UriSchemeAttribute extends Attribute {
    protected List<String> values;

    /**
     * Reads values in stream order; on failure the stream is reset to its mark so another reader
     * can retry.
     */
    public UriSchemeAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        IppException invalid = new IppException("invalid attribute", "invalid");
        try {
            if (!Tag.URI_SCHEME.equals(IppInput.readByte(stream))) {
                throw invalid;
            }
            readName(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                Short length = IppInput.readShort(stream);
                // A length prefix of 32768 or more reads as negative, giving an empty value.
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
}
