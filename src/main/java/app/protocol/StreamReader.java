package app.protocol;

import static app.protocol.TagBytes.TAG_1;
import static app.protocol.TagBytes.TAG_2;
import static app.protocol.TagBytes.TAG_3;
import static app.protocol.TagBytes.TAG_4;
import static app.protocol.TagBytes.TAG_5;

import ipp.attribute.Attribute;

import java.io.BufferedInputStream;
import java.io.IOException;

public class StreamReader {
	// reads up to and including the given delimiter tag; returns false if TAG_3 comes first
	public static boolean readUntilTag(BufferedInputStream socketStream, Byte tag) throws InvalidResponseException, IOException, IllegalArgumentException {
		boolean found = false;
		Byte nextTag = null;

		// Only the five delimiter tags are accepted; any other byte throws before the stream is
		// touched.
		if(TAG_3.equals(tag) || TAG_2.equals(tag) || TAG_1.equals(tag) || TAG_4.equals(tag) || TAG_5.equals(tag)) {
			while(true) {
				// Peeks first so an attribute can be parsed from its own first byte instead of
				// losing it.
				nextTag = StreamReader.readByte(socketStream, true);
				if(tag.equals(nextTag)) {
					StreamReader.readByte(socketStream);
					found = true;
					break;
				} else {
					if(TAG_2.equals(nextTag) || TAG_1.equals(nextTag) || TAG_4.equals(nextTag) || TAG_5.equals(nextTag)) {
						// skip
						StreamReader.readByte(socketStream);
					} else if(TAG_3.equals(nextTag)) {
						// TAG_3 ends the search even when another tag was wanted, and it is
						// consumed.
						StreamReader.readByte(socketStream);
						break;
					} else {
						// read and discard an attribute
						Attribute.readAttribute(socketStream);
					}
				}
			}
		} else {
			throw new IllegalArgumentException("tag is not a valid delimiter");
		}

		return found;
	}

	// peeks three bytes; true when the second and third are zero
	public static boolean isEndMarker(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		boolean marker = false;

		// Only the first missing byte is an error; a stream that ends after it simply reports no
		// marker.
		InvalidResponseException exception = new InvalidResponseException("response is invalid", "invalid");
		// The mark limit of 3 matches the three bytes read, so reset always works.
		socketStream.mark(3);
		try {
			Integer value = socketStream.read();
			if(-1 == value) { throw exception; }
			value = socketStream.read();
			if(-1 == value) { return false; }
			// For example bytes 0x03 0x00 0x00 return true and leave all three unread.
			if(0 == value.byteValue()) {
				value = socketStream.read();
				if(-1 == value) { return false; }
				if(0 == value.byteValue()) {
					marker = true;
				}
			}
		} finally {
			socketStream.reset(); // no matter what happens above, reset the stream to what it was before this method was called
		}

		return marker;
	}

	public static boolean readBoolean(BufferedInputStream socketStream, boolean isPeek) throws InvalidResponseException, IOException {
		boolean value = false;

		if(isPeek) {
			socketStream.mark(1);
		}
		try {
			Integer next = socketStream.read();
			if(-1 == next) { throw new InvalidResponseException("response is invalid", "invalid"); }
			// Only a byte of exactly 1 is true; 0, 2 or 0xFF all read as false.
			if(1 == next.byteValue()) {
				value = true;
			}
		} finally {
			if(isPeek) {
				socketStream.reset(); // rewind to the mark so the bytes can be read again
			}
		}

		return value;
	}

	public static Byte readByte(BufferedInputStream socketStream, boolean isPeek) throws InvalidResponseException, IOException {
		Byte next = 0;

		if(isPeek) {
			socketStream.mark(1);
		}
		try {
			Integer value = socketStream.read();
			if(-1 == value) { throw new InvalidResponseException("response is invalid", "invalid"); }
			// Narrowed to a signed byte, so 0xFF becomes -1; compare with the boxed tag constants,
			// not ints.
			next = value.byteValue();
		} finally {
			if(isPeek) {
				socketStream.reset(); // rewind to the mark so the bytes can be read again
			}
		}

		return next;
	}

	public static char readChar(BufferedInputStream socketStream, boolean isPeek) throws InvalidResponseException, IOException {
		char next = 0;

		if(isPeek) {
			socketStream.mark(1);
		}
		try {
			Integer value = socketStream.read();
			if(-1 == value) { throw new InvalidResponseException("response is invalid", "invalid"); }
			// Each byte maps to a char 0 to 255, with no multi-byte decoding.
			next = (char)value.intValue();
		} finally {
			if(isPeek) {
				socketStream.reset(); // rewind to the mark so the bytes can be read again
			}
		}

		return next;
	}

	public static Integer readInt(BufferedInputStream socketStream, boolean isPeek) throws InvalidResponseException, IOException {
		Integer next = 0;

		if(isPeek) {
			socketStream.mark(4);
		}
		try {
			// Big-endian: bytes 00 00 01 02 give 258; a first byte of 0x80 or above makes the
			// result negative.
			for(byte i = 0; i < 4; i++) {
				Integer shiftedBuffer = next << 8;
				Integer value = socketStream.read();
				if(-1 == value) { throw new InvalidResponseException("response is invalid", "invalid"); }
				next = shiftedBuffer + value;
			}
		} finally {
			if(isPeek) {
				socketStream.reset(); // rewind to the mark so the bytes can be read again
			}
		}

		return next;
	}

	public static Short readShort(BufferedInputStream socketStream, boolean isPeek) throws InvalidResponseException, IOException {
		Integer next = 0;

		if(isPeek) {
			socketStream.mark(2);
		}
		try {
			for(byte i = 0; i < 2; i++) {
				Integer shiftedBuffer = next << 8;
				Integer value = socketStream.read();
				if(-1 == value) { throw new InvalidResponseException("response is invalid", "invalid"); }
				// Built in an int and narrowed at the end, so 0xFF 0xFE becomes -2.
				next = shiftedBuffer + value;
			}
		} finally {
			if(isPeek) {
				socketStream.reset(); // rewind to the mark so the bytes can be read again
			}
		}

		return next.shortValue();
	}

	// status codes with none of the bits 0x0f00 set count as success
	public static boolean isSuccess(Short statusCode) {
		// For example 0x0400 and 0x0500 fail, and 0x0002 passes.
		return (statusCode & 0x0f00) == 0;
	}

	// convenience methods that do not peek
	public static boolean readBoolean(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		return readBoolean(socketStream, false);
	}
	public static Byte readByte(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		return readByte(socketStream, false);
	}
	public static char readChar(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		return readChar(socketStream, false);
	}
	public static Integer readInt(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		return readInt(socketStream, false);
	}
	public static Short readShort(BufferedInputStream socketStream) throws InvalidResponseException, IOException {
		return readShort(socketStream, false);
	}
}
