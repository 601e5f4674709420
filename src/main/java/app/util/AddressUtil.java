/*
 * Tells whether a host string is a literal IPv4 or IPv6 address rather than a name.
 */
package app.util;

import java.util.regex.Pattern;

public final class AddressUtil {
  // An IPv6 literal (holds a colon) or a dotted IPv4 address
  private static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

  public static boolean isIpAddress(String host) {
    return IP_ADDRESS.matcher(host).matches();
  }
}
