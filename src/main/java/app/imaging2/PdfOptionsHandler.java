/*
 * A single-method hook that receives advanced PDF-to-PDL conversion options and returns an int.
 */
package app.imaging2;

import com.dranotia.imaging.mrc.PdfToPDLAdvancedParams;

public interface PdfOptionsHandler {
    int apply(PdfToPDLAdvancedParams options);
}
