/*
 * Parses a string into a Long in the given radix and returns null instead of throwing on bad
 * input; f is the base-10 form. The value is built up as a negative number and negated at the end,
 * which lets Long.MIN_VALUE be read.
 */
package qa;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

class n_2 {
    public static final Long g(String text, int radix) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        CharsKt.checkRadix(radix);
        int length = text.length();
        if (length == 0) {
            return null;
        }
        long limit = 0;
        // Lowest value the accumulator may reach: -Long.MAX_VALUE for positive input, and
        // Long.MIN_VALUE once a '-' is seen.
        long stopValue = -9223372036854775807L;
        int index = 0;
        boolean isNegative = false;
        // Only a first character below '0' can be a sign. A lone sign, or any such character other
        // than '-' or '+', gives null.
        if (Intrinsics.compare(text.charAt(0), 48) < 0) {
            if (length == 1) {
                return null;
            }
            char first = text.charAt(0);
            if (first == '-') {
                isNegative = true;
                stopValue = Long.MIN_VALUE;
                index = 1;
            } else {
                if (first != '+') {
                    return null;
                }
                index = 1;
            }
        }
        boolean isSubtracting = isNegative;
        // multmin starts as a fixed sentinel. The first time limit falls below it, multmin is
        // replaced by stopValue / radix; if limit is below that too, the next multiply would
        // overflow, so the method returns null.
        long multmin = -256204778801521550L;
        while (index < length) {
            int digit = CharsKt.digitOf(text.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            if (limit < multmin) {
                if (multmin != -256204778801521550L) {
                    return null;
                }
                multmin = stopValue / radix;
                if (limit < multmin) {
                    return null;
                }
            }
            long radixValue = radix;
            limit *= radixValue;
            // limit * radix - digit must stay at or above stopValue. For "9223372036854775808",
            // the last step has limit -9223372036854775800, which is below stopValue + 8
            // (-9223372036854775799), so the result is null. With a leading '-', the same digits
            // yield Long.MIN_VALUE.
            if (limit < stopValue + digit) {
                return null;
            }
            limit -= digit;
            index++;
        }
        // Negative input already holds its final value; positive input is negated back.
        return isSubtracting ? Long.valueOf(limit) : Long.valueOf(-limit);
    }

    public static Long f(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return g(text, 10);
    }
}
