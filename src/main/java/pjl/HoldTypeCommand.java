package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET HOLDTYPE command.
 * 
 * 
 */
public class HoldTypeCommand extends AlphanumericSetCommand {

	/**
	 * Construct an @PJL SET HOLDTYPE command.
	 * 
	 * @param value
	 *            value type
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of [PUBLIC] | [PRIVATE]
	 */
	public HoldTypeCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET HOLDTYPE command.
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
	protected HoldTypeCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The value passes PrinterEntry and the alphanumeric rule before this set check runs.
		super(new PrinterEntry("HOLDTYPE", value), lparm, iparm);
		// Only the exact upper-case strings PUBLIC and PRIVATE are accepted.
		if (!value.equals("PUBLIC")
				&& !value.equals("PRIVATE"))
			throw new IllegalArgumentException("value is invalid");
	}
}
