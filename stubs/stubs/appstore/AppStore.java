// Stand-in for the app store (Google Play) that PlayStoreChecker asks whether an app is offered.
// It offers nothing.
package stubs.appstore;

public class AppStore {
    public static boolean isListed(String packageName) {
        return false;
    }
}
