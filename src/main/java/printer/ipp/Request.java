/*
 * Encodes an IPP request as an eight-byte header followed by the operation group, an optional job
 * group and the end tag. The constructor takes a request id from the shared SequenceCounter and
 * sets the charset and natural-language attributes. Subclasses set operationId and extend
 * encodeHeaderGroups or encodeExtras, and encodeBody calls both before it writes any byte.
 */
package printer.ipp;

import ipp.attribute.CharsetAttribute;
import ipp.attribute.AttributesNaturalLanguageAttribute;
import ipp.attribute.NaturalLanguageAttribute;
import ipp.attribute.Utf8Charset;

import app.protocol.SequenceCounter;
import app.protocol.ShortCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Request extends IppBaseMessage {
    protected Short operationId;
    protected CharsetAttribute headerGroup;
    protected NaturalLanguageAttribute tailGroup;

    protected Request() {
        // Each constructed request advances the shared counter once, so building a request without
        // sending it still uses an id.
        this.requestId = SequenceCounter.getInstance().increment();
        this.headerGroup = new Utf8Charset();
        this.tailGroup = new AttributesNaturalLanguageAttribute();
    }

    @Override
    protected ByteArrayOutputStream encodeBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ByteArrayOutputStream groups = this.encodeHeaderGroups();
        ByteArrayOutputStream extras = this.encodeExtras();
        // The header is big-endian: a short of 0x0102 gives bytes 01 02 and request id 5 gives 00
        // 00 00 05; masking with 0xFF keeps the right byte even for a negative Short.
        body.write(this.version >> 8 & 0xFF);
        body.write(this.version & 0xFF);
        // Subclasses must set operationId before encoding, since unboxing a null Short here
        // throws.
        body.write(this.operationId >> 8 & 0xFF);
        body.write(this.operationId & 0xFF);
        body.write(this.requestId >> 24 & 0xFF);
        body.write(this.requestId >> 16 & 0xFF);
        body.write(this.requestId >> 8 & 0xFF);
        body.write(this.requestId & 0xFF);
        // A group tag is written only when the group has bytes. The closing END_OF_ATTRIBUTES_TAG
        // is always written.
        if (groups.size() > 0) {
            body.write(ShortCodes.OPERATION_ATTRIBUTES_TAG.byteValue());
            groups.writeTo(body);
        }
        if (extras.size() > 0) {
            body.write(ShortCodes.JOB_ATTRIBUTES_TAG.byteValue());
            extras.writeTo(body);
        }
        body.write(ShortCodes.END_OF_ATTRIBUTES_TAG.byteValue());
        return body;
    }

    protected ByteArrayOutputStream encodeHeaderGroups() throws IOException {
        ByteArrayOutputStream groups = new ByteArrayOutputStream();
        // Charset comes first and natural language second; subclasses call this first and append,
        // which keeps these two at the front.
        this.headerGroup.toBytes().writeTo(groups);
        this.tailGroup.encode().writeTo(groups);
        return groups;
    }

    public Short getOperationId() {
        return this.operationId;
    }
}
