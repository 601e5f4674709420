package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET QTY command.
 * 
 * 
 */
public class QuantityCommand extends PlainSetCommand {
	/**
	 * Construct a @PJL SET QTY command.
	 * 
	 * @param quantity
	 *            quantity
	 */
	public QuantityCommand(final int quantity) throws IllegalArgumentException {
		// Passing null for both parameters makes SetCommand substitute empty ones, leaving only
		// "QTY=n".
		this(quantity, null, null);
	}

	/**
	 * Construct an @PJL SET QTY command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior object.
	 * 
	 * @param quantity
	 *            quantity
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected QuantityCommand(final int quantity, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// No range check applies to the quantity here; whatever PrinterEntry accepts for an int is
		// written.
		super(new PrinterEntry("QTY", quantity),
				lparm, iparm);
	}

}
