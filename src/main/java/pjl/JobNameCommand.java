package pjl;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.ResponseParser;
import reply.PrinterEntry;

/**
 * A @PJL SET JOBNAME command.
 * 
 * 
 */
public class JobNameCommand extends SetCommand {

	/**
	 * Construct an @PJL SET JOBNAME command.
	 * 
	 * @param jobname
	 *            job name.
	 * 
	 * @exception NullPointerException
	 *                if {@code jobname} is null
	 * @exception IllegalArgumentException
	 *                if {@code jobname} is not a {@link reply.PrinterEntry#getValue()
	 *                PrinterEntry value}
	 */
	public JobNameCommand(final String jobname) throws IllegalArgumentException {
		// Null LPARM and IPARM give the plain "@PJL SET JOBNAME=..." form.
		this(jobname, null, null);
	}

	/**
	 * Construct an @PJL SET JOBNAME command.
	 * 
	 * This constructor has the same semantics as the constructor with one
	 * argument except it supports inferior objects.
	 * 
	 * @param jobname
	 *            job name.
	 * @param lparm
	 *            may be null
	 * @param iparm
	 *            may be null
	 */
	protected JobNameCommand(final String jobname, final OptionalValue lparm,
			final InterfaceType iparm) throws IllegalArgumentException {
		// Escaping comes before quoting so the added outer quotes are not themselves escaped;
		// unlike the user name, the job name is neither trimmed nor normalized.
		super(new PrinterEntry("JOBNAME", ResponseParser.quote(ResponseParser.sanitize(jobname))), lparm,
				iparm);
	}

}
