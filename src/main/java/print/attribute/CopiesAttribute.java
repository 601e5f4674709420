/*
 * Fixes the attribute name to "copies"; value and modification pass through.
 */
package print.attribute;

public class CopiesAttribute extends PrintAttribute {

    public CopiesAttribute(String value, String modification) {
        super("copies", value, modification);
    }
}
