package ipp.attribute;

/**
 * Only the name is set here; values come through the IntegerAttribute base.
 */
public class NumberUpAttribute extends IntegerAttribute {
    public NumberUpAttribute() {
        super("number-up");
    }
}
