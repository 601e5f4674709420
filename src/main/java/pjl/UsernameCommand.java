package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.ResponseParser;
import reply.PrinterEntry;

/**
 * A @PJL SET USERNAME command.
 * 
 * 
 */
public class UsernameCommand extends SetCommand {
	/**
	 * Construct an @PJL SET USERNAME command.
	 * 
	 * @param username
	 *            the username.
	 * 
	 * @exception NullPointerException
	 *                if {@code username} is null
	 * @exception IllegalArgumentException
	 *                if {@code username} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}, after normalization
	 */
	public UsernameCommand(final String username)
			throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(username, null, null);
	}

	// Trims, normalizes, escapes and quotes the user name
	static private String encodeUsername(final String username) {
		// Trimming comes before normalization and escaping, so surrounding blanks never end up
		// inside the quotes; a null username throws NullPointerException at trim.
		return ResponseParser.quote(ResponseParser.sanitize(ResponseParser.utf8ToLatin1(username.trim())));
	}

	/**
	 * Construct an @PJL SET USERNAME command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param username
	 *            the username.
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected UsernameCommand(final String username, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// Encoding happens before PrinterEntry sees the value, so PrinterEntry validates the
		// quoted form, not the raw name.
		super(new PrinterEntry("USERNAME", encodeUsername(username)),
				lparm, iparm);
	}

}
