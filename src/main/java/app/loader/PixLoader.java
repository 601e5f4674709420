/*
 * Background loader that finds four crop corners for a Pix and stores them as CornerPoints
 * relative to the image size. Rectangular crops come from Crop.getCropBox; perspective crops come
 * from Crop.getCorners, either filling a CropInfo for the four mode algorithms listed below or
 * returning pixel points for the rest. A path that yields nothing falls back to the whole image,
 * and the corners then pass through AutoCropQuad.
 */
package app.loader;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.dranotia.imaging.mrc.Crop;
import com.dranotia.imaging.mrc.CropInfo;
import com.dranotia.imaging.mrc.CropMethodParams;
import com.dranotia.imaging.mrc.CropMethodParams.CropAlgorithm;
import com.dranotia.imaging.mobile.activities.AutoCropQuad;
import com.dranotia.imaging.mobile.activities.CornerPoint;
import com.dranotia.imaging.mobile.activities.CropMethod;

import androidx.loader.content.AsyncTaskLoader;

import java.util.Arrays;

public class PixLoader extends AsyncTaskLoader<Boolean> {
    private CropInfo cropInfo;
    private Pix image;
    private CropMethod cropType;
    private String handle;
    private CropMethodParams methodParams;
    private CornerPoint[] cropCorners = null;
    private Boolean result = Boolean.FALSE;
    private float imageWidth;
    private float imageHeight;
    private boolean cropped;

    public PixLoader(Context context, Pix image, CropMethod cropType, String handle, CropMethodParams methodParams) {
        super(context);
        // The Pix is recycled at the end of any load that had an image, so the caller must not use
        // it afterwards.
        this.image = image;
        this.cropType = cropType;
        this.handle = handle;
        // The loader keeps its own CropMethodParams instance, filled via setFromParams, and reads
        // cropAlgorithm from it.
        this.methodParams = new CropMethodParams();
        this.methodParams.setFromParams(methodParams);
        cropInfo = new CropInfo();
        cropped = false;
    }

    public CropInfo getCropInfo() {
        // Returns null unless the CropInfo-based branch reported success, including before any
        // load has run.
        return cropped ? cropInfo : null;
    }

    @Override
    public Boolean loadInBackground() {

        int[] points = {40, 85, 4, 20};
        Pix scaledImage = image;
        // With no image the load still reports true, but cropCorners stays null and getCropInfo
        // returns null.
        if (scaledImage == null) {
            return result = true;
        }

        imageWidth = (float) image.getWidth();
        imageHeight = (float) image.getHeight();

        Box box = null;
        Point[] cropPoints = null;
        if (cropType == CropMethod.RECTANGULAR) {
            box = Crop.getCropBox(scaledImage, points);
        } else if (cropType == CropMethod.PERSPECTIVE) {
            CropAlgorithm originalCropType = methodParams.cropAlgorithm;
            if (CropAlgorithm.CROP_USING_PASSPORTMODE == originalCropType
                    || CropAlgorithm.CROP_USING_CREDITCARDMODE == originalCropType
                    || CropAlgorithm.CROP_USING_DOCUMENTMODE == originalCropType
                    || CropAlgorithm.CROP_USING_CHECKMODE == originalCropType) {
                cropped = Crop.getCorners(scaledImage, methodParams, cropInfo);
                Log.d("CropLoader", "cropInfo=" + cropInfo.toString());
                Log.d("CropLoader", "cropInfo corners x=[" + Arrays.toString(cropInfo.quadX) +
                        "] y=[" + Arrays.toString(cropInfo.quadY) + "]");
            } else {
                cropPoints = Crop.getCorners(scaledImage, originalCropType);
            }
        }

        // Reached with a rectangular box, when the CropInfo branch returned false, when getCorners
        // gave no points, or for any other crop type; without a box the whole image is used.
        if (!cropped && null == cropPoints) {
            if (null == box) {
                Log.i("CropLoader", "Defaulting to cropping the entire image");
                box = new Box(0,0,image.getWidth(),image.getHeight());
            }

            cropPoints = new Point[4];
            // Order is top-left, bottom-left, bottom-right, top-right with y growing downward: a
            // box at (10,20) sized 100x50 gives (10,20), (10,70), (110,70), (110,20).
            cropPoints[0] = new Point(box.getX(), box.getY());
            cropPoints[1] = new Point(box.getX(), box.getY() + box.getHeight());
            cropPoints[2] = new Point(box.getX() + box.getWidth(), box.getY() + box.getHeight());
            cropPoints[3] = new Point(box.getX() + box.getWidth(), box.getY());
        }

        // Corners are stored relative to the image size
        cropCorners = new CornerPoint[4];
        if (cropped) {
            for (int i = 0; i < cropCorners.length; i++) {
                // CropInfo corners are taken as stored, without dividing by the image size.
                cropCorners[i] = new CornerPoint(cropInfo.quadX[i], cropInfo.quadY[i]);
            }
        } else {
            // Pixel points are divided by the image size: on a 200x100 image, (10,70) becomes
            // (0.05, 0.7).
            cropCorners[0] = new CornerPoint((float) cropPoints[0].x / imageWidth, (float) cropPoints[0].y / imageHeight);
            cropCorners[1] = new CornerPoint((float) cropPoints[1].x / imageWidth, (float) cropPoints[1].y / imageHeight);
            cropCorners[2] = new CornerPoint((float) cropPoints[2].x / imageWidth, (float) cropPoints[2].y / imageHeight);
            cropCorners[3] = new CornerPoint((float) cropPoints[3].x / imageWidth, (float) cropPoints[3].y / imageHeight);
        }

        // The corners round-trip through a serialized quad string; after refresh they are read
        // back in the same top-left, bottom-left, bottom-right, top-right order, replacing the
        // values computed above.
        String resultString = CornerPoint.serialize(cropCorners);
        AutoCropQuad autoCrop = new AutoCropQuad();
        autoCrop.setQuadString(resultString);
        autoCrop.refresh();
        cropCorners[0] = autoCrop.getTopLeft();
        cropCorners[1] = autoCrop.getBottomLeft();
        cropCorners[2] = autoCrop.getBottomRight();
        cropCorners[3] = autoCrop.getTopRight();

        image.recycle();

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

    public CropMethodParams.CropAlgorithm getCropAlgorithm() {
        return methodParams.cropAlgorithm;
    }


    public CropMethod getCropType() {
        return cropType;
    }

    public String getHandle() {
        return handle;
    }

    public CornerPoint[] getCropCorners() {
        return cropCorners;
    }
}
