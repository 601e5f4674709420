package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LPUNCH command.
 * 
 * 
 */
public class LPunchCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LPUNCH command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a {@link reply.PrinterEntry#getValue()} or
	 *                if {@code value} is not one of the following: [ON] |
	 *                [OFF]
	 */
	public LPunchCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LPUNCH command.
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
	protected LPunchCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The labelled rules run before the set check.
		super(new PrinterEntry("LPUNCH", value), lparm, iparm);
		// Exactly ON or OFF, case-sensitive.
		if (!value.equals("ON") && !value.equals("OFF")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}

}
