package pjl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A PJL command.
 * 
 * 
 */
public abstract class PjlCommand {
	/** The command-name, as specified in the constructor. */
	private String commandName;

	/**
	 * Construct a PJL command with the given command name.
	 * 
	 * @param commandName
	 *            the command name, as it should appear after the @PJL prefix
	 * 
	 * @exception NullPointerException
	 *                if {@code commandName} is null
	 * @exception IllegalArgumentException
	 *                if {@code commandName} is the empty string, contains a
	 *                space or is not upper case
	 */
	public PjlCommand(String commandName) {
		// The name must be non-empty, free of spaces and already upper case, so "set" or "SE T"
		// are rejected before anything is stored.
		if (commandName.length() == 0 || commandName.indexOf(' ') != -1
				|| !commandName.toUpperCase().equals(commandName))
			throw new IllegalArgumentException("commandName is invalid");

		// Subclasses render their own text in toString, so the name is kept here only after
		// validation.
		this.commandName = commandName;
	}

	/**
	 * Writes this command to {@code stream}.
	 * 
	 * @param stream
	 *            the stream
	 * 
	 * @exception NullPointerException
	 *                if {@code stream} is null
	 * @exception IOException
	 *                if writing to the stream fails
	 * @exception IllegalArgumentException
	 *                may be thrown
	 */
	public void writeTo(final OutputStream stream) throws IOException {
		// NOTE: writeBytes keeps only the low byte of each char, so the
		// command is expected to be plain ASCII
		final DataOutputStream out = new DataOutputStream(stream);
		// The whole command is built by toString first, so an IllegalArgumentException from it is
		// thrown before any byte is written.
		out.writeBytes(toString());
	}

	/**
	 * Return a string representation of this command. If conversion to this
	 * command is impossible or does not make sense or is not desired, then
	 * IllegalArgumentException may be thrown.
	 * 
	 * @return a string representation of this command
	 */
	@Override
	public abstract String toString();
}
