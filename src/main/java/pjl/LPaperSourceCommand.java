package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.PrinterEntry;

/**
 * An @PJL SET LPAPERSOURCE command.
 * 
 * 
 */
public class LPaperSourceCommand extends AlphanumericSetCommand {

	/**
	 * Construct an @PJL SET LPAPERSOURCE command.
	 * 
	 * @param value
	 *            value type
	 * 
	 * @exception NullPointerException
	 *                if {@code value} is null
	 * @exception IllegalArgumentException
	 *                if {@code value} is not one of the following: [MPFEEDER]
	 *                | [MANUALPAPER] | [MANUALENVELOPE] | [TRAY1] | [TRAY2] |
	 *                [TRAY3] | [TRAY4] | [TRAY5]
	 */
	public LPaperSourceCommand(final String value) throws IllegalArgumentException {
		// Null LPARM and IPARM are replaced by empty ones.
		this(value, null, null);
	}

	/**
	 * Construct an @PJL SET LPAPERSOURCE command.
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
	protected LPaperSourceCommand(final String value, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// The name begins with L, but this class uses the alphanumeric rule, not the labelled one,
		// so no label check runs here.
		super(new PrinterEntry("LPAPERSOURCE", value), lparm, iparm);
		// Only the listed sources are accepted; tray numbers stop at TRAY5, so "TRAY6" throws.
		if (!value.equals("MPFEEDER") && !value.equals("MANUALPAPER")
				&& !value.equals("MANUALENVELOPE") && !value.equals("TRAY1")
				&& !value.equals("TRAY2") && !value.equals("TRAY3")
				&& !value.equals("TRAY4") && !value.equals("TRAY5")) {
			throw new IllegalArgumentException("value is invalid");
		}
	}

}
