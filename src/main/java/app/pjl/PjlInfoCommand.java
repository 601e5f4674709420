package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import app.printer.PjlCategory;
import app.printer.PjlReader;

public class PjlInfoCommand extends PjlCommand {
    protected PjlCategory category;

    protected PjlInfoCommand(PjlCategory categoryArg) throws IllegalArgumentException {
        super("INFO");
        this.category = categoryArg;
    }

    protected static PjlInfoCommand parseInfo(InputStream is) throws IOException {
        // The category token picks the subclass. Only CONFIG and VARIABLES are accepted; any other
        // throws.
        PjlCategory category = new PjlCategory(PjlReader.readToken(is));
        if (category.getName().equals("CONFIG")) {
            return PjlConfigCommand.parseConfig(is);
        }
        if (category.getName().equals("VARIABLES")) {
            return PjlVariablesCommand.parseVariables(is);
        }
        throw new IOException("unsupported category");
    }
}
