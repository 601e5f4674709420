/*
 * Fixes the attribute name to "color"; value and modification pass through.
 */
package print.attribute;

public class ColorAttribute extends PrintAttribute {

    public ColorAttribute(String value, String modification) {
        super("color", value, modification);
    }
}
