package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This represents an IPP date-time attribute (11-byte values) in an IPP response.
 */
public class DateTimeAttribute extends Attribute {

	protected List<String> values;

	public DateTimeAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_49.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				Short length = StreamReader.readShort(response);
				// Date-time values must be exactly 11 bytes; any other length is rejected.
				if (11 != length) {
					throw invalid;
				}
				String value = "";
				for (int i = 0; i < 11; i++) {
					// Each byte is appended as two unsigned hex digits, so the bytes
					// can be split apart again from the string.
					value += String.format("%02x", StreamReader.readByte(response) & 0xFF);
				}
				addValue(value);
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

	protected void addValue(String value) {
		values.add(value);
	}
}
