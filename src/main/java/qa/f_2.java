/*
 * Groups static string and text helpers behind one final class. None of the methods does any work
 * itself: each one returns, or carries out, the call to a static method of the same name and
 * arguments in p_2, g_2, h_2, n_2 or o_2. The helpers all carry the same arguments through
 * unchanged, so they behave exactly as their targets do, including on null or bad input.
 */
package qa;

import java.io.IOException;

public final class f_2 extends r_2 {
    public static int B(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return p_2.B(text, string, startIndex, ignoreCase, mask, obj);
    }

    public static String G(String text, int length, char padChar) {
        return p_2.G(text, length, padChar);
    }

    public static String P(String text, String oldValue, String newValue, int mask, Object obj) {
        return p_2.P(text, oldValue, newValue, mask, obj);
    }

    public static String Q(String text, char oldChar, String newValue) {
        return p_2.Q(text, oldChar, newValue);
    }

    public static String R(String text, char oldChar, String newValue, int mask, Object obj) {
        return p_2.R(text, oldChar, newValue, mask, obj);
    }

    public static String U(String text, char delimiter, String other, int mask, Object obj) {
        return p_2.U(text, delimiter, other, mask, obj);
    }

    public static String V(String text, String delimiter, String other, int mask, Object obj) {
        return p_2.V(text, delimiter, other, mask, obj);
    }

    public static CharSequence W(CharSequence text) {
        return p_2.W(text);
    }

    /**
     * Appends element to appendable by way of g_2.a. It uses transform when one is given;
     * otherwise it appends a CharSequence as is, a Character as one char, and anything else as
     * String.valueOf text.
     */
    public static void a(Appendable appendable, Object element, ia.l_2 transform) throws IOException {
        g_2.a(appendable, element, transform);
    }

    /**
     * Removes the smallest indent shared by the non-blank lines and drops a blank first or last
     * line, by way of h_2.e. For example, "\n  a\n   b\n" becomes "a\n b".
     */
    public static String e(String text) {
        return h_2.e(text);
    }

    /**
     * Parses text as a base-10 Long through n_2.g. Empty, malformed or out-of-range input gives
     * null instead of an exception.
     */
    public static Long f(String text) {
        return n_2.f(text);
    }

    public static String k(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object obj) {
        return o_2.k(text, oldValue, newValue, ignoreCase, mask, obj);
    }

    public static boolean m(String text, String prefix, boolean ignoreCase, int mask, Object obj) {
        return o_2.m(text, prefix, ignoreCase, mask, obj);
    }

    public static int v(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask, Object obj) {
        return p_2.v(text, c, startIndex, ignoreCase, mask, obj);
    }
}
