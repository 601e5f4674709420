package qa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class h_2 extends g_2 {
    private static final ia.l_2<String, String> b(final String indent) {
        // Prepends the indent to a line
        final class PrefixLine extends ja.j_2<String> implements ia.l_2<String, String> {
            PrefixLine() {
                super(1);
            }

            @Override
            public final String c(String line) {
                ja.i_2.e(line, "line");
                return indent + line;
            }
        }
        // An empty indent reuses the shared identity instance, so no concatenation is done per
        // line.
        return indent.length() == 0 ? h_2$a.a : new PrefixLine();
    }

    // Length of the leading run of characters matched by a_2.c
    private static final int c(String line) {
        int length = line.length();
        for (int index = 0; index < length; index++) {
            if (!a_2.c(line.charAt(index))) {
                return index;
            }
        }
        return line.length();
    }

    public static final String d(String text, String newIndent) {
        ja.i_2.e(text, "<this>");
        ja.i_2.e(newIndent, "newIndent");
        List<String> lines = p_2.E(text);
        Collection destination = new ArrayList();
        for (Object element : lines) {
            // Lines rejected by o_2.h are left out of the minimum indent, so they cannot force it
            // to zero.
            if (!o_2.h((String) element)) {
                destination.add(element);
            }
        }
        Collection destination2 = new ArrayList(z9.g_2.g(destination, 10));
        for (Object str : destination) {
            destination2.add(Integer.valueOf(c((String) str)));
        }
        Integer num = (Integer) z9.g_2.m(destination2);
        // If every line was left out, nothing is stripped.
        int minCommonIndent = num != null ? num.intValue() : 0;
        // Capacity guess, e.g. 100 characters over 5 lines with indent "  " gives 110.
        int resultSizeEstimate = text.length() + (newIndent.length() * lines.size());
        ia.l_2<String, String> indentAddFunction = b(newIndent);
        int lastIndex = z9.g_2.c(lines);
        Collection destination3 = new ArrayList();
        int index = 0;
        for (Object item : lines) {
            int nextIndex = index + 1;
            if (index < 0) {
                z9.g_2.f();
            }
            String line = (String) item;
            // The first or last line is dropped when o_2.h accepts it. Lines between are kept,
            // stripped by minCommonIndent and then given the new indent.
            if ((index == 0 || index == lastIndex) && o_2.h(line)) {
                line = null;
            } else {
                String stripped = r_2.X(line, minCommonIndent);
                if (stripped != null) {
                    String indented = indentAddFunction.c(stripped);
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
        // Kept lines are joined with "\n", with no trailing newline.
        String result = ((StringBuilder) z9.g_2.j(destination3, new StringBuilder(resultSizeEstimate), "\n", null, null, 0, null, null, 124, null)).toString();
        ja.i_2.d(result, "mapIndexedNotNull { inde…\"\\n\")\n        .toString()");
        return result;
    }

    public static String e(String text) {
        ja.i_2.e(text, "<this>");
        return d(text, "");
    }
}
