/*
 * Builds a PJL byte block: commands are queued in the order they are added, and build writes a UEL
 * first and then each command into one byte array. Calling build again repeats the output,
 * including any commands added since.
 */
package builder;

import pjl.PjlCommand;
import pjl.UelCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects PJL commands and writes them after a UEL, the way a printer expects a PJL block.
 */
public class CommandBuilder {
    private final List<PjlCommand> commands = new ArrayList<>();

    public void addCommand(PjlCommand command) {
        commands.add(command);
    }

    public byte[] build() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The UEL always comes first, so with no commands the block is the UEL alone.
        new UelCommand().writeTo(out);
        for (PjlCommand command : commands) {
            command.writeTo(out);
        }
        return out.toByteArray();
    }
}
