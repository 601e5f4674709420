/*
 * Parses an INQUIRE reply. If the first word starts with LPARM or IPARM, the part after its first
 * colon becomes the logical or interface parameter, and the variable name is the next word.
 * Otherwise the first word is the variable. Next comes the value, then the rest of the line is
 * consumed. Fields not present keep their defaults: a default parameter object or an empty string.
 */
package app.pjl;

import java.io.IOException;
import java.io.InputStream;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.ResponseParser;

public class PjlInquireCommand extends PjlCommand {
    private InterfaceType intParam = new InterfaceType();
    private OptionalValue logicalParam = new OptionalValue();
    private String value = "";
    private String variable = "";

    protected PjlInquireCommand() throws IllegalArgumentException {
        super("INQUIRE");
    }

    protected static PjlInquireCommand parseInquire(InputStream is) throws IOException {
        PjlInquireCommand command = new PjlInquireCommand();
        try {
            String token = ResponseParser.readWord(is);
            // With a prefix, the second colon-separated part is kept as the parameter, and the
            // variable moves one word to the right.
            if (token.startsWith("LPARM")) {
                command.setLogicalParam(new OptionalValue(ResponseParser.nthToken(token, 2, ":")));
                command.setVariable(ResponseParser.readWord(is));
            } else if (token.startsWith("IPARM")) {
                command.setIntParam(new InterfaceType(ResponseParser.nthToken(token, 2, ":")));
                command.setVariable(ResponseParser.readWord(is));
            } else {
                command.setVariable(token);
            }
            command.setValue(ResponseParser.readWord(is));
            ResponseParser.readLine(is);
            return command;
        } catch (Exception e) {
            return command;
        }
    }

    private void setValue(String valueArg) throws IllegalArgumentException {
        // The value must be non-empty and contain no space.
        if (valueArg.length() == 0 || valueArg.contains(" ")) {
            throw new IllegalArgumentException("value is invalid");
        }
        this.value = valueArg;
    }

    private void setVariable(String variableArg) throws IllegalArgumentException {
        // The variable must also equal its upper-case form, so "COPIES" is accepted and "Copies"
        // is rejected.
        if (variableArg.length() == 0 || variableArg.contains(" ") || !variableArg.toUpperCase().equals(variableArg)) {
            throw new IllegalArgumentException("variable is invalid");
        }
        this.variable = variableArg;
    }

    private void setLogicalParam(OptionalValue paramArg) {
        this.logicalParam = paramArg;
    }

    private void setIntParam(InterfaceType paramArg) {
        this.intParam = paramArg;
    }
}
