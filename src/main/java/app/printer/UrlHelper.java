package app.printer;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlHelper {
    private static UrlHelper instance;

    /**
     * Returns 0 to 127 characters, each from the 96 codes starting at the space character (32 to
     * 127). An empty string is possible.
     */
    public static String randomString() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        int length = random.nextInt(128);
        for (int i = 0; i < length; i++) {
            sb.append((char) (' ' + random.nextInt(96)));
        }

        return sb.toString();
    }

    /**
     * Wraps string in two fresh random strings before hashing, so the same input gives a different
     * 40-character lowercase hex digest on each call. If SHA-1 cannot be obtained, the fallback is
     * a fixed text between two random strings, not a digest.
     */
    public static String hashWithSalt(String string) {
        String saltedHashString;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = messageDigest.digest((randomString() + string + randomString()).getBytes(Charset.defaultCharset()));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
                // 0x0a becomes "10a" and then "0a".
                hexString.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            saltedHashString = hexString.toString();
        } catch (Exception saltedHashException) {
            saltedHashString = randomString() + "~!@#$%`12345"
                    + "APP_SERVER_PIN_SUPPORT" + "^&*()_+67890-=" + randomString();
        }

        return saltedHashString;
    }

    public static UrlHelper getInstance() {
        if (instance == null) {
            instance = new UrlHelper();
        }

        return instance;
    }

    /**
     * replacement may be empty to drop ch or longer than one character, so replaceChar("a b", ' ',
     * "%20") gives "a%20b".
     */
    public static String replaceChar(String value, char ch, String replacement) {
        StringBuilder out = new StringBuilder();
        int size = value.length();
        for (int n = 0; n < size; n++) {
            char item = value.charAt(n);
            if (ch == item) {
                out.append(replacement);
            } else {
                out.append(item);
            }
        }

        return out.toString();
    }

    /**
     * Accepts only what Integer.parseInt accepts, an optional sign and decimal digits within int
     * range, so "2147483648" and " 1" give false; null also gives false because parseInt throws
     * NumberFormatException for it.
     */
    public static boolean isInteger(String number) {
        boolean isInteger = true;
        try {
            Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            isInteger = false;
        }
        return isInteger;
    }

    public static boolean isHttpUrl(String address) {
        return address != null && (address.startsWith("http://") || address.startsWith("https://"));
    }

    public static String trimToHttp(String value) {
        int i = value.indexOf("http");
        if ((!value.equals("")) && (i != -1)) {
            value = value.substring(i);
        }
        return value;
    }

    /**
     * Only matches after index 0: a string whose only ch is its first character gives false.
     */
    public boolean hasChar(String target, char ch) {
        return target.lastIndexOf(ch) > 0;
    }

    // Builds the printer URL. If the port is not specified, defaultPort is used,
    // or 631 (IPP) when defaultPort is out of range.
    public URL toUrl(String url, boolean isIpp, int defaultPort) throws NumberFormatException, MalformedURLException {
        try {
            Pattern first = Pattern.compile("^.*://");
            Matcher m = first.matcher(url);
            String proto = "";
            boolean found = m.find();
            if (found) {
                proto = url
                        .substring(m.start(), m.end());
                url = m.replaceFirst("");
                if (proto.contains("://")) {
                    proto = proto.substring(
                            0,
                            proto.indexOf(':')
                    ).trim();
                }
            } else {
                proto = isIpp ? "http"
                        : "https";
            }

            // URL doesn't take trailing slashes, so chop if they're redundant.
            int lastChar;
            while ((lastChar = url.lastIndexOf('/')) == url
                    .length() - 1) {
                url = url
                        .substring(
                                0,
                                lastChar
                        );
            }

            String hostPortion = "";
            String path = "";
            int slash;
            if (url.contains("/")) {
                // ASSUMPTION: everything after the first slash is
                // part of the path, no exceptions.
                slash = url.indexOf('/');
                path = url.substring(slash)
                        .trim();
                hostPortion = url.substring(0, slash).trim();
            } else {
                hostPortion = url;
            }

            String ip = hostPortion;
            String strIpPort = "";
            if (hostPortion.contains(":")) {
                // ASSUMPTION: Anything to the left of the colon is
                // part of the host address.
                slash = hostPortion.lastIndexOf(':');
                strIpPort = hostPortion.substring(slash + 1)
                        .trim();
                ip = hostPortion.substring(0, slash)
                        .trim();
            }

            // An empty host such as ":631/ipp" is refused with IllegalArgumentException, which the
            // last catch prints and rethrows.
            if (ip == null || ip.length() == 0) {
                throw new IllegalArgumentException("A required field was not specified");
            }

            int port = -1;
            if (strIpPort != null && strIpPort.length() != 0) {
                // Non-numeric port text throws NumberFormatException here, which reaches the
                // caller.
                port = Integer.parseInt(strIpPort);
            }

            if (port == -1) {
                if (defaultPort >= 0 && defaultPort <= 65535) {
                    port = defaultPort;
                } else {
                    port = 631;
                }

            }
            return new URL(proto, ip, port, path);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public String extractHost(String url, boolean trimPort) {
        int lastChar;
        while ((lastChar = url.lastIndexOf('/')) == url.length() - 1) {
            // Text that is only "/" has no slash after index 0, so it is returned as is rather
            // than cut to empty.
            if (!hasChar(url, '/')) {
                return url;
            }
            url = url.substring(0, lastChar);
        }

        // Addresses on the service host keep their path when trimPort is set.
        if (trimPort) {
            if (!url.contains("lsp.vendor.example") && url.contains("/") && hasChar(url, '/')) {
                url = url.substring(0, url.indexOf('/'))
                        .trim();
            }
        } else {
            if (url.contains("/") && hasChar(url, '/')) {
                url = url.substring(0, url.indexOf('/'))
                        .trim();
            }
        }
        // Cuts at the first colon, unlike toUrl which uses the last; a colon at index 0 is kept
        // because hasChar ignores that index.
        if (url.contains(":") && hasChar(url, ':')) {
            url = url.substring(0, url.indexOf(':')).trim();
        }

        return url;
    }

    public String removeScheme(String url) {
        if (Pattern.matches("^.*://.*", url)) {
            Pattern first = Pattern.compile("^.*://");
            Matcher m = first.matcher(url);
            url = m.replaceFirst("");
        }

        return url;
    }

    public String getHost(String url) {
        // Whatever the flag's name suggests, the port is cut in both branches of extractHost;
        // trimPort only decides whether addresses on the service host keep their path.
        return extractHost(url, true);
    }

    /**
     * Checks only the port: after the scheme, trailing slashes and path are removed, any text
     * after the last colon must parse as an integer from 0 to 65535. The host is not examined, so
     * "anything" and "host:" pass while "host:abc" and "host:70000" fail.
     */
    public boolean isValidAddress(String address) {
        String port = "";
        try {
            Pattern first = Pattern.compile("^.*://");
            Matcher matcher = first.matcher(address);
            address = matcher.replaceFirst("");
            int lastIndex;
            while ((lastIndex = address.lastIndexOf('/')) == address.length() - 1) {
                if (!hasChar(address, '/')) {
                    return false;
                }
                address = address.substring(0, lastIndex);
            }

            if (address.contains("/") && hasChar(address, '/')) {
                address = address.substring(0, address
                        .indexOf('/')).trim();
            }
            if (address.contains(":") && address.lastIndexOf(':') != address.length() - 1) {
                port = address.substring(address.lastIndexOf(':') + 1)
                        .trim();
            }

            if (!TextUtils.isEmpty(port)) {
                int intPort = Integer.parseInt(port);
                if (intPort < 0 || intPort > 65535) {
                    // Out-of-range ports go through the same NumberFormatException catch, so one
                    // handler maps every port error to false.
                    throw new NumberFormatException();
                }
            }
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
