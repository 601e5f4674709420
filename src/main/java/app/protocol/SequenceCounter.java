/*
 * Process-wide counter handed out through one lazily created instance.
 */
package app.protocol;

public class SequenceCounter {
    private static SequenceCounter instance = null;
    private Integer count = 0;
    private SequenceCounter() {
    }

    public static SequenceCounter getInstance() {
        if(null == instance) {
            instance = new SequenceCounter();
        }

        return instance;
    }

    public Integer increment() {
        // The counter is increased before it is returned, so the first call yields 1 and the next
        // yields 2.
        return this.count += 1;
    }
}
