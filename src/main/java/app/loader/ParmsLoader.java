/*
 * Background loader that regenerates an image's thumbnail through MrcArgs.convertThumbnail,
 * records the thumbnail's size in the ImageParms, and, when the "variableClean" tuning option is
 * on, renders one extra variant with the opposite clean setting. Once the work has run the result
 * is true, and onStartLoading then redelivers it instead of loading again.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.dranotia.imaging.mobile.activities.ImageParms;
import com.dranotia.imaging.mobile.activities.MrcArgs;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;

public class ParmsLoader extends AsyncTaskLoader<Boolean> {
    private Boolean result = Boolean.FALSE;
    private ImageParms params = null;

    public ParmsLoader(Context context, ImageParms parms) {
        super(context);
        Log.d("ConvertThumbnailLoader", "ConvertThumbnailLoader");
        params = parms;
    }

    private boolean convertThumbnail(ImageParms params) {
        String scaledUri = params.getScaledUri().getPath();
        String srcUri = params.getThumbUri().getPath();

        MrcArgs.convertThumbnail(params, scaledUri, srcUri, MrcArgs.CleanMode.FROM_PARMS);
        // Reads back the file at the thumbnail path to store its height and width; if no Pix is
        // read the sizes stay as they were, and a read Pix is released with recycle.
        Pix image = ReadFile.readFile(new File(srcUri));
        if (image != null) {
            params.setThumbHeight(image.getHeight());
            params.setThumbWidth(image.getWidth());
            image.recycle();
        }

        // parseBoolean yields true only for "true" in any letter case; null or other text counts
        // as false.
        boolean variableClean = Boolean.parseBoolean(params.getTuningOpt("variableClean"));
        boolean enableClean = Boolean.parseBoolean(params.getTuningOpt("enableClean"));

        // enableClean off forces a clean render into "clean.jpg"; on, cleaning is disabled into
        // "cropped.jpg". The URI string goes under the matching variableClean_ option.
        if (variableClean) {
            if (!enableClean) {
                Uri uri = params.createUri("clean.jpg");
                srcUri = uri.getPath();
                MrcArgs.convertThumbnail(params, scaledUri, srcUri, MrcArgs.CleanMode.FORCE_CLEAN);

                params.setTuningOpt("variableClean_cleanUri", uri.toString());
            } else {
                Uri uri = params.createUri("cropped.jpg");
                srcUri = uri.getPath();
                MrcArgs.convertThumbnail(params, scaledUri, srcUri, MrcArgs.CleanMode.DISABLE_CLEAN);
                params.setTuningOpt("variableClean_croppedUri", uri.toString());
            }
        }
        return true;
    }

    @Override
    public Boolean loadInBackground() {
        Log.d("ConvertThumbnailLoader", "loadInBackground");
        convertThumbnail(params);
        return result = true;
    }

    @Override
    protected void onStartLoading() {
        if (result) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    public String getHandle() {
        return params.getHandle();
    }
}
