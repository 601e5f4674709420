/*
 * Sorts a list of URIs into image, PDF and other lists by MIME type on a background thread, then
 * reports from onPostExecute through the listener. It calls onFailed with the file path if the
 * failed flag is set, otherwise onClassified with the three lists and the cancelled flag.
 */
package app.imaging3;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.printer.UriUtils;

public class UriClassifierTask extends AsyncTask<Void, Void, Void>
{

    private final Context context;

    private final List<Uri> uris;

    private List<Uri> imageUris;

    private List<Uri> pdfUris;

    private List<Uri> otherUris;

    private String filePath;

    private final ClassifyListener listener;

    private boolean failed;

    private boolean cancelled;

    public interface ClassifyListener
    {
        void onClassified(List<Uri> imageUris, List<Uri> PdfUris, List<Uri> otherUris, boolean cancelled);

        void onFailed(String filePath);
    }

    public UriClassifierTask(Context context, List<Uri> uris, ClassifyListener listener)
    {
        this.context = context;
        this.uris = uris;
        this.listener = listener;

        failed = false;
        cancelled = false;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // The lists are created fresh on each run and keep the input order within each category.
        imageUris = new ArrayList<>();
        otherUris = new ArrayList<>();
        pdfUris = new ArrayList<>();

        for(int i = 0,  size = uris.size(); i < size; i++)
        {
            Uri uri = uris.get(i);
            String mimeType = UriUtils.getMimeType(context, uri);
            // A URI whose MIME type comes back null goes to the other list rather than being
            // dropped.
            if(mimeType == null)
            {
                otherUris.add(uri);
            }
            else if(mimeType.equals("image/jpeg") ||
                    mimeType.equals("image/png") ||
                    mimeType.equals("image/tiff") ||
                    mimeType.equals("image/x-ms-bmp") ||
                    mimeType.equals("image/bmp") ||
                    mimeType.equals("image/gif"))
            {
                // Only the six exact strings above count as images; matching is case-sensitive, so
                // "image/JPEG" or image/webp goes to the other list.
                imageUris.add(uri);
            }
            else if(mimeType.equals("application/pdf"))
            {
                pdfUris.add(uri);
            }
            else
            {
                otherUris.add(uri);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // With no listener, the results are dropped.
        if(listener != null)
        {
            if(failed)
            {
                listener.onFailed(filePath);
            }
            else
            {
                listener.onClassified(imageUris, pdfUris, otherUris, cancelled);
            }
        }
    }
}
