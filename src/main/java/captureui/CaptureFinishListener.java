/*
 * Callback for the end of a capture: a result code plus the parms of each image taken.
 */
package captureui;

import com.dranotia.imaging.mobile.activities.ImageParms;

import java.util.ArrayList;

/**
 * Receives the parms of the captured images when a capture ends.
 */
public interface CaptureFinishListener {
    void onCaptureFinished(int resultCode, ArrayList<ImageParms> parms);
}
