package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET HOLD value command where value is one of the following: [ON] |
 * [OFF] | [PROOF] | [STORE].
 * 
 * 
 */
public class HoldCommand extends AlphanumericSetCommand {
	/**
	 * Construct an @PJL SET HOLD value command.
	 * 
	 * @param value
	 *            may be one of: [ON] | [OFF] | [PROOF] | [STORE].
	 * 
	 * @exception IllegalArgumentException
	 *                if value is not one of these
	 */
	public HoldCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM give "@PJL SET HOLD=value" with no prefixes.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET HOLD value command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            may be one of: [ON] | [OFF] | [PROOF] | [STORE].
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected HoldCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// PrinterEntry and the alphanumeric rule are applied before the set check, so a null value
		// throws NullPointerException.
		super(new PrinterEntry("HOLD", value), lparm, iparm);
		// Exactly four upper-case values are accepted; anything else, including lower case,
		// throws.
		if (!value.equals("OFF") && !value.equals("ON")
				&& !value.equals("PROOF") && !value.equals("STORE"))
			throw new IllegalArgumentException("value is invalid");
	}

}
