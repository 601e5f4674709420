package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import app.printer.IntParam;
import app.printer.LogicalParam;
import app.printer.PjlReader;

public class PjlInquireCommand extends PjlCommand {
    private IntParam intParam = new IntParam();
    private LogicalParam logicalParam = new LogicalParam();
    private String value = "";
    private String variable = "";

    protected PjlInquireCommand() throws IllegalArgumentException {
        super("INQUIRE");
    }

    /**
     * Reads an optional LPARM or IPARM prefix, then the variable and then the value. A failure at
     * any step returns the command with whatever was set before it.
     */
    protected static PjlInquireCommand parseInquire(InputStream is) throws IOException {
        PjlInquireCommand command = new PjlInquireCommand();
        try {
            String token = PjlReader.readToken(is);
            if (token.startsWith("LPARM")) {
                command.setLogicalParam(new LogicalParam(PjlReader.getToken(token, 2, ":")));
                command.setVariable(PjlReader.readToken(is));
            } else if (token.startsWith("IPARM")) {
                command.setIntParam(new IntParam(PjlReader.getToken(token, 2, ":")));
                command.setVariable(PjlReader.readToken(is));
            } else {
                command.setVariable(token);
            }
            command.setValue(PjlReader.readToken(is));
            PjlReader.skipLine(is);
            return command;
        } catch (Exception e) {
            return command;
        }
    }

    private void setValue(String valueArg) throws IllegalArgumentException {
        // The value must be one non-empty word.
        if (valueArg.length() == 0 || valueArg.contains(" ")) {
            throw new IllegalArgumentException("value is invalid");
        }
        this.value = valueArg;
    }

    private void setVariable(String variableArg) throws IllegalArgumentException {
        // The variable must be one non-empty, all-uppercase word.
        if (variableArg.length() == 0 || variableArg.contains(" ") || !variableArg.toUpperCase().equals(variableArg)) {
            throw new IllegalArgumentException("variable is invalid");
        }
        this.variable = variableArg;
    }

    private void setLogicalParam(LogicalParam paramArg) {
        this.logicalParam = paramArg;
    }

    private void setIntParam(IntParam paramArg) {
        this.intParam = paramArg;
    }
}
