package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LSTAPLE command.
 * 
 * 
 */
public class LStapleCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LSTAPLE command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a PrinterEntry.value.
	 */
	public LStapleCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LSTAPLE command.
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
	protected LStapleCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// No set of values is checked here; only the labelled rule applies, so any non-empty
		// string of letters, digits or quotes is accepted.
		super(new PrinterEntry("LSTAPLE", value), lparm, iparm);
	}

}
