/*
 * Tests whether a printer's product name contains any excluded product line, using a plain
 * substring check. The one-argument matches and isExcluded both check against the built-in list,
 * which is empty, so they always return false.
 */
package app.printer;

import java.util.Collections;
import java.util.List;

/**
 * The product-line filter for IPP printers: a printer whose product name contains one of the
 * listed product lines is one the app does not serve.
 */
public final class ProductNameMatcher {

    /** The product lines the app does not serve; this build names none. */
    private static final List<String> EXCLUDED_PRODUCT_LINES = Collections.emptyList();

    private ProductNameMatcher() {
    }

    public static boolean matches(String productName) {
        return matches(productName, EXCLUDED_PRODUCT_LINES);
    }

    public static boolean matches(String productName, List<String> productLines) {
        if (productName == null) {
            return false;
        }
        for (String line : productLines) {
            // Null and empty lines are skipped, because contains("") would be true for every name.
            if (line != null && !line.isEmpty() && productName.contains(line)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcluded(String productName) {
        return matches(productName);
    }
}
