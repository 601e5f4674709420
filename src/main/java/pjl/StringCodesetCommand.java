package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET STRINGCODESET command.
 * 
 * 
 */
public class StringCodesetCommand extends SetCommand {
	/**
	 * Construct an @PJL SET STRINGCODESET command.
	 * 
	 * @param stringcodeset
	 *            stringcodeset type
	 * 
	 * @exception IllegalArgumentException
	 *                if {@code stringcodeset} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}
	 */
	public StringCodesetCommand(final String stringcodeset)
			throws IllegalArgumentException {
		// With no LPARM or IPARM, the command renders as "@PJL SET STRINGCODESET=value".
		this(stringcodeset, null, null);
	}

	/**
	 * Construct an @PJL SET STRINGCODESET command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior object.
	 * 
	 * @param stringcodeset
	 *            stringcodeset type
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected StringCodesetCommand(final String stringcodeset, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// No list of allowed codesets is checked here; only PrinterEntry constrains the value,
		// which is written unquoted.
		super(new PrinterEntry("STRINGCODESET", stringcodeset), lparm, iparm);
	}

}
