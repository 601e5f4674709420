// Stand-in for the app store (Google Play) that PlayStoreChecker asks whether an app is offered.
// It offers nothing; only a test's own call (setListed) makes it answer that the app is listed.
package stubs.appstore;

public class AppStore {
    private static volatile boolean listed;

    public static void setListed(boolean isListed) {
        listed = isListed;
    }

    /**
     * Ignores the package name, so one switch answers for every app.
     */
    public static boolean isListed(String packageName) {
        return listed;
    }
}
