package ipp.attribute;

/**
 * This IPP attribute lets the printer know if both sides of the paper should be used.
 */
public class Sides extends KeywordAttribute {

    /**
     * Starts with no values, so toBytes writes nothing until one is added.
     */
    public Sides() {
        super("sides");
    }
}
