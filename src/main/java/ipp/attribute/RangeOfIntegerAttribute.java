package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;
import ipp.Tag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute whose values are lower and upper integer pairs, read only from a stream.
 */
public class RangeOfIntegerAttribute extends Attribute {
    protected List<Integer[]> values;

    public RangeOfIntegerAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        IppException invalid = new IppException("invalid attribute", "invalid");
        try {
            if (!Tag.RANGE_OF_INTEGER.equals(IppInput.readByte(stream))) {
                throw invalid;
            }
            readName(stream);
            values = new ArrayList<>();
            // each value holds two four-byte integers
            while (8 == IppInput.readShort(stream).shortValue()) {
                addValue(IppInput.readInt(stream), IppInput.readInt(stream));
                if (!IppInput.hasNextValue(stream)) {
                    return;
                }
                // skip the tag and the empty name of the next value
                IppInput.readByte(stream);
                IppInput.readShort(stream);
            }
            throw invalid;
        } catch (IppException ex) {
            stream.reset();
            throw ex;
        } catch (IOException e) {
            stream.reset();
            throw e;
        }
    }

    /**
     * Stored as a two-element array, lower at index 0 and upper at index 1.
     */
    protected void addValue(Integer lower, Integer upper) {
        values.add(new Integer[]{lower, upper});
    }
}
