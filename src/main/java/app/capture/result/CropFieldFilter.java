/*
 * Classifies capture property names as feature settings or per-crop fields by membership in two
 * fixed key sets, plus a naming rule for selection keys.
 */
package app.capture.result;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CropFieldFilter {
    final static private String[] featureKeys = {"initialState_batchCapture", "enableCrop", "enableWhitebalance", "enableSelection", "tuning",
            "showControlCropMode", "cropActivityLayoutId", "enableAutocrop", "enableGlareCalc", "enableSharpnessCalc",
            "sharpnessMode", "finalizeCleanFactor", "finalizeEnableClean", "finalizeCleanRemoveResidualBorders",
            "enableCheckMicr", "enableCheckRouting", "enablePassportAllDataExtraction", "enablePassportPrimaryDataExtraction",
            "enablePassportQuality"};
    /**
     * Sets built once from the arrays give constant-time lookups in isFeatureKey and isCropField.
     */
    final static private Set<String> featureKeySet = new HashSet<>(Arrays.asList(featureKeys));

    final static private String[] cropKeys = {
            "origHeight", "origWidth", "thumbUri", "thumbWidth", "thumbHeight",
            "scaledWidth", "scaledHeight", "thumbScale", "thumbVScale", "cropHeight",
            "cropWidth", "glareMetric", "sharpnessMetric", "sharpnessROIMetric",
            "estOutputWidth", "estOutputHeight", "handle", "scaledFileURL", "picRotation", "origFileURL",
            "shutterVelocity", "captureVelocity", "cropQuad", "cropRect", "autoCropQuad", "autoCropRect", "previewCaptureQuad",
            "aspectRatio", "quadQuality", "checkDataObj", "passportDataObj"
    };
    final static private Set<String> cropKeySet = new HashSet<>(Arrays.asList(cropKeys));

    public static boolean isCropField(String propertyName) {
        // Selection keys count as crop fields only with one of four suffixes: selection_1_crop is
        // one, selection_1_label is not unless listed in cropKeys.
        if (isSelectionKey(propertyName) && (propertyName.endsWith("_crop") || propertyName.endsWith("_height") || propertyName.endsWith("_width") || propertyName.endsWith("_uri"))) {
            return true;
        }
        // Any other name is a crop field only when listed exactly in cropKeys; matching is
        // case-sensitive.
        return cropKeySet.contains(propertyName);
    }

    public static boolean isSelectionKey(String propertyName) {
        return propertyName.startsWith("selection_");
    }

    public static boolean isFeatureKey(String key) {
        return featureKeySet.contains(key);
    }
}
