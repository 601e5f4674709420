/*
 * Holds charset strings, either built in memory for a request and encoded by toBytes, or parsed
 * from a response by the stream constructor. Both directions use the same layout: the tag, a
 * two-byte name length and the name bytes, then for each value a two-byte length and its bytes.
 * Every value after the first is preceded by the tag and TAG_0 as its name length.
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
 * This represents an IPP charset attribute in an IPP request or an IPP response.
 */
public class CharsetAttribute extends Attribute {

	protected List<String> values;

	public CharsetAttribute() {
		setName("attributes-charset");
		values = new ArrayList<>();
	}

	/**
	 * Returns an empty stream when there are no values. Each char is written as its low byte and
	 * each length as two big-endian bytes, so for the name attributes-charset the length 18 is
	 * written as 0 then 18. Lengths above 65535 keep only their low 16 bits.
	 */
	public ByteArrayOutputStream toBytes() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (hasValues()) {
			b.write(TagBytes.TAG_71.byteValue());
			int nameLength = this.name.length();
			b.write((byte)((nameLength >> 8) & 0xFF));
			b.write((byte)(nameLength & 0xFF));
			for(int i = 0; i < nameLength; i++) {
				b.write((byte)this.name.charAt(i));
			}

			for(int v = 0; v < values.size(); v++) {
				String value = values.get(v);
				if(v > 0) {
					b.write(TagBytes.TAG_71.byteValue());
					Short zeroShort = TagBytes.TAG_0;
					b.write((byte)((zeroShort >> 8) & 0xFF));
					b.write((byte)(zeroShort & 0xFF));
				}

				int valueLength = value.length();
				b.write((byte)((valueLength >> 8) & 0xFF));
				b.write((byte)(valueLength & 0xFF));
				for(int i = 0; i < valueLength; i++) {
					b.write((byte)value.charAt(i));
				}
			}
		}
		return b;
	}

	public CharsetAttribute(BufferedInputStream response) throws InvalidResponseException, IOException {
		response.mark(Integer.MAX_VALUE);
		InvalidResponseException invalid = new InvalidResponseException("invalid attribute", "invalid");
		try {
			Byte type = StreamReader.readByte(response);
			if (!TagBytes.TAG_71.equals(type)) {
				throw invalid;
			}
			readValue(response);
			values = new ArrayList<>();
			while (true) {
				String val = "";
				Short length = StreamReader.readShort(response);
				Short i = 0;
				// Reads length chars into the value; a zero length adds an empty string.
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

	protected void addValue(String value) {
		values.add(value);
	}

	public boolean hasValues() {
		return values.size() > 0;
	}
}
