package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET PAPER command.
 * 
 * 
 */
public class PaperCommand extends AlphanumericSetCommand {
	/**
	 * Construct an @PJL SET PAPER command.
	 * 
	 * @param paper
	 *            paper type
	 * 
	 * @exception NullPointerException
	 *                if {@code paper} is null
	 * @exception IllegalArgumentException
	 *                if {@code paper} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}
	 */
	public PaperCommand(final String paper) throws IllegalArgumentException {
		// Delegates with no LPARM or IPARM, so SetCommand fills in empty ones and the written line
		// carries neither prefix.
		this(paper, null, null);
	}

	/**
	 * Construct an @PJL SET PAPER command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior object.
	 * 
	 * @param paper
	 *            paper type
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected PaperCommand(final String paper, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The alphanumeric check in the superclass runs only after PrinterEntry has accepted the
		// value, so "A4" passes and "A-4" is rejected.
		super(new PrinterEntry("PAPER", paper), lparm, iparm);
	}

}
