/*
 * Detects a file's type by comparing its leading bytes with fixed signature tables and records the
 * matching extension and MIME type. isValidFile makes the stream markable. detectSignatures then
 * marks it and runs matchSignatures once per table, and each run resets to the mark so that every
 * table is checked from the start. The first match in a fixed priority order sets the detection
 * fields on the one shared instance from getInstance, so getDetectedExtension reports the most
 * recent detection.
 */
package app.printer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileTypeValidator {
    private static final String tag = "FileValidator";
    private static FileTypeValidator instance;
    /**
     * Holds "" until a detection succeeds; a stream that matches no table leaves the value from
     * the previous call in place.
     */
    private String detectedExtension = "";
    private String detectedMimeType = "";
    private final String[] supportedExtensions = new String[]{
            "jpg", "jpeg", "txt",
            "png", "pdf", "tif",
            "tiff", "bmp", "html",
            "htm", "gif"
    };
    private String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "pdf", "bmp", "gif"};
    /**
     * Set by detectSignatures, true only when the match came from the JPEG, GIF, PNG, BMP or PDF
     * tables; TIFF and text matches set it false.
     */
    private Boolean matched;
    private ArrayList<SignatureRule> jpegSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> gifSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> tiffBigEndianSignatures = new ArrayList<SignatureRule>();

    private ArrayList<SignatureRule> tiffSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> pngSignatures = new ArrayList<SignatureRule>();

    private ArrayList<SignatureRule> bmpSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> textSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> pdfSignatures = new ArrayList<SignatureRule>();
    private ArrayList<SignatureRule> utf16LittleEndianSignatures = new ArrayList<SignatureRule>();

    private ArrayList<SignatureRule> utf16BigEndianSignatures = new ArrayList<SignatureRule>();

    private FileTypeValidator() {

        initSignatures();
    }

    private Boolean detectSignatures(InputStream inputStream) {
        // The 1024-byte read limit covers every table, the longest run being the text check's 513
        // bytes, so the reset before each table stays valid.
        inputStream.mark(1024);
        Boolean isJpeg = matchSignatures(inputStream, jpegSignatures);
        Boolean isGif = matchSignatures(inputStream, gifSignatures);
        Boolean isPng = matchSignatures(inputStream, pngSignatures);
        Boolean isBmp = matchSignatures(inputStream, bmpSignatures);
        Boolean isTiff = matchSignatures(inputStream, tiffSignatures);
        Boolean isTiffBigEndian = matchSignatures(inputStream, tiffBigEndianSignatures);
        Boolean isPdf = matchSignatures(inputStream, pdfSignatures);
        Boolean isUtf16LittleEndian = matchSignatures(inputStream, utf16LittleEndianSignatures);
        Boolean isUtf16BigEndian = matchSignatures(inputStream, utf16BigEndianSignatures);
        Boolean isText = matchSignatures(inputStream, textSignatures);
        // Branch order decides the result when several tables match: an image or PDF match wins
        // over the text check, and the UTF-16 branches are reached only when the text check
        // failed.
        if (isJpeg) {
            detectedExtension = "jpg";
            detectedMimeType = "image/jpeg";
        } else if (isGif) {
            detectedExtension = "gif";
            detectedMimeType = "image/gif";
        } else if (isPng) {
            detectedExtension = "png";
            detectedMimeType = "image/png";
        } else if (isBmp) {
            detectedExtension = "bmp";
            detectedMimeType = "image/bmp";
        } else if (isTiff) {
            detectedExtension = "tif";
            detectedMimeType = "image/tiff";
        } else if (isTiffBigEndian) {
            detectedExtension = "tif";
            detectedMimeType = "image/tiff";
        } else if (isPdf) {
            detectedExtension = "pdf";
            detectedMimeType = "application/pdf";
        } else if (isText) {
            detectedExtension = "txt";
            detectedMimeType = "text/plain";
        } else if (isUtf16BigEndian) {
            detectedExtension = "txt";
            detectedMimeType = "text/plain";
        } else if (isUtf16LittleEndian) {
            detectedExtension = "txt";
            detectedMimeType = "text/plain";
        }
        Boolean validSignatureFound = false;
        // The return value counts any of the ten tables, while the matched field set below covers
        // only five of them.
        validSignatureFound = isJpeg || isGif || isPng || isBmp || isTiff ||
                isTiffBigEndian || isText || isPdf || isUtf16BigEndian || isUtf16LittleEndian;
        setMatched(isJpeg || isGif || isPng || isBmp || isPdf);
        return validSignatureFound;
    }

    /**
     * Creates the shared instance on first call; every later call returns the same object, so its
     * detection fields are shared by all callers.
     */
    public static FileTypeValidator getInstance() {

        if (instance == null) {
            instance = new FileTypeValidator();
        }
        return instance;
    }

    private void initSignatures() {
        initJpegSignatures();
        initGifSignatures();
        initPngSignatures();
        initBmpSignatures();
        initTiffSignatures();
        initTiffBigEndianSignatures();
        initPdfSignatures();
        initUtf16LittleEndianSignatures();
        initUtf16BigEndianSignatures();
        initTextSignatures();
    }

    /**
     * Returns true when every rule in the list holds, and true for an empty list. offsetSkipped
     * counts the bytes consumed past the mark, so each UseSuppliedAddress rule skips only the gap
     * up to its offset. Example with the GIF rules at offsets 0 to 3: offset 0 equals 0, nothing
     * is skipped, byte 0 is read and offsetSkipped becomes 1; offset 1 then equals 1, so byte 1 is
     * read next, and so on.
     */
    private Boolean matchSignatures(InputStream inputStream, ArrayList signatureList) {
        SignatureRule signatureRule;
        Boolean matched = true;
        byte[] bytes = new byte[1];
        long offsetSkipped = 0;
        try {
            // Rewinds to the mark set in detectSignatures; without it each table would start
            // reading where the previous one stopped.
            inputStream.reset();
        } catch (IOException ioex) {
            System.out.println("Error" + ioex.getMessage());
        }
        for (int signatureLoop = 0; signatureLoop < signatureList.size(); signatureLoop++) {
            signatureRule = new SignatureRule();
            signatureRule = (SignatureRule) signatureList.get(signatureLoop);
            switch (signatureRule.action) {
                case UseSuppliedAddress:
                    System.out.print("UseSuppliedAddress");
                    try {
                        long offsetToSkip = (signatureRule.offset == offsetSkipped) ? 0 :
                                signatureRule.offset - offsetSkipped;
                        long offsetSkippedCount = inputStream.skip(offsetToSkip);
                        offsetSkipped += offsetSkippedCount;
                        inputStream.read(bytes, 0, 1);
                        offsetSkipped++;
                        // A mismatch ends the loop by moving the index past the last rule; an
                        // IOException instead leaves the local matched unchanged.
                        if (bytes[0] != signatureRule.value) {
                            matched = false;
                            signatureLoop = signatureList.size();
                        }
                    } catch (IOException ioex) {
                        System.out.println("Validation Fail:" + ioex.getMessage());
                    }
                    break;
                // This action reads nothing and never changes the result.
                case TraverseToAddress:
                    System.out.print("TraverseToAddress");
                    break;
                case CheckForNullFirst512Bytes:
                    // Reads 513 bytes, since the loop runs from 0 through 512, and fails on the
                    // first one equal to the rule's value. At end of stream read() returns -1,
                    // which casts to a nonzero byte, so a short file with no zero byte passes.
                    for (int loop = 0; loop <= 512; loop++) {
                        try {
                            bytes[0] = (byte) inputStream.read();
                        } catch (IOException e) {
                            System.out.print("EndOfFileRead");
                        }
                        if (signatureRule.value == bytes[0]) {
                            matched = false;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return matched;
    }

    private void initBmpSignatures() {
        bmpSignatures.add(new SignatureRule("SOIBmp1stByte", (long) 0, (byte) 0x42, ValidationAction.UseSuppliedAddress));
        bmpSignatures.add(new SignatureRule("SOIBmp2ndByte", (long) 1, (byte) 0x4d, ValidationAction.UseSuppliedAddress));
    }

    private void initGifSignatures() {
        gifSignatures.add(new SignatureRule("SOIGif1stByte", (long) 0, (byte) 0x47, ValidationAction.UseSuppliedAddress));
        gifSignatures.add(new SignatureRule("SOIGif2ndByte", (long) 1, (byte) 0x49, ValidationAction.UseSuppliedAddress));
        gifSignatures.add(new SignatureRule("SOIGif3rdByte", (long) 2, (byte) 0x46, ValidationAction.UseSuppliedAddress));
        gifSignatures.add(new SignatureRule("SOIGif4thByte", (long) 3, (byte) 0x38, ValidationAction.UseSuppliedAddress));
    }

    private void initJpegSignatures() {
        // Int literals such as 0xffffffff are cast to byte, keeping the low eight bits, because
        // the bytes read from the stream are signed and are compared as byte.
        jpegSignatures.add(new SignatureRule("SOIJpeg1stByte", (long) 0, (byte) 0xffffffff, ValidationAction.UseSuppliedAddress));
        jpegSignatures.add(new SignatureRule("SOIJpeg2ndByte", (long) 1, (byte) 0xffffffd8, ValidationAction.UseSuppliedAddress));
    }

    private void initPdfSignatures() {
        pdfSignatures.add(new SignatureRule("SOFPdf1stByte", (long) 0, (byte) 0x25, ValidationAction.UseSuppliedAddress));
        pdfSignatures.add(new SignatureRule("SOFPdf2ndByte", (long) 1, (byte) 0x50, ValidationAction.UseSuppliedAddress));
        pdfSignatures.add(new SignatureRule("SOFPdf3rdByte", (long) 2, (byte) 0x44, ValidationAction.UseSuppliedAddress));
        pdfSignatures.add(new SignatureRule("SOFPdf4thByte", (long) 3, (byte) 0x46, ValidationAction.UseSuppliedAddress));
    }

    private void initPngSignatures() {
        pngSignatures.add(new SignatureRule("SOIPng1stByte", (long) 0, (byte) 0xffffff89, ValidationAction.UseSuppliedAddress));
        pngSignatures.add(new SignatureRule("SOIPng2ndByte", (long) 1, (byte) 0x50, ValidationAction.UseSuppliedAddress));
        pngSignatures.add(new SignatureRule("SOIPng3rdByte", (long) 2, (byte) 0x4E, ValidationAction.UseSuppliedAddress));
        pngSignatures.add(new SignatureRule("SOIPng4thByte", (long) 3, (byte) 0x47, ValidationAction.UseSuppliedAddress));
    }

    private void initUtf16BigEndianSignatures() {
        utf16BigEndianSignatures.add(new SignatureRule("SOIUTF16LittleEndian", (long) 0, (byte) 0xfffffffe, ValidationAction.UseSuppliedAddress));
        utf16BigEndianSignatures.add(new SignatureRule("SOIUTF16LittleEndian", (long) 1, (byte) 0xffffffff, ValidationAction.UseSuppliedAddress));
    }

    private void initUtf16LittleEndianSignatures() {
        utf16LittleEndianSignatures.add(new SignatureRule("SOIUTF16LittleEndian", (long) 0, (byte) 0xffffffff, ValidationAction.UseSuppliedAddress));
        utf16LittleEndianSignatures.add(new SignatureRule("SOIUTF16LittleEndian", (long) 1, (byte) 0xfffffffe, ValidationAction.UseSuppliedAddress));
    }

    private void initTiffSignatures() {
        tiffSignatures.add(new SignatureRule("SOITif1stByte", (long) 0, (byte) 0x49, ValidationAction.UseSuppliedAddress));
        tiffSignatures.add(new SignatureRule("SOITif2ndByte", (long) 1, (byte) 0x49, ValidationAction.UseSuppliedAddress));
        tiffSignatures.add(new SignatureRule("SOITif3rdByte", (long) 2, (byte) 0x2a, ValidationAction.UseSuppliedAddress));
    }

    private void initTiffBigEndianSignatures() {
        tiffBigEndianSignatures.add(new SignatureRule("SOITIF1stByte", (long) 0, (byte) 0x4d, ValidationAction.UseSuppliedAddress));
        tiffBigEndianSignatures.add(new SignatureRule("SOITIF2ndByte", (long) 1, (byte) 0x4d, ValidationAction.UseSuppliedAddress));
        tiffBigEndianSignatures.add(new SignatureRule("SOITIF3rdByte", (long) 2, (byte) 0, ValidationAction.UseSuppliedAddress));
    }

    /**
     * Wraps any stream that is not already buffered so that mark and reset work, then resets after
     * detection. Only a caller that passed a BufferedInputStream gets its own stream back at the
     * marked start; otherwise the reset applies to the wrapper created here.
     */
    public Boolean isValidFile(InputStream inputStream) throws IOException {
        if (!(inputStream instanceof BufferedInputStream)) {
            inputStream = new BufferedInputStream(inputStream);
        }
        Boolean isMatched = detectSignatures(inputStream);
        try {
            inputStream.reset();
        } catch (IOException e) {
            System.out.print("fail to reset");
        }
        return isMatched;
    }

    private void setMatched(Boolean matched) {
        this.matched = matched;
    }

    private void initTextSignatures() {

        // This action ignores the offset; the rule passes when no zero byte appears among the
        // bytes it reads.
        textSignatures.add(new SignatureRule("IfNoNullFoundItIsAText", (long) 0, (byte) 0x00, ValidationAction.CheckForNullFirst512Bytes));
    }

    public String getDetectedExtension() {
        return this.detectedExtension;
    }

    /**
     * One byte test: value is compared with the byte at offset, counted from the mark, and action
     * selects how matchSignatures applies the rule.
     */
    private class SignatureRule {
        public String name;
        public long offset;
        public byte value;
        public ValidationAction action;

        public SignatureRule() {
        }

        public SignatureRule(String name, long offset, byte value, ValidationAction action) {
            this.name = name;
            this.offset = offset;
            this.value = value;
            this.action = action;
        }
    }

    /**
     * Only UseSuppliedAddress and CheckForNullFirst512Bytes affect a match; TraverseToAddress is
     * accepted and skipped.
     */
    public enum ValidationAction {
        UseSuppliedAddress,
        TraverseToAddress,
        CheckForNullFirst512Bytes
    }
}
