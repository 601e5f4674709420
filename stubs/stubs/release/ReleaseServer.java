/*
 * Serves a print-release and sign-in API over HTTPS through one handler: handle reads the body,
 * drops a leading /mobile and runs route under the instance lock that addDocument, addDelegator
 * and the token methods also take. /info, /portal/domain and the OAuth paths need no token; any
 * other path needs an unexpired access token, then api dispatches on method and first path
 * segment, allowing users paths only for the caller or one of their delegators. Codes and refresh
 * tokens are removed when exchanged, and each grant issues a new token pair. start must run before
 * getUrl, getCertificate or stop.
 */
package stubs.release;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the print-release ("LSP") server and its sign-in service, for runs and tests on this
 * machine. HTTPS on 127.0.0.1 with a self-signed certificate that keytool makes at start. It keeps
 * users' held documents (uploaded by the app or placed by the run), delegators, quotas and releases
 * (a release sends the document to port 9100 of the printer address given), answers /info and
 * /portal/domain, and hands out authorization codes and OAuth2 tokens to one configured user name
 * and password. Every path is also served under /mobile.
 * Run: java -cp target/classes:gson.jar stubs.release.ReleaseServer [port] [user] [password] [premise|saas]
 */
public class ReleaseServer {

    static class Doc {
        String id, userId, filename, title, mimeType = "application/pdf", status = "CONVERSION_SUCCESS";
        boolean color;
        int copies = 1, nUp = 1, numPages = 1;
        long date = System.currentTimeMillis();
        transient byte[] data;
    }

    static class Token {
        String user;
        long expires;
    }

    private final String userName;
    private final String password;
    private final boolean saas;
    private final Gson gson = new Gson();
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final Map<String, Set<String>> delegators = new HashMap<>();
    private final Map<String, int[]> quotas = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int printerPort = 9100;
    private long tokenLifetime = 3600_000;
    private int nextId = 1;
    private HttpsServer server;

    public ReleaseServer(String userName, String password, boolean saas) {
        this.userName = userName;
        this.password = password;
        this.saas = saas;
    }

    public synchronized String addDocument(String userId, String filename, byte[] data, int pages) {
        Doc doc = new Doc();
        doc.id = String.valueOf(nextId++);
        doc.userId = userId;
        doc.filename = filename;
        doc.title = filename;
        doc.data = data;
        doc.numPages = pages;
        docs.put(doc.id, doc);
        return doc.id;
    }

    /** The delegator hands their held documents to the delegate. */
    public synchronized void addDelegator(String delegate, String delegator) {
        delegators.computeIfAbsent(delegate, k -> new LinkedHashSet<>()).add(delegator);
    }

    public synchronized int[] getQuota(String userId) {
        return quotas.computeIfAbsent(userId, k -> new int[] { 100, 50 });
    }

    public synchronized List<String> getDocumentIds(String userId) {
        List<String> ids = new ArrayList<>();
        for (Doc d : docs.values()) if (d.userId.equals(userId)) ids.add(d.id);
        return ids;
    }

    public void setPrinterPort(int port) {
        printerPort = port;
    }

    /** Ends every access token handed out so far (refresh tokens stay valid). */
    public synchronized void expireTokens() {
        for (Token t : accessTokens.values()) t.expires = 0;
    }

    /** Ends the sign-in: refresh tokens are no longer accepted either. */
    public synchronized void revokeTokens() {
        expireTokens();
        refreshTokens.clear();
    }

    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public int start(int port) throws Exception {
        File file = File.createTempFile("release-server", ".p12");
        file.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "release", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, pass);
        }
        file.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        certificate = (X509Certificate) store.getCertificate("release");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private X509Certificate certificate;

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> params(String text, boolean decode) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? URLDecoder.decode(k, StandardCharsets.UTF_8) : k, decode ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
        }
        return map;
    }

    private void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/mobile/")) path = path.substring(7);
            String method = ex.getRequestMethod();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery(), true);
            synchronized (this) {
                route(ex, method, path, query, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/info")) {
            reply(ex, 200, saas
                    ? "{\"version\":{\"printReleaseApiVersion\":\"2.0\"},\"api\":{\"currentVersion\":\"2.0\",\"supportedVersions\":\"1.0,1.1,2.0\"}}"
                    : "{\"version\":{\"printReleaseApiVersion\":\"2.0\",\"printSubmissionApiVersion\":\"2.0\"},"
                    + "\"api\":{\"currentVersion\":\"2.0\",\"supportedVersions\":\"1.0,1.1,2.0\"},"
                    + "\"capabilities\":{\"printSettings\":{\"collation\":\"submitUpdate\",\"color\":\"submitUpdate\",\"copies\":\"submitUpdate\","
                    + "\"description\":\"view\",\"duplex\":\"submitUpdate\",\"nup\":\"submitUpdate\",\"title\":\"view\"},"
                    + "\"serverSettings\":{\"thirdPartyReleaseEnabled\":true,\"quotaEnabled\":true,\"serverReleaseEnabled\":true,\"delegatorsEnabled\":true}}}");
        } else if (path.equals("/portal/domain")) {
            reply(ex, 200, "{\"multiDomainSupport\":false,\"mobileMultiDomainSupport\":false,\"domains\":[],\"default\":\"\"}");
        } else if (path.equals("/oauth/authorize")) {
            authorize(ex, method, query, params(text, true));
        } else if (path.equals("/oauth/token") && method.equals("POST")) {
            token(ex, params(text, false));
        } else {
            String user = user(ex);
            if (user == null) {
                reply(ex, 401, "{\"error\":\"invalid_token\"}");
            } else {
                api(ex, method, path.split("/"), query, user, text, body);
            }
        }
    }

    private void authorize(HttpExchange ex, String method, Map<String, String> query, Map<String, String> form) throws Exception {
        Map<String, String> p = method.equals("POST") ? form : query;
        String redirect = p.getOrDefault("redirect_uri", "");
        if (method.equals("POST") && userName.equals(p.get("username")) && password.equals(p.get("password"))) {
            String code = UUID.randomUUID().toString();
            codes.put(code, userName);
            String state = p.getOrDefault("state", "").isEmpty() ? "" : "&state=" + p.get("state");
            if (redirect.matches("[a-z]+://[^/]+")) redirect += "/";
            ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
            reply(ex, 302, "");
            return;
        }
        String error = method.equals("POST") ? "<p>Invalid user name or password.</p>" : "";
        ex.getResponseHeaders().add("Content-Type", "text/html");
        reply(ex, 200, "<html><body>" + error + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + p.getOrDefault("state", "") + "\">"
                + "<input name=\"username\" id=\"username\"><input type=\"password\" name=\"password\" id=\"password\">"
                + "<input type=\"submit\" value=\"Sign in\"></form></body></html>");
    }

    private void token(HttpExchange ex, Map<String, String> form) throws Exception {
        String grant = form.getOrDefault("grant_type", ""), user = null;
        if (grant.equals("password") && userName.equals(form.get("username")) && password.equals(form.get("password"))) {
            user = userName;
        } else if (grant.equals("authorization_code")) {
            user = codes.remove(form.get("code"));
        } else if (grant.equals("refresh_token")) {
            user = refreshTokens.remove(form.get("refresh_token"));
        }
        if (user == null) {
            reply(ex, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        Token t = new Token();
        t.user = user;
        t.expires = System.currentTimeMillis() + tokenLifetime;
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, t);
        refreshTokens.put(refresh, user);
        reply(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"bearer\",\"expires_in\":" + tokenLifetime / 1000 + "}");
    }

    /** The user of a valid, unexpired access token, sent as "Bearer <token>" or bare. */
    private String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        Token t = accessTokens.get(auth.replaceFirst("(?i)^bearer ", "").trim());
        return t == null || t.expires < System.currentTimeMillis() ? null : t.user;
    }

    private List<Doc> held(String user) {
        List<Doc> list = new ArrayList<>();
        Set<String> owners = new LinkedHashSet<>(delegators.getOrDefault(user, Set.of()));
        owners.add(user);
        for (Doc d : docs.values()) if (owners.contains(d.userId)) list.add(d);
        return list;
    }

    private int count(String user) {
        int n = 0;
        for (Doc d : docs.values()) if (d.userId.equals(user)) n++;
        return n;
    }

    private String quotaJson(String user) {
        int[] q = getQuota(user);
        return "{\"remainingTotalQuota\":" + q[0] + ",\"remainingColorQuota\":" + q[1] + ",\"isQuotaEnabled\":true,"
                + "\"allowColor\":true,\"allowOverage\":false,\"overageTotalQuota\":0,\"overageColorQuota\":0}";
    }

    private String delegatorsJson(String user) {
        List<String> items = new ArrayList<>();
        for (String d : delegators.getOrDefault(user, Set.of())) items.add("{\"userId\":\"" + d + "\",\"jobCount\":" + count(d) + "}");
        return "[" + String.join(",", items) + "]";
    }

    private void api(HttpExchange ex, String method, String[] p, Map<String, String> query, String user, String text, byte[] body) throws Exception {
        // p[0] is the empty segment before the first '/'
        String route = method + " " + (p.length > 1 ? p[1] : "");
        if (route.equals("GET oauth")) {
            reply(ex, 200, "{\"userId\":\"" + user + "\",\"name\":\"" + user + "\"}");
        } else if (route.equals("GET delegators")) {
            reply(ex, 200, "{\"delegators\":" + delegatorsJson(user) + "}");
        } else if (route.equals("GET quotas")) {
            Doc doc = docs.get(query.get("documentId"));
            int[] q = getQuota(query.getOrDefault("userId", user));
            int pages = (doc == null ? 1 : (doc.numPages + Math.max(1, parse(query.get("nUp"))) - 1) / Math.max(1, parse(query.get("nUp"))))
                    * Math.max(1, parse(query.get("copyCount")));
            boolean enough = pages <= ("true".equals(query.get("color")) ? q[1] : q[0]);
            reply(ex, 200, "{\"message\":\"" + (enough ? "Ok" : "User has insufficient quota.") + "\"}");
        } else if (route.equals("POST jobs") && p.length > 3) {
            release(ex, p[3], params(text, false).get("printerIpAddress"));
        } else if (p.length > 3 && p[1].equals("users")) {
            String owner = URLDecoder.decode(p[2], StandardCharsets.UTF_8);
            if (!owner.equals(user) && !delegators.getOrDefault(user, Set.of()).contains(owner)) {
                reply(ex, 403, "{\"error\":\"forbidden\"}");
            } else {
                users(ex, method, p, query, owner, text, body);
            }
        } else {
            reply(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 1;
        }
    }

    private void users(HttpExchange ex, String method, String[] p, Map<String, String> query, String owner, String text, byte[] body) throws Exception {
        String what = p[3], id = p.length > 4 ? p[4] : null;
        if (what.equals("info")) {
            List<Doc> own = new ArrayList<>();
            for (Doc d : docs.values()) if (d.userId.equals(owner)) own.add(d);
            reply(ex, 200, "{\"userId\":\"" + owner + "\",\"documents\":" + gson.toJson(own) + ",\"quotas\":" + quotaJson(owner)
                    + ",\"delegators\":{\"users\":" + delegatorsJson(owner) + "},\"_links\":{}}");
        } else if (what.equals("quotas") && method.equals("GET")) {
            reply(ex, 200, quotaJson(owner));
        } else if (what.equals("quotas") && method.equals("PUT")) {
            int[] q = getQuota(owner);
            q[0] -= parse(query.get("decrementTotalQuota"));
            q[1] -= query.containsKey("decrementColorQuota") ? parse(query.get("decrementColorQuota")) : 0;
            reply(ex, 200, "{\"success\":true}");
        } else if (what.equals("printdocs") && method.equals("DELETE")) {
            for (String d : id != null ? new String[] { id } : query.getOrDefault("documents", "").split(",")) {
                Doc doc = docs.get(d);
                if (doc != null && doc.userId.equals(owner)) docs.remove(d);
            }
            reply(ex, 200, "{\"success\":true}");
        } else if (what.equals("printdocs") && method.equals("POST")) {
            upload(ex, owner, body);
        } else if (what.equals("printdocs")) {
            List<Doc> list = held(owner);
            reply(ex, 200, "{\"_embedded\":{\"printdocs\":" + gson.toJson(list) + "}}");
        } else {
            reply(ex, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Multipart upload: the file part is the document; the other parts are its settings. */
    private void upload(HttpExchange ex, String owner, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String delimiter = "--" + type.substring(type.toLowerCase().indexOf("boundary=") + 9).trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] data = null;
        for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName = file.group(1);
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), content);
            }
        }
        if (data == null) {
            reply(ex, 400, "{\"error\":\"no file\"}");
            return;
        }
        Doc doc = docs.get(addDocument(owner, fields.getOrDefault("title", fileName), data, 1));
        doc.filename = fileName;
        doc.color = "true".equals(fields.get("color"));
        doc.copies = parse(fields.get("copies"));
        doc.nUp = parse(fields.get("nUp"));
        if (fields.containsKey("mimeType")) doc.mimeType = fields.get("mimeType");
        reply(ex, 201, gson.toJson(doc));
    }

    /** Sends the document to the raw port of the printer address and takes it off hold. */
    private void release(HttpExchange ex, String id, String address) throws Exception {
        Doc doc = docs.get(id);
        if (doc == null || address == null) {
            reply(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        String host = address.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", "");
        try (Socket socket = new Socket(host, printerPort)) {
            socket.getOutputStream().write(doc.data);
        }
        docs.remove(id);
        reply(ex, 200, "{\"success\":\"true\"}");
    }

    private static void reply(HttpExchange ex, int status, String text) {
        reply(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] data) {
        try {
            if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Places two documents of the user and one of a delegator, then serves until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ReleaseServer server = new ReleaseServer(args.length > 1 ? args[1] : "alice", args.length > 2 ? args[2] : "secret",
                args.length > 3 && args[3].equals("saas"));
        String user = server.userName;
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        server.addDocument(user, "report.pdf", pdf, 2);
        server.addDocument(user, "slides.pdf", pdf, 4);
        server.addDelegator(user, "bob");
        server.addDocument("bob", "budget.pdf", pdf, 1);
        server.start(port);
        // The certificate, for a phone whose user trusts it (the README's start takes it as CA=release-server.pem).
        java.nio.file.Files.writeString(java.nio.file.Paths.get("release-server.pem"), "-----BEGIN CERTIFICATE-----\n"
                + java.util.Base64.getMimeEncoder().encodeToString(server.getCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
        System.out.println("print-release stand-in at " + server.getUrl() + " (user " + user + "), certificate in release-server.pem");
    }
}
