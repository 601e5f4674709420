package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;
import ipp.Tag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute whose values are built from raw bytes, read only from a stream.
 */
public class OctetStringAttribute extends Attribute {
    protected List<String> values;

    public OctetStringAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        IppException invalid = new IppException("invalid attribute", "invalid");
        try {
            if (!Tag.OCTET_STRING.equals(IppInput.readByte(stream))) {
                throw invalid;
            }
            readName(stream);
            values = new ArrayList<>();
            while (true) {
                String value = "";
                Short length = IppInput.readShort(stream);
                for (Short index = (short) 0; index.shortValue() < length.shortValue(); index = (short) (index.shortValue() + 1)) {
                    // Each byte is appended as its decimal text with no separator, so the bytes 1,
                    // 23 and 12, 3 both give "123".
                    value = value + IppInput.readByte(stream);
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
