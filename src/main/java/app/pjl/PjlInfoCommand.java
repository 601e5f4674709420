/*
 * INFO commands carry a category. parseInfo reads the next word as that category and hands the
 * stream to the CONFIG or VARIABLES parser.
 */
package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import reply.InfoType;
import reply.ResponseParser;

public class PjlInfoCommand extends PjlCommand {
    protected InfoType category;

    protected PjlInfoCommand(InfoType categoryArg) throws IllegalArgumentException {
        super("INFO");
        this.category = categoryArg;
    }

    protected static PjlInfoCommand parseInfo(InputStream is) throws IOException {
        InfoType category = new InfoType(ResponseParser.readWord(is));
        if (category.getValue().equals("CONFIG")) {
            return PjlConfigCommand.parseConfig(is);
        }
        if (category.getValue().equals("VARIABLES")) {
            return PjlVariablesCommand.parseVariables(is);
        }
        // The category word has already been consumed when this throws.
        throw new IOException("unsupported category");
    }
}
