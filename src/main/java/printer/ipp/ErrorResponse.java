/*
 * Response subtype with helpers that read attributes from the parsed printer group and flatten
 * them to strings. Both helpers catch Exception and fall back to an empty string rather than
 * passing the failure on.
 */
package printer.ipp;

import ipp.attribute.Attribute;
import ipp.attribute.TextWithoutLanguageAttribute;
import ipp.attribute.TextWithLanguageAttribute;
import ipp.attribute.UriAttribute;

import app.protocol.InvalidResponseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.List;

public class ErrorResponse extends Response {
    private String joinValues(List<Attribute> list) {
        // Only the first matching attribute is read, and a non-URI attribute yields the empty
        // string.
        Attribute firstAttribute = list.get(0);
        StringBuilder builder = new StringBuilder();
        if (firstAttribute instanceof UriAttribute) {
            for (String value : ((UriAttribute) firstAttribute).getValues()) {
                builder.append(value);
                builder.append(",");
            }
            // Drops the trailing comma, so values a and b become a,b; with no values the index is
            // -1 and this throws, which getDocumentFormats turns into the empty string.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public String getDocumentFormats() {
        try {
            // The vendor-prefixed name is tried first, and the standard document-format-supported
            // list only when that finds nothing.
            List<Attribute> formats = findPrinterAttributes("dranotia.com-document-format-supported");
            if (formats.size() > 0) {
                return this.joinValues(formats);
            }
            formats = findPrinterAttributes("document-format-supported");
            if (formats.size() > 0) {
                return this.joinValues(formats);
            }
            return "";
        } catch (Exception e) {
            // Any failure prints the stack trace and yields the empty string.
            e.printStackTrace();
            return "";
        }
    }

    public String getPrinterMakeAndModel() {
        String data = "";
        try {
            List<Attribute> printerMakeAndModel = findPrinterAttributes("printer-make-and-model");
            if (printerMakeAndModel.size() > 0) {
                Attribute attribut = printerMakeAndModel.get(0);
                if (attribut instanceof TextWithLanguageAttribute) {
                    TextWithLanguageAttribute attribute = (TextWithLanguageAttribute) attribut;
                    // For a language-tagged text attribute getValues returns a map, and the first
                    // value in its iteration order is taken.
                    String[] splitData = (String[]) attribute.getValues().values().toArray(new String[1]);
                    data = splitData[0];
                } else if (attribut instanceof TextWithoutLanguageAttribute) {
                    TextWithoutLanguageAttribute attribute = (TextWithoutLanguageAttribute) attribut;
                    data = (String) attribute.getValues().get(0);
                }
            }
        } catch (Exception e) {
            // On any exception data is still the empty string, since each assignment is the last
            // step of its branch.
            return data;
        }
        return data;
    }

    public ErrorResponse(BufferedInputStream input) throws InvalidResponseException, IOException {
        super(input);
    }
}
