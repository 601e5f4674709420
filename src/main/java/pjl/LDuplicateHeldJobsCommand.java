package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET LDUPLICATEHELDJOBS command.
 * 
 * 
 */
public class LDuplicateHeldJobsCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LDUPLICATEHELDJOBS command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of the following: [SAVE] |
	 *                [DELETE]
	 */
	public LDuplicateHeldJobsCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LDUPLICATEHELDJOBS command.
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
	protected LDuplicateHeldJobsCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The name starts with L, so the labelled-name rule passes; the value must also pass the
		// labelled character rule.
		super(new PrinterEntry("LDUPLICATEHELDJOBS", value), lparm, iparm);
		// Only SAVE or DELETE is accepted, compared case-sensitively.
		if (!value.equals("SAVE") && !value.equals("DELETE"))
			throw new IllegalArgumentException("value is invalid");
	}

}
