/*
 * Holds the protocol's fixed numeric codes as boxed constants: two-byte codes in three groups and
 * one-byte delimiter tags. Decoded values are compared against these, for example in
 * ResponseReaderFactory.createReader.
 */
package app.protocol;

public abstract class ShortCodes {
	/**
	 * Codes 0x0002 to 0x0037 have gaps: 0x000F, 0x001E to 0x0021 and 0x0032 are absent.
	 */
	public static final Short
		CODE_256 = 0x0100,
		IPP_VERSION_1_1 = 0x0101,
		PRINT_JOB = 0x0002,
		CODE_3 = 0x0003,
		CODE_4 = 0x0004,
		CODE_5 = 0x0005,
		CODE_6 = 0x0006,
		CODE_7 = 0x0007,
		CANCEL_JOB = 0x0008,
		CODE_9 = 0x0009,
		GET_JOBS = 0x000A,
		GET_PRINTER_ATTRIBUTES = 0x000B,
		CODE_12 = 0x000C,
		CODE_13 = 0x000D,
		CODE_14 = 0x000E,
		CODE_16 = 0x0010,
		CODE_17 = 0x0011,
		CODE_18 = 0x0012,
		CODE_19 = 0x0013,
		CODE_20 = 0x0014,
		CODE_21 = 0x0015,
		CODE_22 = 0x0016,
		CODE_23 = 0x0017,
		CODE_24 = 0x0018,
		CODE_25 = 0x0019,
		CODE_26 = 0x001A,
		CODE_27 = 0x001B,
		CODE_28 = 0x001C,
		CODE_29 = 0x001D,
		CODE_34 = 0x0022,
		CODE_35 = 0x0023,
		CODE_36 = 0x0024,
		CODE_37 = 0x0025,
		CODE_38 = 0x0026,
		CODE_39 = 0x0027,
		CODE_40 = 0x0028,
		CODE_41 = 0x0029,
		CODE_42 = 0x002A,
		CODE_43 = 0x002B,
		CODE_44 = 0x002C,
		CODE_45 = 0x002D,
		CODE_46 = 0x002E,
		CODE_47 = 0x002F,
		CODE_48 = 0x0030,
		CODE_49 = 0x0031,
		CODE_51 = 0x0033,
		CODE_52 = 0x0034,
		CODE_53 = 0x0035,
		CODE_54 = 0x0036,
		CODE_55 = 0x0037;
	/**
	 * CODE_2_ALIAS reuses PRINT_JOB, so it holds 0x0002. StreamReader.isSuccess counts 0x0000 and
	 * 0x0001 as success and every 0x04xx code here as failure. The 0x04xx values lie outside
	 * Short's cached range, so a Short read from the stream matches them only through equals, not
	 * ==.
	 */
	public static final Short
		CODE_0 = 0x0000,
		CODE_1 = 0x0001,
		CODE_2_ALIAS = PRINT_JOB,
		CODE_1024 = 0x0400,
		CODE_1025 = 0x0401,
		CODE_1026 = 0x0402,
		CODE_1027 = 0x0403,
		CODE_1028 = 0x0404,
		CODE_1029 = 0x0405,
		CODE_1030 = 0x0406,
		CODE_1031 = 0x0407,
		CODE_1032 = 0x0408,
		CODE_1033 = 0x0409,
		CODE_1034 = 0x040A,
		CODE_1035 = 0x040B,
		CODE_1036 = 0x040C,
		CODE_1037 = 0x040D,
		CODE_1038 = 0x040E,
		CODE_1039 = 0x040F,
		CODE_1040 = 0x0410,
		CODE_1041 = 0x0411,
		CODE_1042 = 0x0412;
	/**
	 * Each of 0x0500 to 0x0508 has nonzero 0x0f00 bits, so isSuccess rejects them too.
	 */
	public static final Short
		CODE_1280 = 0x0500,
		CODE_1281 = 0x0501,
		CODE_1282 = 0x0502,
		CODE_1283 = 0x0503,
		CODE_1284 = 0x0504,
		CODE_1285 = 0x0505,
		CODE_1286 = 0x0506,
		CODE_1287 = 0x0507,
		CODE_1288 = 0x0508;
	/**
	 * These share values with TagBytes TAG_1 to TAG_5. END_OF_ATTRIBUTES_TAG (0x03) equals TAG_3,
	 * the byte at which StreamReader.readUntilTag stops searching.
	 */
	public static final Byte
		OPERATION_ATTRIBUTES_TAG = 0x01,
		JOB_ATTRIBUTES_TAG = 0x02,
		END_OF_ATTRIBUTES_TAG = 0x03,
		PRINTER_ATTRIBUTES_TAG = 0x04,
		UNSUPPORTED_ATTRIBUTES_TAG = 0x05;
}
