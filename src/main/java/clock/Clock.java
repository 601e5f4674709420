/*
 * Supplies the current time in milliseconds, so callers can swap in another time source.
 */
package clock;

/**
 * Source of the current time in milliseconds.
 */
public interface Clock {
    long now();
}
