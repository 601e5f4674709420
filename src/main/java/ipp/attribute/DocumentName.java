package ipp.attribute;

/**
 * This IPP attribute lets the printer know the title of the document being sent.
 */
public class DocumentName extends TextWithoutLanguageAttribute {

    /**
     * Starts empty; values must be added before anything is sent.
     */
    public DocumentName() {
        super("document-name");
    }
}
