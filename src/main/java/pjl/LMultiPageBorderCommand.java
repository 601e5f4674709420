package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LMULTIPAGEBORDER command.
 * 
 * 
 */
public class LMultiPageBorderCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LMULTIPAGEBORDER command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a {@link reply.PrinterEntry#getValue()} or
	 *                if {@code value} is not one of the following: [NONE] |
	 *                [SOLID]
	 */
	public LMultiPageBorderCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LMULTIPAGEBORDER command.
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
	protected LMultiPageBorderCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The labelled rule runs first, so an empty value fails there with the generic message.
		super(new PrinterEntry("LMULTIPAGEBORDER", value), lparm, iparm);
		// Exactly NONE or SOLID; comparison is case-sensitive.
		if (!value.equals("NONE") && !value.equals("SOLID")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}

}
