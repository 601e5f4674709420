// Stand-in for the app store (Google Play) that PlayStoreChecker asks whether an app is offered.
// Nothing is offered unless a test's own call lists it.
package stubs.appstore;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppStore {
    private static final Set<String> listed = ConcurrentHashMap.newKeySet();

    public static void setListed(String packageName, boolean isListed) {
        if (isListed) listed.add(packageName); else listed.remove(packageName);
    }

    public static boolean isListed(String packageName) {
        return listed.contains(packageName);
    }
}
