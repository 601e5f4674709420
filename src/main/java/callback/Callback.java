/*
 * Generic callback interface that delivers one result value of type T to its receiver.
 */
package callback;

public interface Callback<T> {
    void onResult(T value);
}
