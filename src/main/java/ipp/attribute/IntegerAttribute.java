/*
 * Holds signed integer values, either built for a request and encoded by toBytes, or parsed from a
 * response by the stream constructor, which accepts only values declared as 4 bytes long. The name
 * constructor starts an empty list that addValue fills, and toBytes writes nothing until at least
 * one value is present.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This represents an IPP signed integer attribute in an IPP request or an IPP response.
 */
public class IntegerAttribute extends Attribute {

	protected List<Integer> values;

	public IntegerAttribute(String name) {
		setName(name);
		values = new ArrayList<>();
	}

	public ByteArrayOutputStream toBytes() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (hasValues()) {
			b.write(TagBytes.TAG_33.byteValue());
			int nameLength = this.name.length();
			b.write((byte)((nameLength >> 8) & 0xFF));
			b.write((byte)(nameLength & 0xFF));
			for(int i = 0; i < nameLength; i++) {
				b.write((byte)this.name.charAt(i));
			}

			for(int v = 0; v < values.size(); v++) {
				Integer value = values.get(v);
				// Extra values repeat the tag with TAG_0 as their name length instead of the name.
				if(v > 0) {
					b.write(TagBytes.TAG_33.byteValue());
					Short zeroShort = TagBytes.TAG_0;
					b.write((byte)((zeroShort >> 8) & 0xFF));
					b.write((byte)(zeroShort & 0xFF));
				}
				// Each value is written with a fixed length of 4 followed by its bytes from most
				// to least significant, so 3 becomes 00 00 00 03 and -1 becomes FF FF FF FF. This
				// matches the length of 4 that the stream constructor requires.
				b.write(0);
				b.write(4);
				b.write((byte)((value >> 24) & 0xFF));
				b.write((byte)((value >> 16) & 0xFF));
				b.write((byte)((value >> 8) & 0xFF));
				b.write((byte)(value & 0xFF));
			}
		}
		return b;
	}

	public IntegerAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_33.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				Short length = StreamReader.readShort(response);
				if (4 != length) {
					throw invalid;
				}
				addValue(StreamReader.readInt(response));
				// A true isEndMarker means another value of this attribute follows; its tag byte
				// and two-byte name length are skipped before the next length is read.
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

	public boolean hasValues() {
		return values.size() > 0;
	}
}
