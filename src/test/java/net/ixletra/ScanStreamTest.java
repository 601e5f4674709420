/*
 * Plays a recorded scanner stream to ScanDriver over a loopback socket and checks how a job ending
 * in JOBCANCEL comes out. It checks the return code, the connect callback, the absence of a
 * scanned-file list beside the files left in the scan folder, and the closing of the server socket
 * that runScan was given.
 */
package net.ixletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scanner's framed data stream as the scan devices read it. */
@RunWith(RobolectricTestRunner.class)
public class ScanStreamTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The header is the command, followed by = and the data length in six zero-padded digits when
     * there is data, left-justified in 18 characters. For example, frame("BLOCK", "second") gives
     * "BLOCK=000006", six spaces, then "second". ISO-8859-1 gives one byte per char, so the length
     * also counts bytes.
     */
    private static byte[] frame(String command, String data) {
        String head = data == null ? command : command + "=" + String.format("%06d", data.length());
        return (String.format("%-18s", head) + (data == null ? "" : data)).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test public void aJobCancelledAtThePanelHandsOverNoPages() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(new byte[]{1, 2});
        stream.write(frame("LINFO", "ROTATE=0"));
        stream.write(frame("BLOCK", "first page"));
        stream.write(frame("NEWFILE", null));
        stream.write(frame("BLOCK", "second"));
        stream.write(frame("JOBCANCEL", null));
        // Port 0 lets the OS pick a free port. The thread below connects as the scanner, writes
        // the whole stream and closes, which ends the stream for the reader.
        ServerSocket server = new ServerSocket(0);
        Thread scanner = new Thread(() -> {
            try (Socket s = new Socket("127.0.0.1", server.getLocalPort()); OutputStream out = s.getOutputStream()) {
                out.write(stream.toByteArray());
            } catch (Exception ignored) {
            }
        });
        scanner.start();
        AtomicBoolean connected = new AtomicBoolean();
        ScanDriver device = new ScanDriver("http://127.0.0.1:1/");
        File dir = tmp.newFolder("scan");

        assertEquals(6, device.runScan(() -> connected.set(true), server, dir.getPath()));
        assertTrue(connected.get());
        assertNull(device.getScannedFiles());
        assertEquals(2, dir.list().length);
        assertTrue(server.isClosed());
    }
}
