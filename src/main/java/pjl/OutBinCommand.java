package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * A @PJL SET OUTBIN command.
 * 
 * 
 */
public class OutBinCommand extends PlainSetCommand {
	/**
	 * Construct a @PJL SET OUTBIN command.
	 * 
	 * @param outbin
	 *            outbin type
	 * 
	 * @exception NullPointerException
	 *                if {@code outbin} is null
	 * @exception IllegalArgumentException
	 *                if {@code outbin} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}, or if {@code outbin} is not one of
	 *                the following values: [UPPER] | [OPTIONALOUTBIN1] |
	 *                [OPTIONALOUTBIN2] | [OPTIONALOUTBIN3] |
	 *                [OPTIONALOUTBIN4] | [OPTIONALOUTBIN5] |
	 *                [OPTIONALOUTBIN6] | [OPTIONALOUTBIN7] |
	 *                [OPTIONALOUTBIN8] | [OPTIONALOUTBIN9]
	 */
	public OutBinCommand(final String outbin)
			throws IllegalArgumentException {
		// Null LPARM and IPARM give "@PJL SET OUTBIN=value".
		this(outbin, null, null);
	}

	/**
	 * Construct an @PJL SET OUTBIN command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior object.
	 * 
	 * @param outbin
	 *            outbin type
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected OutBinCommand(final String outbin, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// As a plain SET, no character rule applies before this check; PrinterEntry alone
		// validates the value first.
		super(new PrinterEntry("OUTBIN", outbin),
				lparm, iparm);
		// Accepted values are UPPER and OPTIONALOUTBIN1 through 9; there is no OPTIONALOUTBIN0 or
		// LOWER, and the match is case-sensitive. A null value throws NullPointerException here if
		// PrinterEntry allowed it.
		if (!outbin.equals("UPPER") && !outbin.equals("OPTIONALOUTBIN1")
		 && !outbin.equals("OPTIONALOUTBIN2") && !outbin.equals("OPTIONALOUTBIN3")
		 && !outbin.equals("OPTIONALOUTBIN4") && !outbin.equals("OPTIONALOUTBIN5")
		 && !outbin.equals("OPTIONALOUTBIN6") && !outbin.equals("OPTIONALOUTBIN7")
		 && !outbin.equals("OPTIONALOUTBIN8") && !outbin.equals("OPTIONALOUTBIN9")
		 ) {
			throw new IllegalArgumentException("value is invalid");
		}
	}

}
