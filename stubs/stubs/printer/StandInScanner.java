/*
 * Stand-in for the scanner side of the network MFP (the real device can't be had here), started by
 * StandInPrinter. It serves the "netscan" web services over HTTP: GET /netscan/capabilites (a
 * Properties text of its family and options) and POST /netscan/post (delete a profile, or create a
 * temporary one and start it). A started scan connects back to the IPADDRESS:TCPPORT of the request
 * and sends the given image files as pages in the framed stream (2-byte header, then 18-byte
 * commands BLOCK=nnnnnn + data, LINFO=nnnnnn + info, NEWFILE between pages, JOBDONE). When busy it
 * answers RESULT=91.
 */
package stubs.printer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInScanner {
    // state
    public int family = 19; // WINNERS_CIRCLE 7/10 MFP
    public int minRes = 150;
    public int maxRes = 300;
    public boolean wideFormat = false; // A3 / tabloid
    public boolean busy = false;
    public List<File> pages = new ArrayList<>();
    public Map<String, String> lastJob; // options of the last started scan

    private final StandInPrinter printer;
    private HttpServer http;
    private int shortcut = 10;

    StandInScanner(StandInPrinter printer) {
        this.printer = printer;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/netscan/capabilites", exchange -> reply(exchange, 200, "FAMILY=" + family
                + "\nCOLOR=" + (printer.color ? "COLOR" : "MONO") + "\nDUPLEX=" + printer.duplex
                + "\nMINRES=" + minRes + "\nMAXRES=" + maxRes + "\nWIDTH_FORMAT=" + (wideFormat ? "1" : "0")
                + "\n<html><body>" + printer.name + "</body></html>"));
        http.createContext("/netscan/post", exchange -> {
            Map<String, String> job = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
                String[] kv = pair.split("=", 2);
                job.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            if ("4".equals(job.get("SCANTYPE"))) {
                reply(exchange, 200, "RESULT=0\r\n");
            } else if (busy) {
                reply(exchange, 200, "RESULT=91\r\n");
            } else {
                lastJob = job;
                int number;
                synchronized (this) {
                    number = shortcut++;
                }
                reply(exchange, 200, "RESULT=0\r\nSHORTCUT=" + number + "\r\n");
                if ("1".equals(job.get("START_NOW"))) {
                    Thread send = new Thread(() -> send(job.get("IPADDRESS"), Integer.parseInt(job.get("TCPPORT"))));
                    send.setDaemon(true);
                    send.start();
                }
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Connects to the app and sends every page file, as the device does when the scan runs. */
    void send(String address, int port) {
        try (Socket socket = new Socket(address, port)) {
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{'S', 'C'});
            for (int i = 0; i < pages.size(); i++) {
                if (i > 0) command(out, "NEWFILE", null);
                command(out, "LINFO", "ROTATE=0".getBytes(StandardCharsets.ISO_8859_1));
                byte[] data = Files.readAllBytes(pages.get(i).toPath());
                for (int at = 0; at < data.length; at += 999999) {
                    command(out, "BLOCK", java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + 999999)));
                }
            }
            command(out, "JOBDONE", null);
            out.flush();
        } catch (IOException e) {
            System.err.println("Stand-in scanner could not send the scan to " + address + ":" + port + ": " + e);
        }
    }

    static void command(OutputStream out, String name, byte[] data) throws IOException {
        String command = data == null ? name : name + "=" + String.format("%06d", data.length);
        out.write(String.format("%-18s", command).getBytes(StandardCharsets.ISO_8859_1));
        if (data != null) out.write(data);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
