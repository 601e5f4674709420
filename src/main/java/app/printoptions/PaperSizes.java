/*
 * Holds a fixed-size list of two paper size names.
 */
package app.printoptions;

import java.util.Arrays;
import java.util.List;

public final class PaperSizes {

    public final static List<String> sizeNames = Arrays.asList("LETTER", "A4")
            ;

}
