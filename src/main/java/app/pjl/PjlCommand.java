/*
 * Starting point for parsing a PJL reply from a stream. It skips one word, reads the command word
 * and hands the stream to the INFO or INQUIRE parser, which reads the rest.
 */
package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import reply.ResponseParser;

public abstract class PjlCommand {
    private String name;

    protected PjlCommand(String nameArg) {
        this.name = nameArg;
    }

    public static PjlCommand parse(InputStream is) throws IOException {
        // The first word is read and discarded, so the stream must be positioned at the start of
        // the reply.
        ResponseParser.readWord(is);
        String token = ResponseParser.readWord(is);
        if (token.equals("INFO")) {
            return PjlInfoCommand.parseInfo(is);
        }
        if (token.equals("INQUIRE")) {
            return PjlInquireCommand.parseInquire(is);
        }
        // The two words already read are not pushed back.
        throw new IOException("unsupported command name");
    }
}
