/*
 * Loads images into bitmaps from content URIs and rotates JPEG files on disk in place. Both
 * methods log and swallow every exception, so callers never receive one and see failure only
 * through a null result or a log entry.
 */
package app.imaging3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import util.Logger;
import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils
{

    public static Bitmap decodeUri(Uri uri)
    {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try
        {
            // The stream is closed in the finally block.
            inputStream = AppContext.getInstance().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options  = new BitmapFactory.Options();
            // A sample size of 4 keeps one pixel in four along each axis, so a 4000x3000 photo
            // decodes to 1000x750, a sixteenth of the memory.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        }catch(Exception e)
        {
            Logger.error("Could not create bitmap from uri. Returning null");
        }
        finally
        {
            if(inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch(Exception e)
                {
                    Logger.error("Could not close input stream");
                }
            }
        }
        return bitmap;
    }

    public static void rotateJpeg(File file, int degrees)
    {
        FileOutputStream fileOutputStream = null;
        try
        {
            // Decoding and rotating happen before the file is reopened for writing. If decodeFile
            // returns null, the getWidth call throws and the file is left as it was.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);

            Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // The rotated image overwrites the source as JPEG at quality 90; a 90 degree turn
            // swaps the sides, e.g. 1000x750 becomes 750x1000.
            fileOutputStream = new FileOutputStream(file);
            rotBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);

        }
        catch(Exception e)
        {
            Logger.error("Failed to rotate jpeg");
        }
        finally
        {
            if(fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                catch(Exception e)
                {
                    Logger.error("Could not close output stream");
                }
            }
        }
    }
}
