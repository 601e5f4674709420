/*
 * Parses a boolean attribute: the tag, the name, then one or more values, each declared as one
 * byte long and gathered into a list.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This represents an IPP boolean attribute in an IPP request or an IPP response.
 */
public class BooleanAttribute extends Attribute {

	protected List<Boolean> values;

	public BooleanAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		// Marking first lets either catch block reset the stream to the tag byte, so a failed
		// parse leaves the stream where it started.
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_34.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				Short length = StreamReader.readShort(response);
				if (1 != length) {
					throw invalid;
				}
				addValue(StreamReader.readBoolean(response));
				// When isEndMarker reports true, the next tag byte and two-byte name length are
				// consumed and another value is read; otherwise the attribute ends here.
				if (!StreamReader.isEndMarker(response)) {
					break;
				}
				StreamReader.readByte(response);
				StreamReader.readShort(response);
			}
		} catch (InvalidResponseException e) {
			response.reset();
			throw e;
		} catch (IOException ioe) {
			response.reset();
			throw ioe;
		}
	}

	protected void addValue(Boolean value) {
		values.add(value);
	}

	public List<Boolean> getValues() {
		return values;
	}
}
