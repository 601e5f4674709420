/*
 * Parses a string-valued attribute tagged TAG_73 from a response. After the shared name, each
 * value is a two-byte length and that many chars, and more values are read while isEndMarker
 * reports true.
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
 * This represents a string-valued IPP attribute read from an IPP response.
 */
public class UriAttribute extends Attribute {

	protected List<String> values;

	public UriAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		// If any read or check fails, the stream is reset to this mark at the tag byte and the
		// exception is rethrown.
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_73.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				String val = "";
				Short length = StreamReader.readShort(response);
				Short i = 0;
				while (i < length) {
					val += String.valueOf(StreamReader.readChar(response));
					i++;
				}
				addValue(val);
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

	/**
	 * Null values are skipped; parsed values are at worst empty strings.
	 */
	protected void addValue(String value) {
		if (null != value) {
			values.add(value);
		}
	}

	public List<String> getValues() {
		return values;
	}
}
