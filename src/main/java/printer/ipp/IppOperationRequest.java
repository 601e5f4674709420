/*
 * Builds a Get-Printer-Attributes request whose only attribute group is the operation group.
 * encodeHeaderGroups appends the printer URI, requesting user name, requested-attributes and
 * document-format attributes after the charset and natural-language ones written by Request, and
 * Request.encodeBody frames them with the operation-attributes tag. encodeExtras is not
 * overridden, so no job group tag is written.
 */
package printer.ipp;

import ipp.attribute.RequestedAttributes;
import ipp.attribute.DocumentFormatSupported;
import ipp.attribute.PrinterUri;
import ipp.attribute.RequestingUserName;

import app.protocol.ShortCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A Get-Printer-Attributes request. All four attribute fields start with defaults, so encoding
 * works without calling any setter.
 */
public class IppOperationRequest extends Request {
    /**
     * Despite the field names, these hold the printer URI, user name, requested-attributes and
     * document-format attributes, and all four land in the operation group.
     */
    private PrinterUri operationAttributes;
    private RequestingUserName jobAttributes;
    private RequestedAttributes documentAttributes;
    private DocumentFormatSupported supplyAttributes;

    public IppOperationRequest() {
        this.version = ShortCodes.IPP_VERSION_1_1;
        this.operationId = ShortCodes.GET_PRINTER_ATTRIBUTES;
        this.operationAttributes = new PrinterUri();
        this.jobAttributes = new RequestingUserName();
        this.documentAttributes = new RequestedAttributes();
        this.supplyAttributes = new DocumentFormatSupported();
    }

    @Override
    protected ByteArrayOutputStream encodeHeaderGroups() throws IOException {
        // Calling super first keeps charset and natural language at the front of the operation
        // group, the order IPP requires.
        ByteArrayOutputStream groups = super.encodeHeaderGroups();
        this.operationAttributes.encode().writeTo(groups);
        this.jobAttributes.encode().writeTo(groups);
        this.documentAttributes.toBytes().writeTo(groups);
        // Each field is dereferenced without a check, so setting any of them to null makes
        // encoding throw.
        this.supplyAttributes.toBytes().writeTo(groups);
        return groups;
    }

    public PrinterUri getOperationAttributes() {
        return this.operationAttributes;
    }

    public void setOperationAttributes(PrinterUri operationAttributes) {
        this.operationAttributes = operationAttributes;
    }

    public void setDocumentAttributes(RequestedAttributes documentAttributes) {
        this.documentAttributes = documentAttributes;
    }

    public void setSupplyAttributes(DocumentFormatSupported supplyAttributes) {
        this.supplyAttributes = supplyAttributes;
    }

    public void setJobAttributes(RequestingUserName jobAttributes) {
        this.jobAttributes = jobAttributes;
    }
}
