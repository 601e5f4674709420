/*
 * Builds a CONFIG command from one reply line. The line is read and discarded, and a read error is
 * swallowed, so the caller gets the same empty command either way.
 */
package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import reply.InfoType;
import reply.ResponseParser;

public class PjlConfigCommand extends PjlInfoCommand {
    protected static PjlConfigCommand parseConfig(InputStream is) throws IOException {
        PjlConfigCommand command = new PjlConfigCommand();
        try {
            ResponseParser.readLine(is);
            return command;
        } catch (Exception e) {
            return command;
        }
    }

    protected PjlConfigCommand() throws IllegalArgumentException {
        super(new InfoType("CONFIG"));
    }
}
