/*
 * Builds the IPP request that asks a printer for its state, state reasons, marker levels and color
 * support, sent as user guest.
 */
package app.discovery;

import ipp.attribute.RequestedAttributes;
import ipp.attribute.RequestingUserName;
import ipp.attribute.PrinterUri;

import printer.ipp.IppOperationRequest;

public class PrinterRequestFactory {
    public static IppOperationRequest build(PrinterUri printerUri) {
        RequestedAttributes reqattrs = new RequestedAttributes();
        reqattrs.addItem("printer-state");
        reqattrs.addItem("printer-state-reasons");
        reqattrs.addItem("marker-levels");
        reqattrs.addItem("color-supported");

        // The requested-attribute list goes into the document attributes and the user name into
        // the job attributes.
        IppOperationRequest r = new IppOperationRequest();
        r.setOperationAttributes(printerUri);
        r.setJobAttributes(new RequestingUserName("guest"));
        r.setDocumentAttributes(reqattrs);

        return r;
    }
}
