package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET LCOLORMODEL command.
 * 
 * 
 */
public class LColorModelCommand extends LabelledSetCommand {
	/**
	 * Construct an @PJL SET LCOLORMODEL command.
	 * 
	 * @param value
	 *            color model
	 * 
	 * @exception IllegalArgumentException
	 *                if {@code value} is not an element of the set {CMYK, RGB,
	 *                BLACK}
	 */
	public LColorModelCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LCOLORMODEL command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param value
	 *            color model
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected LColorModelCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The L-prefix and one-or-more character rules in LabelledSetCommand run before this set
		// check.
		super(new PrinterEntry("LCOLORMODEL", value), lparm, iparm);
		// Exact case-sensitive match against CMYK, RGB or BLACK.
		if (!value.equals("CMYK") && !value.equals("RGB") && !value.equals("BLACK"))
			throw new IllegalArgumentException("value is invalid");
	}

}
