/*
 * Supplies Clock.now() as system wall-clock milliseconds through a single instance, created on the
 * first getInstance call.
 */
package clock;

public class SystemClock2 implements Clock {
    private static SystemClock2 instance;


    public static SystemClock2 getInstance() {
        if (instance == null) {
            instance = new SystemClock2();
        }
        return instance;
    }


    private SystemClock2() {
    }


    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
