/*
 * Builds a natural-language attribute that starts with the single value en-us.
 */
package ipp.attribute;

public class AttributesNaturalLanguageAttribute extends NaturalLanguageAttribute {
    public AttributesNaturalLanguageAttribute() {
        addValue("en-us");
    }
}
