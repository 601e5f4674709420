/*
 * Tag byte values for reading responses. StreamReader.readUntilTag accepts only TAG_1 to TAG_5 as
 * delimiters and reads any other peeked byte as the start of an attribute.
 */
package app.protocol;

public abstract class TagBytes {
	public static final Byte
		TAG_33 = 0x21,
		TAG_34 = 0x22,
		TAG_35 = 0x23,
		TAG_48 = 0x30,
		TAG_49 = 0x31,
		TAG_50 = 0x32,
		TAG_51 = 0x33,
		TAG_53 = 0x35,
		TAG_54 = 0x36,
		TAG_65 = 0x41,
		TAG_66 = 0x42,
		TAG_68 = 0x44,
		TAG_69 = 0x45,
		TAG_70 = 0x46,
		TAG_71 = 0x47,
		TAG_72 = 0x48,
		TAG_73 = 0x49,
		TAG_1 = 0x01,
		TAG_2 = 0x02,
		TAG_3 = 0x03,
		TAG_4 = 0x04,
		TAG_5 = 0x05;
	public static final Short TAG_0 = 0x0000;
}
