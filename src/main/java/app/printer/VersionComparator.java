/*
 * Returns a negative, zero or positive value in the manner of Comparator. It first rejects null or
 * anything that is not digits joined by single dots.
 */
package app.printer;

/** Compares dotted version numbers part by part, a missing part counting as 0: "1.1" < "1.10" == "1.10.0". */
public class VersionComparator {
    public int compareVersions(String a, String b) {
        if (a == null || b == null || !a.matches("\\d+(\\.\\d+)*") || !b.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("not a version: " + a + ", " + b);
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "1.2" against "1.10" compares 2 with 10 in the second part and returns -1.
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
