package app.discovery;

import ipp.attribute.RequestedAttributes;
import ipp.attribute.RequestingUserName;
import ipp.attribute.PrinterUri;

import ipp.request.IppRequest;

public class PrinterRequestFactory {
    /**
     * Builds a status query with the "guest" user that asks only for state, state reasons, marker
     * levels and color support.
     */
    public static IppRequest build(PrinterUri printerUri) {
        RequestedAttributes reqattrs = new RequestedAttributes();
        reqattrs.addItem("printer-state");
        reqattrs.addItem("printer-state-reasons");
        reqattrs.addItem("marker-levels");
        reqattrs.addItem("color-supported");

        IppRequest r = new IppRequest();
        r.setPrinterUri(printerUri);
        r.setRequestingUserName(new RequestingUserName("guest"));
        r.setAttributes(reqattrs);

        return r;
    }
}
