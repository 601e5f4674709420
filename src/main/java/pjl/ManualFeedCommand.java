package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET MANUALFEED command.
 * 
 * 
 */
public class ManualFeedCommand extends AlphanumericSetCommand {

	/**
	 * Construct an @PJL SET MANUALFEED command.
	 * 
	 * @param value
	 *            value type
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of: [ON] | [OFF]
	 */
	public ManualFeedCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET MANUALFEED command.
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
	protected ManualFeedCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The alphanumeric rule runs before the set check.
		super(new PrinterEntry("MANUALFEED", value), lparm, iparm);
		// Only the exact upper-case ON or OFF is accepted.
		if (!value.equals("ON")
				&& !value.equals("OFF"))
			throw new IllegalArgumentException("value is invalid");
	}
}
