package pjl;

/**
 * A &quot;Universal Exit Language&quot; command, the escape sequence
 * ESC%-12345X (hex 1B 25 2D 31 32 33 34 35 58).
 * 
 * 
 */
public class UelCommand extends PjlCommand {
	/**
	 * Construct a UEL command.
	 */
	public UelCommand() {
		// The name satisfies the PjlCommand check but toString never uses it.
		super("UEL");
	}

	@Override
	public String toString() {
		// Unlike other commands, this has no "@PJL" prefix and no trailing newline.
		return "\u001B%-12345X";
	}

}
