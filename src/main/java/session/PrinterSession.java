/*
 * Writes a PjlRequest to one raw-port socket and, when a reply is expected, parses it from the
 * socket's input before returning. The finally block closes the socket in every case, including a
 * failed write or parse, so a session serves one send only.
 */
package session;

import app.pjl.PjlCommand;

import request.PjlRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connection to a printer's raw (PJL) port; send closes it once the request is done.
 */
public class PrinterSession {
    private final Socket socket;

    public PrinterSession(Socket socket) {
        this.socket = socket;
    }

    /**
     * Returns the parsed reply, or null when the request expects none.
     */
    public PjlCommand send(PjlRequest request) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(request.getData());
            out.flush();
            return request.expectsReply() ? PjlCommand.parse(new BufferedInputStream(socket.getInputStream())) : null;
        } finally {
            socket.close();
        }
    }
}
