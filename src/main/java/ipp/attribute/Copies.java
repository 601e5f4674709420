package ipp.attribute;

/**
 * This IPP attribute is a way to enter the number of copies to print.
 */
public class Copies extends IntegerAttribute {

    /**
     * Starts with no values, so toBytes writes nothing until one is added.
     */
    public Copies() {
        super("copies");
    }
}
