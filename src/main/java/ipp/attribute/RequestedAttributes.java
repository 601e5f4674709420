/*
 * Fixes the attribute name and adds each requested attribute name through addItem, which hands it
 * to the inherited addValue.
 */
package ipp.attribute;

/**
 * This IPP keyword attribute names the printer attributes a query asks for.
 */
public class RequestedAttributes extends KeywordAttribute {

    public RequestedAttributes() {
        super("requested-attributes");
    }

    public void addItem(String value) {
        addValue(value);
    }
}
