package ipp.attribute;

import ipp.IppException;
import ipp.IppInput;
import ipp.Tag;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Attribute whose values are resolutions, read only from a stream.
 */
public class ResolutionAttribute extends Attribute {
    protected List<Integer[]> values;

    public ResolutionAttribute(BufferedInputStream stream) throws IppException, IOException {
        stream.mark(Integer.MAX_VALUE);
        IppException invalid = new IppException("invalid attribute", "invalid");
        try {
            if (!Tag.RESOLUTION.equals(IppInput.readByte(stream))) {
                throw invalid;
            }
            readName(stream);
            values = new ArrayList<>();
            // each value holds two four-byte integers and a one-byte unit
            while (9 == IppInput.readShort(stream).shortValue()) {
                addValue(IppInput.readInt(stream), IppInput.readInt(stream), (int) IppInput.readByte(stream).byteValue());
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
     * Stored as a three-element array in the order crossFeed, feed, units.
     */
    protected void addValue(Integer crossFeed, Integer feed, Integer units) {
        values.add(new Integer[]{crossFeed, feed, units});
    }
}
