/*
 * Drives each WebView's clients from plain HTTP fetches. render() compares each WebView's asks
 * with the count kept in done and calls load() for the new ones. load() takes one redirect hop per
 * pass, offers each hop to the client, records the finished page in pages, and stops once a
 * callback asks for another page. A certificate error queues a retry in pending only if the app
 * proceeds, and its host then joins allowed so fetch accepts any certificate there. submit() and
 * describe() read pages.
 */
package app.start;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.*;
import app.sources.ShadowFramedWebView;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.*;
import org.robolectric.shadow.api.Shadow;

/**
 * The phone's web renderer in its plainest form (Robolectric's WebView loads nothing): each page the app asks a
 * WebView for is fetched over HTTP(S), and the WebView's clients hear the load as from Android's renderer (page
 * started, redirects offered to shouldOverrideUrlLoading, certificate and connection errors, progress, page finished).
 * A "javascript:" URL only raises its alert("...") calls; the page's first form can be sent. It draws nothing.
 * The phone trusts the system's certificate authorities and the certificate files named in CA (comma-separated),
 * as if its user had installed them.
 */
class Renderer {
    /**
     * Group 1 is the quoted text: javascript:alert("Saved") raises Saved, and a message holding a
     * double quote never matches.
     */
    static final Pattern ALERT = Pattern.compile("alert\\(\"([^\"]*)\"\\)");
    /**
     * Per WebView, how many of its shadow's asks render() has already loaded; weak keys drop
     * discarded WebViews.
     */
    final Map<WebView, Integer> done = new WeakHashMap<>();
    final Map<WebView, String[]> pages = new WeakHashMap<>(); // {url, html} shown
    final List<Runnable> pending = new ArrayList<>(); // loads resumed by the app (certificate errors it proceeds)
    final Set<String> allowed = new HashSet<>(); // hosts whose certificate error the app proceeded
    /**
     * Used for every HTTPS connection except to hosts in allowed.
     */
    final SSLSocketFactory trusted;

    Renderer() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // The running JVM's cacerts file stands in for the phone's system authorities.
        try (InputStream in = new FileInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
            store.load(in, null);
        }
        String ca = System.getenv("CA");
        // An unset or empty CA adds nothing; each file is read through Phone.file and stored with
        // its name as alias.
        for (String name : ca == null || ca.isEmpty() ? new String[0] : ca.split(",")) {
            try (InputStream in = Files.newInputStream(Phone.file(name))) {
                store.setCertificateEntry(name, CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        trusted = ssl.getSocketFactory();
    }

    /** Loads what the app asked its WebViews for since the last call; false when there was nothing to load. */
    boolean render() {
        List<Runnable> work = new ArrayList<>(pending);
        // Cleared before the work runs, so a retry queued during this call waits for the next one.
        pending.clear();
        // putIfAbsent starts a newly seen WebView at 0 and keeps the counts of known ones.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) webViews(root, new ArrayList<>()).forEach(w -> done.putIfAbsent(w, 0));
        for (WebView w : new ArrayList<>(done.keySet())) { // also those taken out of their window since
            List<String[]> asked = ((ShadowFramedWebView) Shadow.extract(w)).asked;
            // put stores the new size and returns the old: with 2 asks loaded before and 3 now,
            // only the third loads.
            int from = done.put(w, asked.size());
            // A one-element ask is a URL; a longer one passes only a[1] as data, which is shown as
            // about:blank.
            for (String[] a : asked.subList(from, asked.size())) work.add(() -> load(w, a.length == 1 ? a[0] : null, a.length == 1 ? null : a[1], "GET", null));
        }
        work.forEach(Runnable::run);
        // True when anything loaded, so a caller can repeat until false.
        return !work.isEmpty();
    }

    static List<WebView> webViews(View v, List<WebView> found) {
        if (v instanceof WebView) found.add((WebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /** Loads url (or the given data) in w as Android's renderer reports it; stops where the app asks for another page. */
    void load(WebView w, String url, String data, String method, String form) {
        ShadowFramedWebView shadow = Shadow.extract(w);
        // An app without its own clients gets the framework's default ones.
        WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient() != null ? shadow.getWebChromeClient() : new WebChromeClient();
        if (url != null && url.startsWith("javascript:")) {
            String page = pages.containsKey(w) ? pages.get(w)[0] : "about:blank";
            // Each alert raises onJsAlert with the shown page's address, or about:blank; the
            // script does nothing else.
            for (Matcher m = ALERT.matcher(url); m.find(); ) chrome.onJsAlert(w, page, m.group(1), new JsResult(r -> { }));
            return;
        }
        // Growth past this count after a callback means the app asked for another page; that ask
        // waits for the next render().
        int mark = shadow.asked.size();
        if (data != null) url = url == null || url.isEmpty() ? "about:blank" : url;
        // One pass per redirect hop; after 20 hops the load ends unrecorded, with no finish
        // callback.
        for (int hops = 0; hops < 20; hops++) {
            client.onPageStarted(w, url, null);
            if (shadow.asked.size() > mark) return;
            // A non-HTTP address without data, such as about:blank, finishes as an empty page.
            String html = data != null ? data : "";
            if (data == null && url.matches("(?i)https?:.*")) {
                try {
                    String[] reply = fetch(url, method, form);
                    if (reply[0] != null) {
                        String next = resolve(url, reply[0]);
                        if (client.shouldOverrideUrlLoading(w, request(next, method)) || shadow.asked.size() > mark) return;
                        url = next;
                        // Every later hop is a GET with no body, so a redirected form post is not
                        // sent again.
                        method = "GET";
                        form = null;
                        continue;
                    }
                    html = reply[1];
                } catch (SSLException e) {
                    String at = url, how = method, sent = form;
                    SslErrorHandler handler = new SslErrorHandler() {
                        @Override public void proceed() {
                            allowed.add(Uri.parse(at).getAuthority());
                            // proceed only records the host and queues the same request; it runs
                            // on the next render(), accepting any certificate.
                            pending.add(() -> load(w, at, null, how, sent));
                        }
                        @Override public void cancel() { }
                    };
                    // The certificate comes from a second connection that accepts any, null if
                    // that fails; the load then ends unfinished.
                    client.onReceivedSslError(w, handler, new SslError(SslError.SSL_UNTRUSTED, certificate(url), url));
                    return;
                } catch (IOException e) {
                    // Other I/O failures are reported, then the address finishes with an empty
                    // page.
                    client.onReceivedError(w, WebViewClient.ERROR_CONNECT, e.toString(), url);
                }
            }
            pages.put(w, new String[] {url, html});
            chrome.onProgressChanged(w, 100);
            client.onPageFinished(w, url);
            return;
        }
    }

    static String resolve(String base, String location) {
        return java.net.URI.create(base).resolve(location).toString();
    }

    static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** {redirect location or null, page text}. */
    String[] fetch(String url, String method, String form) throws IOException {
        HttpURLConnection c = open(url, allowed.contains(Uri.parse(url).getAuthority()));
        // Not followed here, so load() can offer each hop to the client.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // A 3xx without Location, such as 304, is read as a page.
        if (code / 100 == 3 && c.getHeaderField("Location") != null) return new String[] {c.getHeaderField("Location"), null};
        // Error replies read the error stream, a null stream giving an empty page; text is always
        // decoded as UTF-8.
        try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new String[] {null, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    HttpURLConnection open(String url, boolean anyCertificate) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c instanceof HttpsURLConnection) {
            HttpsURLConnection s = (HttpsURLConnection) c;
            if (!anyCertificate) {
                s.setSSLSocketFactory(trusted);
                return c;
            }
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                // Accepts any chain and, below, any host name; used only for allowed hosts and
                // certificate().
                ssl.init(null, new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String type) { }
                    public void checkServerTrusted(X509Certificate[] chain, String type) { }
                    public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
                }}, null);
                s.setSSLSocketFactory(ssl.getSocketFactory());
                s.setHostnameVerifier((host, session) -> true);
            } catch (Exception e) {
                // Surfaces as a plain IOException, which load() reports as a connection error.
                throw new IOException(e);
            }
        }
        return c;
    }

    /** The certificate the server shows, for the app's certificate dialog. */
    X509Certificate certificate(String url) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) open(url, true);
            c.connect();
            // The chain's first entry is the server's own; plain http or any failure gives null.
            X509Certificate cert = (X509Certificate) c.getServerCertificates()[0];
            c.disconnect();
            return cert;
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the shown page's first form with its fields and the given NAME=VALUE pairs; false when it has none. */
    boolean submit(WebView w, String[] pairs) {
        String[] page = pages.get(w);
        // Only the shown page's first form counts, up to its first closing tag; no form gives
        // false.
        Matcher f = page == null ? null : Pattern.compile("(?is)<form([^>]*)>(.*?)</form>").matcher(page[1]);
        if (f == null || !f.find()) return false;
        Map<String, String> fields = new LinkedHashMap<>();
        for (Matcher i = Pattern.compile("(?is)<input([^>]*)>").matcher(f.group(2)); i.find(); ) {
            // Only inputs with a double-quoted name count, a missing value as empty; a repeated
            // name keeps its last value.
            if (attribute(i.group(1), "name") != null) fields.put(attribute(i.group(1), "name"), Objects.toString(attribute(i.group(1), "value"), ""));
        }
        // The name is the text before the first '=' and the value the rest: user=a=b gives user
        // and a=b, a bare q an empty value; a pair replaces a field or is added last.
        for (String pair : pairs) fields.put(pair.replaceAll("=.*", ""), pair.replaceFirst("^[^=]*=?", ""));
        StringBuilder form = new StringBuilder();
        fields.forEach((k, v) -> form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        String action = resolve(page[0], Objects.toString(attribute(f.group(1), "action"), ""));
        if ("post".equalsIgnoreCase(attribute(f.group(1), "method"))) load(w, action, null, "POST", form.toString());
        else load(w, action.replaceAll("\\?.*", "") + "?" + form, null, "GET", null);
        return true;
    }

    static String attribute(String tag, String name) {
        // Matches double-quoted values only, with the name in any case but not inside a longer
        // word, so name skips username.
        Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** The page as the phone shows it: address, text, and the names of its form's fields. */
    String describe(WebView w) {
        String[] page = pages.get(w);
        // Before any finished page, the shadow's last loaded address.
        if (page == null) return ((ShadowFramedWebView) Shadow.extract(w)).getLastLoadedUrl();
        String text = page[1].replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        List<String> inputs = new ArrayList<>();
        for (Matcher i = Pattern.compile("(?is)<input([^>]*)>").matcher(page[1]); i.find(); ) {
            String type = Objects.toString(attribute(i.group(1), "type"), "text");
            // Names come from every input on the page, not only the first form; hidden, submit and
            // unnamed inputs are skipped.
            if (!type.matches("(?i)hidden|submit") && attribute(i.group(1), "name") != null) inputs.add(attribute(i.group(1), "name"));
        }
        return page[0] + (text.isEmpty() ? "" : ": " + text) + (inputs.isEmpty() ? "" : " [form: " + String.join(", ", inputs) + "]");
    }
}
