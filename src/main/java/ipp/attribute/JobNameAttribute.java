/*
 * Builds a name-with-language attribute named job-name, with no values yet.
 */
package ipp.attribute;

public class JobNameAttribute extends NameWithLanguageAttribute {
    public JobNameAttribute() {
        super("job-name");
    }
}
