package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET COPIES command.
 * 
 * 
 */
public class CopiesCommand extends PlainSetCommand {
	/**
	 * Construct a @PJL SET COPIES command.
	 * 
	 * @param copies
	 *            copies setting
	 */
	public CopiesCommand(final int copies) throws IllegalArgumentException {
		// Null LPARM and IPARM give the plain form "@PJL SET COPIES=n".
		this(copies, null, null);
	}

	/**
	 * Construct an @PJL SET COPIES command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior object.
	 * 
	 * @param copies
	 *            copies setting
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected CopiesCommand(final int copies, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// No bounds are applied to copies here; zero or negative values are passed on to
		// PrinterEntry as given.
		super(new PrinterEntry("COPIES", copies), lparm, iparm);
	}

}
