/*
 * Parses a VARIABLES listing line by line. Each pass reads one line, builds a PrinterEntry from
 * its name, value and description, attaches any LPARM or IPARM prefix, and gathers the
 * tab-indented lines that follow as options. A line that fails with NoSuchElementException or
 * IllegalArgumentException is logged and dropped, and reading goes on. Any other exception ends
 * the loop and returns the entries collected so far.
 */
package app.pjl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import reply.InterfaceType;
import reply.OptionalValue;
import reply.InfoType;
import reply.ResponseParser;
import reply.PrinterEntry;

public class PjlVariablesCommand extends PjlInfoCommand {
    private ArrayList<PrinterEntry> variables = new ArrayList<>();

    protected PjlVariablesCommand() throws IllegalArgumentException {
        super(new InfoType("VARIABLES"));
    }

    // Reads entries until an unexpected error ends the listing; malformed lines are reported and skipped.
    protected static PjlVariablesCommand parseVariables(InputStream is) throws IOException {
        PjlVariablesCommand command = new PjlVariablesCommand();

        while (true)
        {
            try {
                OptionalValue l_lparam = new OptionalValue();
                InterfaceType l_iparam = new InterfaceType();
                String l_line = ResponseParser.readLine(is);
                // The bracket becomes a "|" separator, so a line "NAME=VALUE [X Y]" reads
                // "NAME=VALUE|X Y". Split on whitespace, the first word is then "NAME=VALUE|X".
                // The description is read with "|" also counted as a separator.
                l_line = l_line.replace("]", "");
                l_line = l_line.replace(" [", "|");

                int l_loc = 1;
                String l_value = ResponseParser.nthToken(l_line, l_loc, " \t\r\n");
                if (l_value.startsWith("LPARM")) {
                    l_lparam = new OptionalValue(ResponseParser.nthToken(l_value, 2, ":"));
                    // With a prefix, the name=value word is the second word, and l_loc moves with
                    // it so the description offset below shifts too.
                    l_value = ResponseParser.nthToken(l_line, ++l_loc, " \t\r\n");
                } else if (l_value.startsWith("IPARM")) {
                    l_iparam = new InterfaceType(ResponseParser.nthToken(l_value, 2, ":"));
                    l_value = ResponseParser.nthToken(l_line, ++l_loc, " \t\r\n");
                }
                String l_name = ResponseParser.nthToken(l_value, 1, "=");

                if(l_name.equals("WIDEA4"))
                {
                    System.out.println(l_name);
                }
                if(l_name.equals("LFAXTRANSMISSIONLOG"))
                {
                    System.out.println("");
                }

                try {
                    l_value = ResponseParser.nthToken(l_value, 2, "=|");
                    // A "?" value, or no text after "=", is stored as empty.
                    if (l_value.equals("?"))
                        l_value = "";
                } catch (NoSuchElementException e) {
                    l_value = "";
                }

                // the description starts two tokens after the last word read
                String l_desc = ResponseParser.nthToken(l_line, l_loc += 2, " \n\t\r|");
                try {
                    while (!PrinterEntry.isValidValueType(l_desc)) {
                        l_desc = l_desc + ' ' + ResponseParser.nthToken(l_line, ++l_loc, " \n\t\r|");
                    }
                } catch (NoSuchElementException e) {
                    l_desc = "UNKNOWN";
                }
                PrinterEntry l_entry = new PrinterEntry(l_name, l_value, l_desc);
                l_entry.setGroup(l_lparam);
                l_entry.setInterfaceType(l_iparam);

                // tab-indented lines that follow belong to this entry
                while (ResponseParser.peekMatches(is, "\t")) {
                    // Every tab is removed, so "\tON" is stored as "ON".
                    l_entry.addOption(ResponseParser.readLine(is).replace("\t", ""));
                }
                // The entry is added only after all its option lines are read. A failure while
                // reading options discards the whole entry.
                command.addVariable(l_entry);
            } catch (NoSuchElementException e) {
                // The failing line has already been consumed, so the next pass starts on the
                // following line.
                System.out.println("Exception failed in PJLCLient");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                System.out.println("Exception failed in PJLCLient");
                e.printStackTrace();
            }
            catch (Exception e) {
                // This is the loop's only return.
                return command;
            }
        }

    }

    private void addVariable(PrinterEntry variableArg) {
        this.variables.add(variableArg);
    }

    public List<PrinterEntry> getVariables() {
        // Returns the internal list itself, so changes by the caller show up in this command.
        return this.variables;
    }
}
