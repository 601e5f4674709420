package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.ResponseParser;
import reply.PrinterEntry;

/**
 * A @PJL SET LJOBCREDUSERNAME command.
 * 
 * 
 */
public class LJobCredUsernameCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LJOBCREDUSERNAME command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a
	 *                {@link reply.PrinterEntry#getValue() PrinterEntry value}
	 */
	public LJobCredUsernameCommand(final String value)
			throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LJOBCREDUSERNAME command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            value.
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	public LJobCredUsernameCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// Quoted without escaping, and the labelled rule then allows only letters, digits and
		// quotes, so a name with spaces or punctuation is rejected. This constructor is public,
		// unlike its siblings.
		super(new PrinterEntry("LJOBCREDUSERNAME", ResponseParser.quote(value)), lparm,
				iparm);
	}
}
