package ipp.attribute;

/**
 * This IPP attribute lets the printer know who is making the print request.
 */
public class RequestingUserName extends NameWithoutLanguageAttribute {

    public RequestingUserName() {
        super("requesting-user-name");
    }

    /**
     * Convenience constructor that adds the given user name as the first item.
     */
    public RequestingUserName(String value) {
        super("requesting-user-name");
        addValue(value);
    }
}
