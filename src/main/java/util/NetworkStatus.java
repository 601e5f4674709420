package util;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import java.io.File;

import app.printer.FileUtils;

/**
 * Class for creating and deleting the capture and camera directories
 */
public class NetworkStatus {
    /**
     * These are resolved once, when the class loads, from AppContext, so this class must not be
     * touched before AppContext.getInstance() can return the files directory.
     */
    private static final File appFilesDir = AppContext.getInstance().getFilesDir();
    private static final File cameraDir = new File(appFilesDir, "camera");
    private static final File captureDir = new File(appFilesDir, "capture");
    private static final File docDir = new File(captureDir, "doc");
    private static final File cacheDir = new File(captureDir, "cache");
    private static final File shareDir = new File(captureDir, "share");

    /**
    * Create the directories used for capture and camera images
    *
    * @return true if created ok
    */
    public static boolean createDirectories() {
        Logger.logEntry();

        // Create the directories that will be used in the capture process
        boolean result =
                ((captureDir.mkdir() || captureDir.isDirectory()) &
                        (docDir.mkdir() || docDir.isDirectory()) &
                        (cacheDir.mkdir() || cacheDir.isDirectory()) &
                        (shareDir.mkdir() || shareDir.isDirectory()) &
                        (cameraDir.mkdir() || cameraDir.isDirectory()));

        if(!result) {
            Logger.error("Failed to create directories for scan");
        }


        Logger.logExitResult(result);
        return result;
    }

    /**
     * Delete the directories used for capture and camera images
     *
     * @return true if deleted ok
     */
    public static boolean deleteDirectories() {
        Logger.logEntry();

        // A directory that does not exist counts as deleted. Capture and camera are each attempted
        // whatever the other's outcome, and the result is true only if both succeed.
        boolean result = true;
        if (captureDir.exists()) {
            boolean r;
            if (!(r = FileUtils.deleteRecursively(captureDir))) {
                Logger.error("Failed to delete directories for capture");
            }
            result &= r;
        }

        if (cameraDir.exists()) {
            boolean r;
            if (!(r = FileUtils.deleteRecursively(cameraDir))) {
                Logger.error("Failed to delete directories for camera");
            }
            result &= r;
        }

        Logger.logExitResult(result);
        return result;
    }

    public static File getCameraDir() {
        return cameraDir;
    }

    public static File getCacheDir() {
        return cacheDir;

    }
    public static File getShareDir() {
        return shareDir;

    }
    public static File getDocDir() {
        return docDir;

    }}
