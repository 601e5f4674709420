package scan.imaging;

import android.os.AsyncTask;

import com.dranotia.imaging.mobile.api.ImageResult;

/**
 * Non-blocking task to edit an image
 */
public class EditTask extends AsyncTask<Void, Void, ImageResult> {

    /**
     * Receives the edited image, or null when the edit failed.
     */
    public interface EditListener {
        void onEdited(ImageResult result);
    };

    private EditListener pipeline;
    private ImageResult image;
    private ImageOption.AdjustOption settings;

    /**
     * Create a new edit task
     * @param listener edit callback
     * @param image the image to edit
     * @param settings the edit settings to apply
     */
    public EditTask(final EditListener listener, final ImageResult image, final ImageOption.AdjustOption settings) {
        pipeline = listener;
        this.image = image;
        this.settings = settings;
    }

    @Override
    protected ImageResult doInBackground(Void... none) {
        // A new pipeline per task, so concurrent tasks do not share result fields; editImageWith
        // blocks, which is why it runs in the background.
        ImagingPipeline proxyPipeline = new ImagingPipeline();
        return proxyPipeline.editImageWith(image, settings);
    }

    @Override
    protected void onPostExecute(final ImageResult result) {
        // Runs on the UI thread; result is null when the edit did not succeed.
        pipeline.onEdited(result);
    }
}
