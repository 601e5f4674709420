package qa;

/**
 * Identity line transform, shared when the new indent is empty.
 */
final class h_2$a extends ja.j_2<String> implements ia.l_2<String, String> {
    public static final h_2$a a = new h_2$a();

    h_2$a() {
        super(1);
    }

    @Override
    public final String c(String line) {
        ja.i_2.e(line, "line");
        return line;
    }
}
