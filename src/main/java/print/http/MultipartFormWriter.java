/*
 * Builds a multipart/form-data body from text fields and file streams and writes it to an output
 * stream; getContentLength predicts the body's byte size in advance. Parts go out in this order:
 * raw header lines, then every field, then every file, then the closing boundary. Both methods
 * iterate the same HashMaps and build identical part headers. The predicted length therefore
 * matches only while the maps and file streams stay unchanged between the two calls. writeTo
 * consumes each file stream and closes the output stream.
 */
package print.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MultipartFormWriter {
    private final HashMap<String, String> headers = new HashMap<>();
    private final HashMap<String, String> formFields = new HashMap<>();
    private final HashMap<String, FilePart> files = new HashMap<>();

    private final String dispositionPrefix = "Content-Disposition: form-data; name=\"";

    private final String contentTypePrefix = "Content-Type: ";
    private final String filenameSeparator = "\"; filename=\"";
    private final String quoteMark = "\"";
    /**
     * Every part opens with this line. boundaryEnd carries its own leading CRLF and the trailing
     * "--" that ends the body.
     */
    private final String boundaryStart = "----ContosoMobilePrintBoundary-qwertyuiopasdfghjklzxcvbnm\r\n";
    private final String boundaryEnd = "\r\n----ContosoMobilePrintBoundary-qwertyuiopasdfghjklzxcvbnm--\r\n";

    public void addFile(String form, String filename, InputStream stream){
        FilePart part = new FilePart(filename, stream);
        // Files are keyed by form name, so a second file added under the same name replaces the
        // first.
        files.put(form, part);
    }

    public void addField(String name, String val){
        formFields.put(name, val);
    }

    /**
     * Adds each file's available() count to the encoded length of the header lines, every part
     * header and the closing boundary. Example: one file whose stream reports 500 available bytes
     * contributes 500 plus the length of its disposition and content-type lines.
     */
    public int getContentLength(){
        int length = 0;

        StringBuilder header = new StringBuilder();
        for(Map.Entry<String, String> entry : headers.entrySet()){
            header.append(entry.getKey() + ":" + entry.getValue() + "\r\n");
        }

        for(Map.Entry<String, String> entry : formFields.entrySet()){

            header.append(
                    boundaryStart + dispositionPrefix +  entry.getKey() + quoteMark + "\r\n\r\n" +
                            entry.getValue() + "\r\n");
        }

        for(Map.Entry<String, FilePart> entry : files.entrySet()) {
            FilePart part = entry.getValue();

            String inferredContentType = URLConnection.guessContentTypeFromName(part.getFileName());
            if (inferredContentType == null) inferredContentType = "application/octet-stream";

            header.append(
                    boundaryStart + dispositionPrefix + entry.getKey() + filenameSeparator + part.getFileName() + quoteMark +
                            "\r\n" + contentTypePrefix + inferredContentType +
                            "\r\n\r\n");
            // available() reports only what can be read without blocking, so the total is exact
            // only for streams that report their full remaining size. A stream whose available()
            // throws contributes -1.
            length += part.getAvailableBytes();
        }

        // This uses the default charset while writeTo encodes in UTF-8. The two counts agree when
        // both charsets encode the text identically, as they do for ASCII names and values.
        byte[] headerBytes = header.toString().getBytes();

        length += headerBytes.length;

        byte[] boundary = boundaryEnd.getBytes();
        length += boundary.length;

        return length;
    }

    // Writes the whole multipart body and closes the stream
    public void writeTo(OutputStream os) throws IOException{
        System.out.println("Start of writeOutputStream");

        // The finally block closes the output stream even when a write or a file read fails, so
        // the caller cannot reuse the stream afterwards.
        try {

            //Writing header values
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                os.write((entry.getKey() + ":" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                os.flush();
            }

            //Writing name/value fields
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                os.write(
                        (boundaryStart + dispositionPrefix +  entry.getKey() + quoteMark + "\r\n\r\n" +
                                entry.getValue() + "\r\n").getBytes("UTF-8"));

                os.flush();
            }

            //Writing files
            for (Map.Entry<String, FilePart> entry : files.entrySet()) {
                FilePart part = entry.getValue();
                String inferredContentType = URLConnection.guessContentTypeFromName(part.getFileName());
                if (inferredContentType == null) inferredContentType = "application/octet-stream";

                os.write((boundaryStart + dispositionPrefix + entry.getKey() + filenameSeparator + part.getFileName() + quoteMark +
                                "\r\n" + contentTypePrefix + inferredContentType +
                                "\r\n\r\n").getBytes("UTF-8"));

                os.flush();

                //writing the byte content of the file to the stream
                InputStream fileStream = part.getStream();

                //1mb buffer
                byte[] buffer = new byte[1024*1024];
                int writtenBytes = 0;

                int success = 0;
                // Chunks are copied as they are read. For example, a 2.5 MiB file whose reads fill
                // the buffer goes out in three writes, and writtenBytes reaches 1048576, then
                // 2097152, then 2621440.
                while ((success = fileStream.read(buffer)) != -1) {
                    os.write(buffer, 0, success);
                    writtenBytes += success;

                    System.out.println("write[1]: " + writtenBytes + " B");
                }
                os.flush();
            }

            // The closing boundary is written once, after all parts.
            os.write((boundaryEnd).getBytes("UTF-8"));
            os.flush();
        }finally{
            if (os != null) {
                os.close();
                System.out.println("End of writeOutputStream");
            }
        }
        return;
    }

    public class FilePart{
        private final String fileName;
        private final InputStream stream;
        private final InputStream sourceStream;

        public FilePart(String fileName, InputStream stream){
            this.fileName = fileName;
            this.stream = stream;
            this.sourceStream = stream;
        }

        public String getFileName(){
            return fileName;
        }

        public InputStream getStream(){
            return stream;
        }

        /**
         * Returns stream.available(), or -1 when that call throws an IOException.
         */
        public int getAvailableBytes(){
            int available = -1;
            try{
                available = stream.available();
            }
            catch (IOException ioe){
            }

            return available;
        }
    }
}
