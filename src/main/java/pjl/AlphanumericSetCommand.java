package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A PJL &quot;SET n=[value]&quot; command where n is a PJL variable and value
 * consists only of ASCII letters and digits.
 * 
 * 
 */
public class AlphanumericSetCommand extends SetCommand {
	/**
	 * Construct an PJL SET n command where n is a PJL variable and value
	 * consists only of ASCII letters and digits. Order is LPARM IPARM NAME
	 * VALUE.
	 * 
	 * @param assignment
	 *            the name-value pair; must not be null
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 * 
	 * @exception NullPointerException
	 *                if {@code assignment} is null
	 * @exception IllegalArgumentException
	 *                if the letters and digits constraint is not met
	 */
	protected AlphanumericSetCommand(final PrinterEntry assignment,
			final OptionalValue lparm, final InterfaceType iparm)
			throws IllegalArgumentException {
		// The check runs after the superclass constructor, so a null assignment fails there with
		// NullPointerException before the value is read.
		super(assignment, lparm, iparm);

		// Constraint
		if (!assignment.getValue().matches("^[a-zA-Z0-9]*$"))
			throw new IllegalArgumentException("value is invalid");
	}

}
