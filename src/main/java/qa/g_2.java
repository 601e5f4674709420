/*
 * Appends a single element of any type to an Appendable, choosing how to turn it into text.
 */
package qa;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

class g_2 {
    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        // A non-null transform takes over for every element type, and its result is appended
        // unchanged.
        if (transform != null) {
            appendable.append(transform.invoke(element));
            return;
        }
        // Null takes the CharSequence branch, so Appendable.append writes its usual "null" text
        // for it.
        if (element == null ? true : element instanceof CharSequence) {
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append(((Character) element).charValue());
        } else {
            appendable.append(String.valueOf(element));
        }
    }
}
