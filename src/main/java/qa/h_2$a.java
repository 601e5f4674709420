/*
 * Identity function on lines, kept as the single shared instance in a. h_2.b returns it when there
 * is no indent to add.
 */
package qa;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class h_2$a extends Lambda<String> implements Function1<String, String> {
    public static final h_2$a a = new h_2$a();

    h_2$a() {
        super(1);
    }

    @Override
    public final String invoke(String line) {
        Intrinsics.checkNotNullParameter(line, "line");
        return line;
    }
}
