/*
 * Immutable value naming an encoding; equality and hash depend only on the exact, case-sensitive
 * name, so two Encoding.of("x") results are equal though distinct objects.
 */
package encoding;

import java.util.Objects;

public final class Encoding {
    private final String name;

    private Encoding(String name) {
        Objects.requireNonNull(name, "name is null");
        this.name = name;
    }

    @Override
    public boolean equals(Object otherE) {
        if (this == otherE) {
            return true;
        }
        if (!(otherE instanceof Encoding)) {
            return false;
        }
        return name.equals(((Encoding) otherE).name);
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }


    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        // Encoding.of("UTF-8") prints as Encoding{name="UTF-8"}.
        return "Encoding{name=\"" + name + "\"}";
    }
}
