package pjl;

import reply.InfoType;

/**
 * An @PJL INFO [category] command.
 * 
 * 
 */
public class InfoCommand extends PjlCommand {
	/**
	 * The category, as specified in the constructor
	 */
	private InfoType category;

	/**
	 * Construct a PJL INFO command.
	 * 
	 * @param category
	 *            the category
	 * 
	 * @exception IllegalArgumentException
	 *                if {@code category} is null
	 */
	protected InfoCommand(final InfoType category)
			throws IllegalArgumentException {
		// The superclass constructor must run first, so the null check can only follow it.
		super("INFO");
		// Reported as IllegalArgumentException rather than NullPointerException, unlike the other
		// commands.
		if (category == null)
			throw new IllegalArgumentException("category is invalid");

		this.category = category;
	}

	@Override
	public String toString() {
		// The category is written through its toString and the line ends in a single newline.
		return "@PJL INFO " + category + "\n";
	}

}
