package pjl;

import reply.InfoType;

/**
 * An @PJL INFO VARIABLES command.
 * 
 * 
 */
public class InfoVariablesCommand extends InfoCommand {

	/**
	 * Construct an @PJL INFO VARIABLES command.
	 * 
	 */
	public InfoVariablesCommand() {
		// The category is fixed, so this writes "@PJL INFO VARIABLES".
		super(new InfoType("VARIABLES"));
	}
}
