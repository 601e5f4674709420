package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A PJL &quot;SET [label]=[value]&quot; command where label is a PJL variable
 * starting with L and value is one or more ASCII letters, digits or quotes.
 * 
 * 
 */
public class LabelledSetCommand extends SetCommand {

	/**
	 * Construct a PJL &quot;SET [label]=[value]&quot; command where label is a
	 * PJL variable starting with L and value is one or more ASCII letters,
	 * digits or quotes. Order is LPARM IPARM NAME VALUE.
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
	 *                if the constraint is not met
	 */
	protected LabelledSetCommand(final PrinterEntry assignment,
			final OptionalValue lparm, final InterfaceType iparm)
			throws IllegalArgumentException {
		// The superclass stores the assignment first; the label and value checks follow and throw
		// before the object can be used.
		super(assignment, lparm, iparm);

		// Constraints
		if (!assignment.getName().startsWith("L"))
			throw new IllegalArgumentException("variable is invalid");
		// Unlike the alphanumeric rule, the plus requires at least one character and double quotes
		// are allowed, so a quoted value such as "\"x\"" passes.
		if (!assignment.getValue().matches("^[a-zA-Z0-9\"]+$"))
			throw new IllegalArgumentException("value is invalid");
	}

}
