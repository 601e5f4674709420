/*
 * Parses an IPP response from a buffered stream during construction. It reads version, status and
 * request id in that order, then loops over group tags, sending each group to a reader that
 * appends attributes to one of four lists. Parsing stops at the end tag, and an unknown tag aborts
 * construction with InvalidResponseException. findPrinterAttributes then queries the printer list
 * only; the subclasses add nothing to parsing.
 */
package printer.ipp;

import ipp.attribute.Attribute;

import app.protocol.InvalidResponseException;
import app.protocol.ShortCodes;
import app.protocol.StreamReader;
import app.protocol.TagBytes;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Response extends IppBaseMessage {
    protected List<Attribute> operationAttributeList;
    protected List<Attribute> jobAttributeList;
    protected List<Attribute> printerAttributeList;
    protected List<Attribute> unsupportedAttributeList;
    protected final InvalidResponseException invalidResponseError = new InvalidResponseException("response is invalid", "invalid");
    protected Short responseStatus;

    protected Response(BufferedInputStream input) throws InvalidResponseException, IOException {
        // These three fields sit back to back at the start of the response, so the reads must stay
        // in this order before any group is parsed.
        this.version = StreamReader.readShort(input);
        this.responseStatus = StreamReader.readShort(input);
        this.requestId = StreamReader.readInt(input);
        this.parseGroups(input);
    }

    private void parseGroups(BufferedInputStream responseInput) throws InvalidResponseException, IOException {
        // The lists are created before the loop, so each is empty rather than null when its group
        // is absent from the response.
        this.operationAttributeList = new ArrayList<Attribute>();
        this.jobAttributeList = new ArrayList<Attribute>();
        this.printerAttributeList = new ArrayList<Attribute>();
        this.unsupportedAttributeList = new ArrayList<Attribute>();
        try {
            Byte attrTag;
            Byte eog = TagBytes.TAG_3;
            // Each pass reads one tag byte: TAG_3 ends the loop, and the four other recognised
            // tags dispatch to the matching reader.
            while (!eog.equals(attrTag = StreamReader.readByte(responseInput, true))) {
                if (TagBytes.TAG_2.equals(attrTag)) {
                    this.readOperationAttributes(responseInput);
                    continue;
                }
                if (TagBytes.TAG_1.equals(attrTag)) {
                    this.readJobAttributes(responseInput);
                    continue;
                }
                if (TagBytes.TAG_4.equals(attrTag)) {
                    this.readPrinterAttributes(responseInput);
                    continue;
                }
                if (TagBytes.TAG_5.equals(attrTag)) {
                    this.readUnsupportedAttributes(responseInput);
                    continue;
                }
                // A tag matching none of them stops parsing, and the constructor passes the
                // exception on, so no instance is returned.
                throw new InvalidResponseException("response is invalid", "invalid");
            }
        } catch (IOException e) {
            throw e;
        } catch (InvalidResponseException e) {
            throw e;
        }
    }

    protected void readOperationAttributes(BufferedInputStream responseInput) throws IllegalArgumentException, InvalidResponseException, IOException {
        // Each reader calls readUntilTag with a tag code and, only when that returns true, reads
        // attributes one by one until isOutOfBand reports a delimiter.
        if (StreamReader.readUntilTag(responseInput, ShortCodes.JOB_ATTRIBUTES_TAG)) {
            while (!Attribute.isOutOfBand(responseInput)) {
                this.operationAttributeList.add(Attribute.readAttribute(responseInput));
            }
        }
    }

    protected void readJobAttributes(BufferedInputStream responseInput) throws IllegalArgumentException, InvalidResponseException, IOException {
        if (StreamReader.readUntilTag(responseInput, ShortCodes.OPERATION_ATTRIBUTES_TAG)) {
            while (!Attribute.isOutOfBand(responseInput)) {
                this.jobAttributeList.add(Attribute.readAttribute(responseInput));
            }
        }
    }

    protected void readPrinterAttributes(BufferedInputStream responseInput) throws IllegalArgumentException, InvalidResponseException, IOException {
        if (StreamReader.readUntilTag(responseInput, ShortCodes.PRINTER_ATTRIBUTES_TAG)) {
            while (!Attribute.isOutOfBand(responseInput)) {
                this.printerAttributeList.add(Attribute.readAttribute(responseInput));
            }
        }
    }

    protected void readUnsupportedAttributes(BufferedInputStream responseInput) throws IllegalArgumentException, InvalidResponseException, IOException {
        if (StreamReader.readUntilTag(responseInput, ShortCodes.UNSUPPORTED_ATTRIBUTES_TAG)) {
            while (!Attribute.isOutOfBand(responseInput)) {
                this.unsupportedAttributeList.add(Attribute.readAttribute(responseInput));
            }
        }
    }

    public List<Attribute> findPrinterAttributes(String name) {
        // Linear scan with case-sensitive String.equals; returns a new list in response order,
        // empty when nothing matches, and ignores the operation, job and unsupported groups.
        ArrayList<Attribute> filteredAttributes = new ArrayList<Attribute>();
        for (int x = 0; x < this.printerAttributeList.size(); ++x) {
            if (!this.printerAttributeList.get(x).getName().equals(name)) continue;
            filteredAttributes.add(this.printerAttributeList.get(x));
        }
        return filteredAttributes;
    }

    /**
     * Returns the status exactly as read in the constructor; its value is never checked.
     */
    public Short getResponseStatus() {
        return this.responseStatus;
    }
}
