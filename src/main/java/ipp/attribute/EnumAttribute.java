/*
 * Parses an enumeration attribute whose values are four-byte integers, read the same way as in
 * IntegerAttribute and differing only in the tag checked.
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
 * This represents an IPP enumeration attribute in an IPP request or an IPP response.
 */
public class EnumAttribute extends Attribute {

	protected List<Integer> values;

	public EnumAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		// On any parse failure the stream is reset to this mark, back at the tag byte, before the
		// exception is rethrown.
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_35.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				Short length = StreamReader.readShort(response);
				// Every value must declare exactly 4 bytes; any other length fails the whole
				// attribute and rewinds the stream.
				if (4 != length) {
					throw invalid;
				}
				addValue(StreamReader.readInt(response));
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

	protected void addValue(Integer value) {
		values.add(value);
	}

	public List<Integer> getValues() {
		return values;
	}
}
