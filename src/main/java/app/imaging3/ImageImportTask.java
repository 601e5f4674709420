/*
 * Runs on a background thread in one of two modes, chosen before execute. Import copies each URI
 * into the cache dir, runs it through ImagingPipeline.captureImage with the print settings, and
 * wraps the result and its decoded thumbnail in a ScannedImage. Edit re-runs editImage over a list
 * supplied through setImages. onPostExecute then hands the list, the file name prefix and the
 * truncated flag to the listener on the UI thread. Edit mode needs setEditMode(true) and setImages
 * before execute; without setImages the listener receives null.
 */
package app.imaging3;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.printer.FileUtils;
import app.settings.PrintSettings;
import util.FileNames;
import util.Logger;
import util.NetworkStatus;
import com.dranotia.imaging.mobile.api.ImageResult;
import scan.imaging.ImagingPipeline;
import elnezo.ScannedImage;

public class ImageImportTask extends AsyncTask<Void, Void, Void>
{
    private List<Uri> uris;

    private int rotation;

    private PrintSettings printOptions;

    private final ImportListener listener;

    private List<ScannedImage> images;

    private boolean editMode;

    private boolean truncated = false;

    private String fileNamePrefix;

    private boolean limitToFifty = true;

    public interface ImportListener
    {
        void onImported(List<ScannedImage> images, String prefix, boolean truncated);
    }

    public ImageImportTask(ImportListener listener, List<Uri> uris, int rotation, PrintSettings printOptions, String prefix)
    {

        this.listener = listener;
        this.uris = uris;
        this.rotation = rotation;
        this.printOptions = printOptions;
        this.editMode = false;
        // Null becomes empty, so the import loop treats both alike and generates a name.
        if(prefix == null)
        {
            prefix = "";
        }
        this.fileNamePrefix = prefix;
    }

    private void importFiles(ImagingPipeline imagingPipeline)
    {
        truncated = false;

        images = new ArrayList();
        int numImages = uris.size();
        if(limitToFifty && numImages > 50)
        {
            truncated = true;

            int currentSize = uris.size();
            // Keeps only the first 50 URIs: with 73 inputs, 73 - (73 - 50) = 50.
            uris = uris.subList(0, currentSize - (numImages - 50));

        }

        for(Uri uri : uris)
        {
            // The prefix is generated once, on the first URI, when none was given, so every copied
            // file shares it and the listener receives the generated value. With no URIs, the
            // listener gets an empty string.
            if(this.fileNamePrefix == null || this.fileNamePrefix.isEmpty())
            {
                this.fileNamePrefix = FileNames.createBaseName();
            }

            // Null URIs, and results lacking a thumbnail or a thumbnail URI, are skipped without a
            // log entry. The list can therefore be shorter than the input while truncated stays
            // false.
            if(uri != null)
            {
                File file = FileUtils.copyUriToFileAsync(uri, NetworkStatus.getCacheDir(), this.fileNamePrefix);
                ImageResult result = imagingPipeline.captureImage(file, printOptions);
                if(result != null)
                {
                    ImageResult.ThumbnailInfo thumbnail = result.getThumbnailInfo();
                    if(thumbnail != null)
                    {
                        Uri uriToDecode = thumbnail.uri;
                        if(uriToDecode != null)
                        {
                            // The same rotation value is stored with every imported image.
                            ScannedImage scannedImage = new ScannedImage(file, rotation, result, uriToDecode);
                            scannedImage.setBitmap(BitmapUtils.decodeUri(uriToDecode));
                            images.add(scannedImage);
                        }

                    }
                }
            }
        }
    }

    private void editImages(ImagingPipeline imagingPipeline)
    {
        if(images == null)
        {
            return;
        }

        for(int i = 0, size = images.size(); i < size; i++)
        {
            ScannedImage image = images.get(i);
            ImageResult result = imagingPipeline.editImage(image.getOptions(), printOptions);
            // A failed edit keeps the image's previous options, so the list keeps its original
            // length and order.
            if(result == null)
            {
                Logger.error("Failed to edit image");
            }
            else
            {
                image.setOptions(result);
            }
        }
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public void setImages(List<ScannedImage> images)
    {
        this.images = images;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        ImagingPipeline imagingPipeline = new ImagingPipeline();
        if(this.editMode)
        {
            editImages(imagingPipeline);
        }
        else
        {
            importFiles(imagingPipeline);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        listener.onImported(images, fileNamePrefix, truncated);
    }
}
