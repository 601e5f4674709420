/*
 * Copies the content behind one URI into another on an AsyncTask worker thread, using the content
 * resolver for both ends, and reports the outcome to one CopyListener. execute takes the output
 * URI first and the input URI second. copyFile moves the data in 64 KiB chunks and publishes
 * whole-percent progress for inputs of at least 1 MiB. The result reaches the listener through
 * onPostExecute, or through onCancelled after a cancel.
 */
package app.imaging3;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileCopyTask extends AsyncTask<Uri, Integer, Integer>
{
    private Context context;
    /**
     * Exception from the last failed copy, passed to the listener with the result; it stays null
     * after a success, a cancel or an OutOfMemoryError.
     */
    private Exception error = null;
    private Uri outputUri = null;
    private Uri inputUri = null;
    private boolean reportProgress = false;
	private CopyListener listener = null;

    public interface CopyListener {
    	void onProgress(Integer ret);
    	void onComplete(Integer ret, Uri uri, Exception ex);
    }
    
    public FileCopyTask(Context ctx) {
        context = ctx;
    }

    private boolean copyFile() {

        //Copy the files
        InputStream inStream = null;
        OutputStream outStream = null;

        error = null;

        try {
            inStream = context.getContentResolver().openInputStream(inputUri);
            outStream = context.getContentResolver().openOutputStream(outputUri);

            byte[] buf = new byte[65536];
            int numRead = 0;

            long sum = 0;
            long fileLen = 0;
            int progress = 0;
            try {
                // A length is only found when the input URI names a local file; for other URIs the
                // conversion throws, the error is logged and progress stays off.
                File f = new File(URI.create(inputUri.toString()));
                fileLen = f.length();
                if (1024*1024 <= fileLen) {
                    reportProgress = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            while (!isCancelled() && (numRead = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, numRead);
                if (reportProgress) {
                    sum += numRead;
                    // Example: a 2 MiB input after one 64 KiB chunk gives 100 * 65536 / 2097152 =
                    // 3, and publishProgress runs only when this whole percent changes.
                    int p = (int)(100 * sum / fileLen);
                    if (progress != p) {
                        progress = p;
                        publishProgress(p);
                    }
                }

            }

            return !isCancelled();

        } catch (Exception ex) {
            error = ex;
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } finally {

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                }
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                }
            }
        }

        return false;

    }


    private synchronized void notifyResult(Integer ret) {
        if (listener != null) {
            listener.onComplete(ret, outputUri, error);
        }
    }

    @Override
    protected Integer doInBackground(Uri... uris) {
        outputUri = uris[0];
        inputUri = uris[1];

        // Starts as 1 for a failed copy. resetError always returns false, so it does not change
        // this value. A completed copy gives -1, and a cancel seen before or after the copy
        // overrides either with 0.
        Integer ret = 1;
        if (resetError()) {
            ret = -1;
        }

        if (isCancelled()) {
            ret = 0;//user cancel
        }

        if (copyFile()) {
            ret = -1;
        }

        if (isCancelled()) {
            ret = 0;//user cancel
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Integer res) {

        try {
            super.onPostExecute(res);
            notifyResult(res);
        } catch (Exception ex) {
            // If super or the listener throws, the listener is called again with 1.
            notifyResult(1);
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null && reportProgress) {
            listener.onProgress(values[0]);
        }
    }

    public synchronized void setListener(CopyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets 0
        // here.
        notifyResult(0);
    }

    private boolean resetError() {
        error = null;
        return false;
    }

}
