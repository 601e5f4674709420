/*
 * Stand-in for the network printer the app talks to (the real device can't be had here).
 * It serves IPP over HTTP (Get-Printer-Attributes, Print-Job), PJL on a raw TCP port
 * (@PJL INFO VARIABLES, raw jobs) and can advertise itself over mDNS as _ipp._tcp.
 * Every answer is built from this printer's own state; every job it receives is kept as a file.
 *
 * Command line: java stubs.printer.StandInPrinter [--ipp PORT] [--raw PORT] [--dir DIR]
 *               [--name "MAKE AND MODEL"] [--mono] [--mdns ADDRESS]
 *               [--scan PORT] [--scan-pages A.jpg,B.jpg] [--scan-busy]   (scanner side: StandInScanner)
 *               [--nfc-tag FILE]   (writes the NDEF message of its NFC tag: a Wi-Fi Direct handover record)
 *               [--qr-code FILE]   (writes the QR code of its label, its address, as a PNG image)
 */
package stubs.printer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class StandInPrinter {
    // state
    public String name = "Stand-in Laser Printer";
    public boolean color = true;
    public boolean duplex = true;
    public int state = 3; // idle 3, processing 4, stopped 5
    public List<String> stateReasons = new ArrayList<>(Arrays.asList("none"));
    public int[] markerLevels = {80, 60, 40, 20}; // K, C, M, Y
    public List<String> documentFormats = new ArrayList<>(Arrays.asList("application/pdf", "image/jpeg", "image/pwg-raster"));
    public List<String> papers = new ArrayList<>(Arrays.asList("LETTER", "A4", "LEGAL"));
    public List<String> trays = new ArrayList<>(Arrays.asList("TRAY1", "MPFEEDER"));
    public final StandInScanner scanner = new StandInScanner(this);
    public int scanPort = 0;

    private final File jobDir;
    private final AtomicInteger jobCount = new AtomicInteger();
    private HttpServer http;
    private ServerSocket raw;
    private JmDNS mdns;

    public StandInPrinter(File jobDir) {
        this.jobDir = jobDir;
        jobDir.mkdirs();
    }

    /** Starts both ports on 127.0.0.1; port 0 picks a free one. */
    public void start(int ippPort, int rawPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ippPort), 0);
        // Handles every path and method alike, GET included, while a printer takes IPP only as
        // HTTP POST requests to the path it advertises.
        http.createContext("/", exchange -> {
            byte[] reply = handleIpp(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().set("Content-Type", "application/ipp");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        scanner.start(scanPort);
        raw = new ServerSocket(rawPort, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!raw.isClosed()) {
                try {
                    Socket s = raw.accept();
                    new Thread(() -> handleRaw(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Advertises _ipp._tcp on the given address (loopback or this machine's own). */
    public void advertise(InetAddress address) throws IOException {
        Map<String, String> txt = new HashMap<>();
        txt.put("product", "(" + name + ")");
        txt.put("ty", name);
        txt.put("rp", "ipp/print");
        txt.put("Color", color ? "T" : "F");
        txt.put("Duplex", duplex ? "T" : "F");
        txt.put("Scan", "F");
        txt.put("pdl", String.join(",", documentFormats));
        mdns = JmDNS.create(address);
        mdns.registerService(ServiceInfo.create("_ipp._tcp.local.", name, getIppPort(), 0, 0, txt));
    }

    public int getIppPort() {
        return http.getAddress().getPort();
    }

    public int getRawPort() {
        return raw.getLocalPort();
    }

    public void stop() throws IOException {
        if (mdns != null) mdns.close();
        http.stop(0);
        scanner.stop();
        raw.close();
    }

    // ---------------------------------------------------------------- IPP

    byte[] handleIpp(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        in.readShort();
        int op = in.readShort();
        int requestId = in.readInt();
        List<String> requested = new ArrayList<>();
        String lastName = "";
        int tag;
        while ((tag = in.read()) != 0x03 && tag != -1) {
            if (tag < 0x10) continue; // group delimiter
            String attrName = readString(in);
            String value = readString(in);
            if (!attrName.isEmpty()) lastName = attrName;
            if (lastName.equals("requested-attributes")) requested.add(value);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The reply always carries version 1.1 and status successful-ok. An operation other than
        // the two below also gets this status, with only the operation attributes, while an IPP
        // printer answers server-error-operation-not-supported.
        out.write(new byte[]{1, 1, 0, 0});
        out.write(new byte[]{(byte) (requestId >> 24), (byte) (requestId >> 16), (byte) (requestId >> 8), (byte) requestId});
        out.write(0x01);
        attr(out, 0x47, "attributes-charset", "utf-8");
        attr(out, 0x48, "attributes-natural-language", "en-us");
        if (op == 0x0002) { // Print-Job: keep the whole request, document included
            int id = saveJob("ipp", body);
            out.write(0x02);
            intAttr(out, 0x21, "job-id", id);
            // Reports the job completed (9) in the same reply, though it has only been stored. A
            // printer usually reports pending or processing at this point.
            intAttr(out, 0x23, "job-state", 9);
        } else if (op == 0x000B) {
            // Answers at most these seven attributes, while an IPP printer asked for all also
            // returns required ones such as printer-uri-supported.
            out.write(0x04);
            boolean all = requested.isEmpty() || requested.contains("all");
            if (all || requested.contains("printer-make-and-model")) attr(out, 0x41, "printer-make-and-model", name);
            if (all || requested.contains("printer-state")) intAttr(out, 0x23, "printer-state", state);
            if (all || requested.contains("printer-state-reasons")) attr(out, 0x44, "printer-state-reasons", stateReasons.toArray(new String[0]));
            if (all || requested.contains("color-supported")) {
                out.write(new byte[]{0x22, 0, 15});
                out.write("color-supported".getBytes(StandardCharsets.ISO_8859_1));
                out.write(new byte[]{0, 1, (byte) (color ? 1 : 0)});
            }
            if (all || requested.contains("marker-levels")) intAttr(out, 0x21, "marker-levels", color ? markerLevels : new int[]{markerLevels[0]});
            if (all || requested.contains("document-format-supported")) attr(out, 0x49, "document-format-supported", documentFormats.toArray(new String[0]));
            if (all || requested.contains("sides-supported")) attr(out, 0x44, "sides-supported", duplex ? new String[]{"one-sided", "two-sided-long-edge", "two-sided-short-edge"} : new String[]{"one-sided"});
        }
        out.write(0x03);
        return out.toByteArray();
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static void attr(ByteArrayOutputStream out, int tag, String name, String... values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            byte[] n = (i == 0 ? name : "").getBytes(StandardCharsets.ISO_8859_1);
            byte[] v = values[i].getBytes(StandardCharsets.ISO_8859_1);
            out.write(tag);
            out.write(new byte[]{(byte) (n.length >> 8), (byte) n.length});
            out.write(n);
            out.write(new byte[]{(byte) (v.length >> 8), (byte) v.length});
            out.write(v);
        }
    }

    private static void intAttr(ByteArrayOutputStream out, int tag, String name, int... values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            byte[] n = (i == 0 ? name : "").getBytes(StandardCharsets.ISO_8859_1);
            int v = values[i];
            out.write(tag);
            out.write(new byte[]{(byte) (n.length >> 8), (byte) n.length});
            out.write(n);
            out.write(new byte[]{0, 4, (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        }
    }

    // ---------------------------------------------------------------- PJL / raw port

    private void handleRaw(Socket s) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        boolean query = false;
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                all.write(b);
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                String text = line.toString("ISO-8859-1").replace("\u001B%-12345X", "").trim();
                line.reset();
                if (text.startsWith("@PJL INFO ")) {
                    query = true;
                    out.write(pjlInfo(text.substring(10).trim()).getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        }
        String data = all.toString().replace("\u001B%-12345X", "").trim();
        if (!data.isEmpty() && !(query && data.matches("(?s)(@PJL INFO [A-Z]+\\s*)+"))) {
            try {
                saveJob("raw", all.toByteArray());
            } catch (IOException ignored) {
            }
        }
    }

    String pjlInfo(String category) {
        StringBuilder r = new StringBuilder("@PJL INFO " + category + "\r\n");
        if (category.equals("VARIABLES")) {
            variable(r, "COPIES=1 [2 RANGE]", "1", "999");
            variable(r, "QTY=1 [2 RANGE]", "1", "999");
            if (color) variable(r, "LCOLORMODEL=CMYK [3 ENUMERATED]", "CMYK", "RGB", "BLACK");
            if (duplex) {
                variable(r, "DUPLEX=OFF [2 ENUMERATED]", "OFF", "ON");
                variable(r, "BINDING=LONGEDGE [2 ENUMERATED]", "LONGEDGE", "SHORTEDGE");
            }
            variable(r, "LMULTIPAGEPRINT=OFF [4 ENUMERATED]", "OFF", "2UP", "4UP", "6UP");
            variable(r, "PAPER=" + papers.get(0) + " [" + papers.size() + " ENUMERATED]", papers.toArray(new String[0]));
            variable(r, "LPAPERSOURCE=" + trays.get(0) + " [" + trays.size() + " ENUMERATED]", trays.toArray(new String[0]));
            for (String tray : trays) {
                variable(r, "L" + tray + "NAME=" + tray + " [1 STRING]");
                if (tray.startsWith("TRAY")) variable(r, "IN" + tray + "SIZE=" + papers.get(0) + " [" + papers.size() + " ENUMERATED]", papers.toArray(new String[0]));
            }
            variable(r, "OUTBIN=UPPER [1 ENUMERATED]", "UPPER");
            variable(r, "LSTANDARDOUTBINNAME=Standard [1 STRING]");
            variable(r, "HOLD=OFF [4 ENUMERATED]", "OFF", "ON", "PROOF", "STORE");
        } else {
            r.append("?\r\n");
        }
        return r.append('\f').toString();
    }

    private static void variable(StringBuilder r, String line, String... options) {
        r.append(line).append("\r\n");
        for (String option : options) r.append('\t').append(option).append("\r\n");
    }

    private synchronized int saveJob(String kind, byte[] data) throws IOException {
        int id = jobCount.incrementAndGet();
        Files.write(new File(jobDir, kind + "-job-" + id + ".prn").toPath(), data);
        return id;
    }

    /**
     * The NDEF message on the printer's NFC tag: one short MIME record "application/vnd.wfa.p2p" whose payload is an
     * empty WSC block and a P2P block holding the Device Info attribute (id 13) with the printer's P2P device address
     * (locally administered, made from its name).
     */
    public byte[] nfcTag() {
        byte[] type = "application/vnd.wfa.p2p".getBytes(StandardCharsets.US_ASCII);
        byte[] payload = new byte[13];
        System.arraycopy(new byte[] {0, 0, 0, 9, 13, 6, 0}, 0, payload, 0, 7);
        for (int i = 0; i < 6; i++) payload[7 + i] = (byte) Integer.parseInt(p2pAddress().split(":")[i], 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xD2); // first and last record, short record, TNF 2 (MIME type)
        out.write(type.length);
        out.write(payload.length);
        out.write(type, 0, type.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** Writes the QR code on the printer's label, which holds its address, as a PNG image. */
    public void writeQrCode(File file) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(InetAddress.getLoopbackAddress().getHostAddress(), BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(code.getWidth(), code.getHeight(), java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < code.getHeight(); y++) for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(image, "png", file);
    }

    /** The printer's Wi-Fi Direct (P2P) device address: locally administered, made from its name. */
    public String p2pAddress() {
        int h = name.hashCode();
        return String.format("02:00:%02x:%02x:%02x:%02x", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mono") || args[i].equals("--scan-busy")) opt.put(args[i], "");
            else opt.put(args[i], args[++i]);
        }
        StandInPrinter p = new StandInPrinter(new File(opt.getOrDefault("--dir", "printer-jobs")));
        p.name = opt.getOrDefault("--name", p.name);
        p.color = !opt.containsKey("--mono");
        p.scanPort = Integer.parseInt(opt.getOrDefault("--scan", "8080"));
        p.scanner.busy = opt.containsKey("--scan-busy");
        for (String page : opt.getOrDefault("--scan-pages", "").split(",")) if (!page.isEmpty()) p.scanner.pages.add(new File(page));
        p.start(Integer.parseInt(opt.getOrDefault("--ipp", "8631")), Integer.parseInt(opt.getOrDefault("--raw", "9100")));
        if (opt.containsKey("--mdns")) p.advertise(InetAddress.getByName(opt.get("--mdns")));
        if (opt.containsKey("--nfc-tag")) {
            Files.write(new File(opt.get("--nfc-tag")).toPath(), p.nfcTag());
            System.out.println("NFC tag written to " + opt.get("--nfc-tag") + "; Wi-Fi Direct device address " + p.p2pAddress());
        }
        if (opt.containsKey("--qr-code")) {
            p.writeQrCode(new File(opt.get("--qr-code")));
            System.out.println("QR code written to " + opt.get("--qr-code"));
        }
        System.out.println("Stand-in printer '" + p.name + "': IPP http://127.0.0.1:" + p.getIppPort() + "/  raw/PJL 127.0.0.1:" + p.getRawPort() + "  scan http://127.0.0.1:" + p.scanner.getPort() + "/  jobs in " + p.jobDir.getAbsolutePath());
    }
}
