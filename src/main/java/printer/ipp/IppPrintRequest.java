/*
 * Builds a Print-Job request with two attribute groups. encodeHeaderGroups puts the printer URI,
 * user name, job name and document name after Request's charset and natural-language attributes,
 * and encodeExtras writes copies, sides and number-up, which Request.encodeBody places after the
 * job-attributes tag. Only the URI and user name have setters; the other five keep their
 * constructor defaults. Document data is not in these bytes; IppBaseMessage keeps it as a separate
 * content stream.
 */
package printer.ipp;

import ipp.attribute.Copies;
import ipp.attribute.DocumentName;
import ipp.attribute.JobNameAttribute;
import ipp.attribute.NumberUpAttribute;
import ipp.attribute.PrinterUri;
import ipp.attribute.RequestingUserName;
import ipp.attribute.Sides;

import app.protocol.ShortCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IppPrintRequest extends Request {
    private PrinterUri operationAttributes;
    private RequestingUserName jobAttributes;
    /**
     * The names do not match the contents: mediaAttributes holds the job name, colorAttributes the
     * document name, finishingAttributes the copies, qualityAttributes the sides and
     * outputAttributes the number-up attribute.
     */
    private JobNameAttribute mediaAttributes;
    private DocumentName colorAttributes;
    private Copies finishingAttributes;
    private Sides qualityAttributes;
    private NumberUpAttribute outputAttributes;

    public IppPrintRequest() {
        this.version = ShortCodes.IPP_VERSION_1_1;
        this.operationId = ShortCodes.PRINT_JOB;
        this.operationAttributes = new PrinterUri();
        this.jobAttributes = new RequestingUserName();
        this.mediaAttributes = new JobNameAttribute();
        this.colorAttributes = new DocumentName();
        this.finishingAttributes = new Copies();
        this.qualityAttributes = new Sides();
        this.outputAttributes = new NumberUpAttribute();
    }

    @Override
    protected ByteArrayOutputStream encodeExtras() throws IOException {
        ByteArrayOutputStream extras = new ByteArrayOutputStream();
        // The write order here is the order of the job group on the wire: copies, sides,
        // number-up.
        this.finishingAttributes.toBytes().writeTo(extras);
        this.qualityAttributes.toBytes().writeTo(extras);
        this.outputAttributes.toBytes().writeTo(extras);
        return extras;
    }

    @Override
    protected ByteArrayOutputStream encodeHeaderGroups() throws IOException {
        // super runs first so charset and natural language stay ahead of the URI and names.
        ByteArrayOutputStream groups = super.encodeHeaderGroups();
        this.operationAttributes.encode().writeTo(groups);
        this.jobAttributes.encode().writeTo(groups);
        this.mediaAttributes.encode().writeTo(groups);
        this.colorAttributes.encode().writeTo(groups);
        return groups;
    }

    public PrinterUri getOperationAttributes() {
        return this.operationAttributes;
    }

    public void setOperationAttributes(PrinterUri operationAttributes) {
        this.operationAttributes = operationAttributes;
    }

    public void setJobAttributes(RequestingUserName jobAttributes) {
        this.jobAttributes = jobAttributes;
    }
}
