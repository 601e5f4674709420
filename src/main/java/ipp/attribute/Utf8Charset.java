package ipp.attribute;

/**
 * This is the charset attribute set to utf-8.
 */
public class Utf8Charset extends CharsetAttribute {

    /**
     * The no-argument parent constructor names this attribute attributes-charset.
     */
    public Utf8Charset() {
        addValue("utf-8");
    }
}
