package print.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Utility to calculate supported image conversions.
 */
public class ImageConverter {

    /**
     * Maps each target mime type to the source types that can be converted into it.
     */
    private static final HashMap<String, String[]> SUPPORTED_CONVERSIONS = buildConversionTable();

    /**
     * Tests if an image of a given mime type can be converted to another mime type.
     *
     * @param sourceMimeType the mime type of the source image
     * @param targetMimeType the mime type being converted to.
     * @return true if the specified conversion is supported; otherwise, false.
     */
    public static boolean isConversionSupported(String sourceMimeType, String targetMimeType) {
        // Returns false for any target type not in the table, null included.
        return SUPPORTED_CONVERSIONS.containsKey(targetMimeType) &&
                Arrays.asList(SUPPORTED_CONVERSIONS.get(targetMimeType)).contains(sourceMimeType);
    }

    /**
     * If the conversion is supported and needed, it will be performed. Otherwise,
     * returns null.
     *
     * @param image the image on disk
     * @param sourceMimeType the mime type of the image
     * @param targetMimeType the mine type to be created
     * @return File object of converted image if conversion was successful;
     *     otherwise null if no conversion was requested or no conversions was supported.
     * @throws IOException if the conversion attempt failed
     */
    public static File convertIfNeeded(File image, String sourceMimeType,
            String targetMimeType) throws IOException {

        if (!isConversionSupported(sourceMimeType, targetMimeType)) {
            // we don't know how to create the requested mime type
            return null;
        }

        // Only JPEG output is handled; any other supported target still returns null.
        if ("image/jpeg".equals(targetMimeType)) {
            // move to JPEG
            return convertToJpeg(image);
        }

        // Add additional conversion handlers here, if needed
        return null;
    }

    /**
     * Writes the output next to the input with ".converted" added to the name, quality 100,
     * replacing any existing file.
     */
    private static File convertToJpeg(File input) throws IOException {

        Bitmap bitmap = decodeBitmap(input);
        if (bitmap == null) {
            throw new IOException("Unable to decode image: " + input.getAbsolutePath());
        }

        File output = new File(input.getAbsolutePath() + ".converted");
        OutputStream stream = new FileOutputStream(output);
        // Decoding succeeded above, so the bitmap is not null here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        // The bitmap memory is freed once compressed; the stream is not closed if compress throws.
        bitmap.recycle();
        stream.close();

        return output;
    }

    private static Bitmap decodeBitmap(File file) {
        String path = file.getAbsolutePath();

        // Returns null when the file cannot be decoded.
        Bitmap image = BitmapFactory.decodeFile(path);

        if (image == null) {
            AppLog.logDebug("createBitmapFromImageFile: The image created is null");
        } else {
            AppLog.logDebug("createBitmapFromImageFile: The image created is NOT null");
        }

        return image;
    }

    private static final HashMap<String, String[]> buildConversionTable() {
        final HashMap<String, String[]> map = new HashMap<>();
        // JPEG can be produced from BMP or PNG sources.
        map.put("image/jpeg", new String[] {"image/bmp", "image/png"});

        // Add additional conversion settings here, if needed

        return map;
    }

}
