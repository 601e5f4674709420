package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET DUPLEX command.
 * 
 */
public class DuplexCommand extends AlphanumericSetCommand {

	/**
	 * Construct an @PJL SET DUPLEX command.
	 * 
	 * @param value
	 *            value type
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of: [ON] | [OFF]
	 */
	public DuplexCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET DUPLEX command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            value type
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected DuplexCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The superclass checks run first, so invalid characters fail with the generic
		// alphanumeric message before this set check.
		super(new PrinterEntry("DUPLEX", value), lparm, iparm);
		// Matching is exact and case-sensitive; "on" or " ON" is rejected.
		if (!value.equals("ON")
				&& !value.equals("OFF"))
			throw new IllegalArgumentException("value is invalid");
	}
}
