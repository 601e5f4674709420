/*
 * Re-indents multi-line text. d splits the text into lines and finds the smallest
 * leading-whitespace width among the non-blank lines. It then strips that many characters from
 * each line, runs each line through the prefix function from b, and joins the lines with "\n". A
 * blank first or last line is dropped from the result. c measures the indent of one line, and e
 * calls d with an empty new indent.
 */
package qa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

class h_2 extends g_2 {
    private static final Function1<String, String> b(final String indent) {
        // Prepends the indent to a line
        final class PrefixLine extends Lambda<String> implements Function1<String, String> {
            PrefixLine() {
                super(1);
            }

            @Override
            public final String invoke(String line) {
                Intrinsics.checkNotNullParameter(line, "line");
                return indent + line;
            }
        }
        // An empty indent returns the shared identity function, so no PrefixLine object is built
        // for that case.
        return indent.length() == 0 ? h_2$a.a : new PrefixLine();
    }

    // Length of the leading run of characters matched by CharsKt.isWhitespace
    private static final int c(String line) {
        int length = line.length();
        for (int index = 0; index < length; index++) {
            if (!CharsKt.isWhitespace(line.charAt(index))) {
                return index;
            }
        }
        // Reached only when every character is whitespace. d never gets here, because it passes c
        // only the lines that are not blank.
        return line.length();
    }

    public static final String d(String text, String newIndent) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        Intrinsics.checkNotNullParameter(newIndent, "newIndent");
        List<String> lines = StringsKt.lines(text);
        Collection destination = new ArrayList();
        for (Object element : lines) {
            // Blank lines are left out of the minimum indent, so they cannot force it
            // to zero.
            if (!StringsKt.isBlank((String) element)) {
                destination.add(element);
            }
        }
        Collection destination2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(destination, 10));
        for (Object str : destination) {
            destination2.add(Integer.valueOf(c((String) str)));
        }
        Integer num = CollectionsKt.minOrNull((Iterable<Integer>) destination2);
        // When every line is blank, minOrNull gives null and nothing is stripped from any line.
        int minCommonIndent = num != null ? num.intValue() : 0;
        // Only a capacity hint for the builder. Dropped lines and stripped characters just leave
        // unused room.
        int resultSizeEstimate = text.length() + (newIndent.length() * lines.size());
        Function1<String, String> indentAddFunction = b(newIndent);
        int lastIndex = CollectionsKt.getLastIndex(lines);
        Collection destination3 = new ArrayList();
        int index = 0;
        for (Object item : lines) {
            int nextIndex = index + 1;
            // index goes negative only after int overflow, and throwIndexOverflow reports that
            // case.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String line = (String) item;
            // The first or last line is dropped when it is blank. Lines between are kept,
            // stripped by minCommonIndent and then given the new indent.
            if ((index == 0 || index == lastIndex) && StringsKt.isBlank(line)) {
                line = null;
            } else {
                // drop removes exactly minCommonIndent characters. A blank middle line shorter
                // than that becomes empty before the indent is added: for example, one space with
                // minCommonIndent 4 gives "".
                String stripped = StringsKt.drop(line, minCommonIndent);
                if (stripped != null) {
                    String indented = indentAddFunction.invoke(stripped);
                    if (indented != null) {
                        line = indented;
                    }
                }
            }
            if (line != null) {
                destination3.add(line);
            }
            index = nextIndex;
        }
        // The join uses no prefix, no postfix and a limit of -1 (no truncation), so the result has
        // no trailing newline.
        String result = ((StringBuilder) CollectionsKt.joinTo(destination3, new StringBuilder(resultSizeEstimate), "\n", "", "", -1, "...", null)).toString();
        Intrinsics.checkNotNullExpressionValue(result, "mapIndexedNotNull { inde…\"\\n\")\n        .toString()");
        return result;
    }

    /**
     * Strips the common indent without adding a new one.
     */
    public static String e(String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return d(text, "");
    }
}
