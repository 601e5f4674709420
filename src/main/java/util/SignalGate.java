/*
 * Reusable gate. signal sets a flag and wakes one waiter; awaitSignal blocks until the flag is set
 * and then clears it. Signals do not add up: two signals before a wait let only one awaitSignal
 * through.
 */
package util;

public class SignalGate {
    private volatile Object lock = new Object();
    private volatile boolean signaled = false;

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notify();
        }
    }

    public void awaitSignal() {
        synchronized (lock) {
            while (signaled == false) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // keep waiting until signaled
                }
            }
            signaled = false;
        }
    }
}
