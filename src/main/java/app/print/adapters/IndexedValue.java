/*
 * Pairs any value with an integer index; both are fixed in the constructor and read back through
 * getters.
 */
package app.print.adapters;

public class IndexedValue {
    private int index;

    private Object value;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

}
