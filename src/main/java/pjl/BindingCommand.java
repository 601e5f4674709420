package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET BINDING command.
 * 
 * 
 */
public class BindingCommand extends AlphanumericSetCommand {

	/**
	 * Construct an @PJL SET BINDING command.
	 * 
	 * @param value
	 *            value type
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of the set {LONGEDGE,
	 *                SHORTEDGE, PRINTER}
	 */
	public BindingCommand(final String value) throws IllegalArgumentException {
		// Both optional parameters become empty instances in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET BINDING command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            value type
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected BindingCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The value must pass PrinterEntry and the alphanumeric check before the set check below,
		// so a null value fails with NullPointerException first.
		super(new PrinterEntry("BINDING", value), lparm, iparm);
		// Comparison is case-sensitive, so "longedge" is rejected even though it is alphanumeric.
		if (!value.equals("LONGEDGE") && !value.equals("SHORTEDGE")
				&& !value.equals("PRINTER"))
			throw new IllegalArgumentException("value is invalid");
	}
}
