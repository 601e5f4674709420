package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET LHOLEPUNCHMODE command.
 * 
 * 
 */
public class LHolePunchModeCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LHOLEPUNCHMODE command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a {@link reply.PrinterEntry#getValue()} or
	 *                if {@code value} is not one of the following: [2HOLE] |
	 *                [3HOLE] | [4HOLE] | [5HOLE] | [6HOLE]
	 */
	public LHolePunchModeCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LHOLEPUNCHMODE command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            value.
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected LHolePunchModeCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The labelled rule accepts leading digits, so values like "2HOLE" pass it before the set
		// check.
		super(new PrinterEntry("LHOLEPUNCHMODE", value), lparm, iparm);
		// Only 2HOLE through 6HOLE are accepted; there is no 1HOLE and the match is
		// case-sensitive.
		if (!value.equals("2HOLE") && !value.equals("3HOLE")
				&& !value.equals("4HOLE") && !value.equals("5HOLE") && !value.equals("6HOLE")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}

}
