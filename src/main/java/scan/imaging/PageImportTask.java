/*
 * Imports picked content URIs as scanned pages in the background while capping the total page
 * count. Each URI is copied into the cache directory, captured through
 * ImagingPipeline.captureTiledImage with an empty option list, and turned into a ScannedImage
 * holding the file, the set index, the capture result, the decoded thumbnail and the source URI as
 * its preview. Pages whose copy, capture or thumbnail URI comes back null are skipped.
 * onPostExecute hands the list and the truncated flag to the listener.
 */
package scan.imaging;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.imaging3.BitmapUtils;
import app.printer.FileUtils;
import com.dranotia.imaging.mobile.api.ImageResult;
import util.FileNames;
import util.NetworkStatus;
import elnezo.ScannedImage;

public class PageImportTask extends AsyncTask<Void, Void, Void> {

    public interface PageImportListener {
        void onPagesImported(List<ScannedImage> pages, boolean truncated);
    }

    private PageImportListener pipeline;
    private List<Uri> uris;
    private List<ScannedImage> results;
    private boolean truncated;
    private int startIndex;
    private int existingCount;
    private int maxPages;

    public PageImportTask(final PageImportListener listener,
                          final List<Uri> uris,
                          final int set,
                          final int pages,
                          final int max) {
        pipeline = listener;
        this.uris = uris;
        startIndex = set;
        existingCount = pages;
        maxPages = max;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null URI list, results stays null and truncated false, and the listener receives
        // exactly that.
        if (uris != null) {
            // add in existing count to get total imported
            int maxLimit = uris.size() + existingCount;
            truncated = false;

            // restrict the number of total documents to the maximum
            if (maxLimit > maxPages) {
                truncated = true;
                // With 5 new URIs, 8 existing pages and a maximum of 10, the total is 13, so limit
                // is 5 - 3 = 2 and only the first two URIs are imported.
                int limit = uris.size() - (maxLimit - maxPages);
                uris = uris.subList(0, limit);
            }
            List<Object> options = new ArrayList<>();
            // This local pipeline hides the listener field of the same name for the rest of the
            // loop.
            ImagingPipeline pipeline = new ImagingPipeline();
            results = new ArrayList<>();
            for (Uri uri : uris) {
                String fileName = FileNames.createBaseName();
                File file = FileUtils.copyUriToFileAsync(uri, NetworkStatus.getCacheDir(), fileName);
                if (file != null) {
                    // The empty option list means only the default capture settings are applied.
                    ImageResult options2 = pipeline.captureTiledImage(file, options);
                    if (options2 != null) {
                        // The thumbnail info is cast to ImageResult.ThumbnailInfo to read its URI.
                        Uri resultUri = ((ImageResult.ThumbnailInfo) options2.getThumbnailInfo()).uri;
                        if (resultUri != null) {
                            ScannedImage result = new ScannedImage(file, startIndex, options2, resultUri);
                            result.setBitmap(BitmapUtils.decodeUri(resultUri));
                            result.setPreviewUri(uri);
                            results.add(result);
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void none) {
        pipeline.onPagesImported(results, truncated);
    }
}
