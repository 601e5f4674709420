package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LMULTIPAGEVIEW command.
 * 
 * 
 */
public class LMultiPageViewCommand extends LabelledSetCommand {

	/**
	 * Construct an @PJL SET LMULTIPAGEVIEW command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a {@link reply.PrinterEntry#getValue()} or
	 *                if {@code value} is not one of the following: [AUTO] |
	 *                [LONGEDGE] | [SHORTEDGE]
	 */
	public LMultiPageViewCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LMULTIPAGEVIEW command.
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
	protected LMultiPageViewCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The labelled name and character rules are checked before the set below.
		super(new PrinterEntry("LMULTIPAGEVIEW", value), lparm, iparm);
		// Exactly AUTO, LONGEDGE or SHORTEDGE, compared case-sensitively.
		if (!value.equals("AUTO") && !value.equals("LONGEDGE")
				&& !value.equals("SHORTEDGE")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}
}
