/*
 * Turns the bytes at the current stream position into a typed attribute object. readAttribute
 * looks at the tag byte and hands the stream to the constructor of the matching subclass. That
 * constructor reads the tag again, checks it, and parses the name and values. isOutOfBand
 * separates a set of non-attribute tags from unknown ones. readValue and setName are shared by the
 * subclasses to fill the name field, which setName keeps non-null.
 */
package ipp.attribute;

import app.protocol.InvalidResponseException;
import app.protocol.StreamReader;
import app.protocol.TagBytes;
import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * This represents an attribute in an IPP request or an IPP response.
 */
abstract public class Attribute {

	protected String name;

	protected Attribute() {
		name = "";
	}

	/**
	 * read attribute that is under the stream pointer
	 */
	public static Attribute readAttribute(BufferedInputStream response) throws IOException, InvalidResponseException {
		// Each branch passes the stream to a constructor that reads the tag byte itself and throws
		// if it is not the tag tested here, so each tested tag and its subclass must stay paired.
		Byte type = StreamReader.readByte(response, true);
		if ((-1) == type) {
			throw new InvalidResponseException("response is invalid", "invalid");
		}
		if (TagBytes.TAG_33.equals(type)) {
			return new IntegerAttribute(response);
		}
		if (TagBytes.TAG_34.equals(type)) {
			return new BooleanAttribute(response);
		}
		if (TagBytes.TAG_35.equals(type)) {
			return new EnumAttribute(response);
		}
		if (TagBytes.TAG_48.equals(type)) {
			return new OctetStringAttribute(response);
		}
		if (TagBytes.TAG_49.equals(type)) {
			return new DateTimeAttribute(response);
		}
		if (TagBytes.TAG_50.equals(type)) {
			return new ResolutionAttribute(response);
		}
		if (TagBytes.TAG_51.equals(type)) {
			return new RangeOfIntegerAttribute(response);
		}
		if (TagBytes.TAG_53.equals(type)) {
			return new TextWithLanguageAttribute(response);
		}
		if (TagBytes.TAG_54.equals(type)) {
			return new NameWithLanguageAttribute(response);
		}
		if (TagBytes.TAG_65.equals(type)) {
			return new TextWithoutLanguageAttribute(response);
		}
		if (TagBytes.TAG_66.equals(type)) {
			return new NameWithoutLanguageAttribute(response);
		}
		if (TagBytes.TAG_68.equals(type)) {
			return new KeywordAttribute(response);
		}
		if (TagBytes.TAG_69.equals(type)) {
			return new NameListAttribute(response);
		}
		if (TagBytes.TAG_70.equals(type)) {
			return new UriSchemeAttribute(response);
		}
		if (TagBytes.TAG_71.equals(type)) {
			return new CharsetAttribute(response);
		}
		if (TagBytes.TAG_72.equals(type)) {
			return new NaturalLanguageAttribute(response);
		}
		if (TagBytes.TAG_73.equals(type)) {
			return new UriAttribute(response);
		}
		// Reached only when the tag matches none of the seventeen value tags above. One of the
		// five tags checked in isOutOfBand means no attribute starts here; any other tag becomes
		// an UnsupportedAttribute.
		if (isOutOfBand(response)) {
			throw new InvalidResponseException("stream position is not at an attribute", "not an attribute");
		}
		return new UnsupportedAttribute(response);
	}

	/**
	 * check to see if stream pointer's bytes are pointing to a non-attribute
	 */
	public static boolean isOutOfBand(BufferedInputStream response) throws IOException, InvalidResponseException {
		Byte type = StreamReader.readByte(response, true);
		if ((-1) == type) {
			throw new InvalidResponseException("response is invalid", "invalid");
		}
		if (TagBytes.TAG_3.equals(type)) {
			return true;
		}
		if (TagBytes.TAG_2.equals(type)) {
			return true;
		}
		if (TagBytes.TAG_1.equals(type)) {
			return true;
		}
		if (TagBytes.TAG_4.equals(type)) {
			return true;
		}
		if (TagBytes.TAG_5.equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * read the attribute name
	 */
	protected void readValue(BufferedInputStream response) throws IOException, InvalidResponseException {
		// Reads a two-byte length followed by that many characters as the name. A length of zero
		// gives an empty name, and a negative length also reads nothing.
		Short length = StreamReader.readShort(response);
		Short i = 0;
		String it = "";
		while (i < length) {
			it += String.valueOf(StreamReader.readChar(response));
			i++;
		}
		setName(it);
	}

	public String getName() {
		return name;
	}

	protected void setName(String name) {
		this.name = (null == name) ? ("") : (name);
	}
}
