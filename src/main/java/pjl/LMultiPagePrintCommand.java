package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LMULTIPAGEPRINT command.
 * 
 * 
 */
public class LMultiPagePrintCommand extends LabelledSetCommand {

	/**
	 * Construct an @PJL SET LMULTIPAGEPRINT command.
	 * 
	 * @param value
	 *            value.
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not a {@link reply.PrinterEntry#getValue()} or
	 *                if {@code value} is not one of the following: [OFF] |
	 *                [2UP] | [3UP] | [4UP] | [6UP] | [9UP] | [12UP] | [16UP]
	 */
	public LMultiPagePrintCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones in SetCommand.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LMULTIPAGEPRINT command.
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
	protected LMultiPagePrintCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// Values such as "2UP" pass the labelled rule because digits are allowed at the start.
		super(new PrinterEntry("LMULTIPAGEPRINT", value), lparm, iparm);
		// Accepted layouts are OFF, 2, 3, 4, 6, 9, 12 and 16 up; counts such as 5UP or 8UP are
		// rejected.
		if (!value.equals("OFF") && !value.equals("2UP")
				&& !value.equals("3UP") && !value.equals("4UP")
				&& !value.equals("6UP") && !value.equals("9UP")
				&& !value.equals("12UP") && !value.equals("16UP")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}
}
