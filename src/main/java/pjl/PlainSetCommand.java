package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET [var]=[value] command. It is like a standard SET command except
 * that it is not constrained in the same manner.
 * 
 * 
 */
public class PlainSetCommand extends SetCommand {
	/**
	 * Construct an @PJL SET command. Order is LPARM IPARM NAME VALUE.
	 * 
	 * @param assignment
	 *            the name-value pair; may not be null
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected PlainSetCommand(final PrinterEntry assignment,
			final OptionalValue lparm, final InterfaceType iparm)
			throws IllegalArgumentException {
		// Adds no constraint of its own; only what PrinterEntry enforces applies to the value.
		super(assignment, lparm, iparm);
	}

}
