package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET [var]=[value] command.
 * 
 */
public class SetCommand extends PjlCommand {
	/** The assignment, as specified in the constructor */
	private PrinterEntry assignment;

	/** The LPARM, as specified in the constructor */
	private OptionalValue lparm;

	/** The IPARM, as specified in the constructor */
	private InterfaceType iparm;

	/**
	 * Construct a PJL SET command. Order is LPARM, IPARM, NAME, VALUE. Prefix
	 * is &quot;@PJL SET &quot;
	 * 
	 * @param assignment
	 *            the name-value pair; must not be null
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected SetCommand(final PrinterEntry assignment, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// Every SET command shares the name "SET", which satisfies the upper-case, no-space rule.
		super("SET");
		this.assignment = assignment;
		// Null is replaced by an empty instance so toString can call hasValue without a null
		// check.
		this.lparm = lparm == null ? new OptionalValue() : lparm;
		this.iparm = iparm == null ? new InterfaceType() : iparm;
	}

	@Override
	public String toString() {
		// Order is fixed as LPARM, IPARM, name, value; each prefix appears only when its hasValue
		// is true, for example "@PJL SET LPARM:x QTY=2\n".
		return "@PJL SET "
				+ (lparm.hasValue() ? "LPARM:" + lparm + " " : "")
				+ (iparm.hasValue() ? "IPARM:" + iparm + " " : "")
				+ assignment.getName() + "=" + assignment.getValue() + "\n";
	}

}
