/*
 * Validates whole host names and strips keystrokes that a host field cannot hold.
 */
package app.printer;

/** Accepts host names: dot-separated labels of letters, digits and inner hyphens, at most 63 each. */
public class NameFilter {
    public boolean isValid(String host) {
        // The 253 cap covers the whole name; a trailing dot is allowed, so "printer.local." passes
        // while "-printer" and "a..b" fail.
        return host != null && host.length() <= 253
                && host.matches("([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?");
    }

    /** Input filter for a host field: drops typed characters no host name can hold (null keeps the edit). */
    public CharSequence filter(CharSequence source, int start, int end, CharSequence dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '.' || c == '-') kept.append(c);
        }
        // Returning null keeps the edit unchanged; otherwise only the kept characters are
        // inserted, so typing "a_b" inserts "ab".
        return kept.length() == end - start ? null : kept;
    }
}
