package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.ResponseParser;
import reply.PrinterEntry;

/**
 * A @PJL SET HOLDKEY command.
 * 
 * 
 */
public class HoldKeyCommand extends SetCommand {
	/**
	 * Construct an @PJL SET HOLDKEY command.
	 * 
	 * @param password
	 *            the hold key
	 * 
	 * @exception NullPointerException
	 *                if {@code password} is null
	 * @exception IllegalArgumentException
	 *                if {@code password} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}
	 */
	public HoldKeyCommand(final String password)
			throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(password, null, null);
	}

	/**
	 * Construct an @PJL SET HOLDKEY command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param password
	 *            the hold key
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected HoldKeyCommand(final String password, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The key is quoted but not escaped, unlike the job name and user name, so its characters
		// reach PrinterEntry as given; no alphanumeric rule applies.
		super(new PrinterEntry("HOLDKEY", ResponseParser.quote(password)),
				lparm, iparm);
	}

}
