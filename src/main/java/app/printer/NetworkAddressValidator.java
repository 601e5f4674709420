package app.printer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class NetworkAddressValidator {


    /**
     * Determines whether adddressFull can be resolved through Inet4Address.getByName.
     */
    public static boolean isIpv4Address(String adddressFull) {
        boolean result = false;
        try {
            // getByName accepts host names too and may do a DNS lookup, so this can block and is
            // true for any name that resolves. It is not a syntax check.
            InetAddress ipv4address = Inet4Address.getByName(adddressFull);
            if (ipv4address != null) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Determines whether adddressFull can be resolved through Inet6Address.getByName.
     */
    public static boolean isIpv6Address(String adddressFull) {
        boolean result = false;
        try {
            // Like isIpv4Address, this resolves names, so an IPv4 literal or a resolvable host
            // also returns true.
            InetAddress ipv6address = Inet6Address.getByName(adddressFull);
            if (ipv6address != null) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /** Four dot-separated groups of one to three digits, e.g. 300.1.1.1 (which is not valid). */
    public static boolean looksLikeIpAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    /** A dotted IPv4 address whose four parts are each at most 255. */
    public static boolean isValidIpAddress(String address) {
        if (!looksLikeIpAddress(address)) {
            return false;
        }
        for (String part : address.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
