package ipp.attribute;

/**
 * This IPP keyword attribute lists the document-format-supported keywords, including the vendor-prefixed one.
 */
public class DocumentFormatSupported extends KeywordAttribute {

    /**
     * The empty name means the first value is written with a zero-length name.
     */
    public DocumentFormatSupported() {
        super("");
        addValue("dranotia.com-document-format-supported");
        addValue("document-format-supported");
    }
}
