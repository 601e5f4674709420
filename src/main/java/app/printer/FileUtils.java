/*
 * Copies files, streams and content Uris into app folders and the public Documents folder. It also
 * deletes folders recursively, detects file extensions and image types, and formats byte counts
 * for display. Most copy paths end in copyStreamSync, run on a new single-thread executor whose
 * result the caller blocks on, so the public copy methods still return only after the copy ends.
 * Except for saveStreamToCache, which throws IOException, failures come back as false or null.
 * Destinations built from outside names are checked with isInsideDirectory before writing.
 * copyUriToTempFile empties a shared temp folder on each call, so a file it returned earlier can
 * be deleted by the next call.
 */
package app.printer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import app.imaging.FileFormat;

import com.dranotia.mobile.print.mobileprintcore.core.AppContext;

import util.Logger;
import util.NetworkStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileUtils {
    /**
     * Opens src and passes the stream to copyStreamAsync, whose copy closes it when done; a
     * missing or unreadable source is logged and gives false.
     */
    private static boolean copyFile(File src, File dst) {
        try {
            FileInputStream inStream = new FileInputStream(src);
            return copyStreamAsync(inStream, dst);
        } catch (Exception e) {
            Logger.errorWithException("Could not copy file", e);
            return false;
        }
    }

    /**
     * Writes source into the external cache directory under name, on the calling thread; unlike
     * the other copy methods it propagates IOException and leaves source open unless
     * autoclosesource is true.
     */
    public static File saveStreamToCache(FileInputStream source, String name, Context context, boolean autoclosesource) throws IOException {
        File dest = getCacheFile(name, context);
        // The canonical-path check rejects names such as "../x" that would resolve outside the
        // cache folder, before any output file is opened.
        if (!isInsideDirectory(context.getExternalCacheDir(), dest)) {
            throw new IOException("Invalid file name: " + name);
        }
        copyStream(source, dest, autoclosesource);
        return dest;
    }

    /**
     * Copies file into the public Documents folder without overwriting anything; returns null when
     * storage is not mounted, the folder cannot be created, the copy fails or no free name is
     * found.
     */
    public static File copyToDocuments(File file) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Logger.debug("External Storage is not found");
            return null;
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        if (!folder.exists()) {
            boolean result = folder.mkdir();
            if (!result) {
                Logger.debug("Could not create document directory");
                return null;
            }
        }

        String fileName = file.getName();
        File result = new File(folder, fileName);
        // The split is at the first dot, so "a.tar.gz" gives base "a" and extension ".tar.gz", and
        // the next candidate is "a (1).tar.gz".
        int index = fileName.indexOf('.');
        if (index < 0) {
            // no extension: the whole name is the base name
            index = fileName.length();
        }
        String name = fileName.substring(0, index);
        String extension = fileName.substring(index);

        // The first pass checks the plain name, then each pass checks the name set on the pass
        // before: "scan.pdf", "scan (1).pdf", up to "scan (98).pdf". When all are taken the loop
        // ends and null is returned.
        for (int i = 1; i < 100; i++) {
            if (!result.exists()) {
                // A failed copy deletes the partial target so no half-written file is left in
                // Documents.
                if (!copyFile(file, result)) {
                    result.delete();
                    return null;
                }
                return result;
            }
            fileName = name + " (" + i + ")" + extension;
            result = new File(folder, fileName);
        }
        return null;
    }

    /**
     * Copies in 1 KB chunks on the calling thread, with no executor, and lets read or write errors
     * reach the caller as IOException.
     */
    private static void copyStream(FileInputStream source, File dest, boolean autoclosesource) throws IOException {
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = source.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }
            Logger.debug("Filestream was copied");
        } finally {
            // source is closed only when autoclosesource is true, otherwise it stays with the
            // caller. Close errors are swallowed so they cannot replace an exception thrown by the
            // copy.
            if (source != null && autoclosesource) {
                try {
                    source.close();
                } catch (Exception e) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs copyStreamSync on a new single-thread executor and blocks on future.get(), so the
     * caller waits for the whole copy and only the thread differs. An interrupted wait or a
     * failure in the task gives false.
     */
    public static boolean copyStreamAsync(InputStream stream, File file) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Boolean> future = executorService.submit(() -> copyStreamSync(file, stream));

        try {
            return future.get();
        } catch (Exception e) {
            Logger.errorWithException("Failed to execute copy task", e);
            return false;
        } finally {
            // Shutting down in finally lets the executor's thread end after its single task, on
            // success and on failure.
            executorService.shutdown();
        }
    }

    /**
     * Same executor pattern as copyStreamAsync, wrapped around copyUriToDirectory; any failure
     * gives null.
     */
    public static File copyUriToFileAsync(Uri source, File outputDirectory, String filename) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<File> future = executorService.submit(() -> copyUriToDirectory(source, filename, outputDirectory));

        try {
            // The caller waits until the copy task ends and receives its result.
            return future.get();
        } catch (Exception e) {
            Logger.errorWithException("Failed to execute copy task", e);
            return null;
        } finally {
            executorService.shutdown();
        }
    }

    /**
     * Copies a content Uri into the temp_files folder under the files directory of the AppContext
     * instance. Returns null if the folder cannot be created or the copy fails.
     */
    public static File copyUriToTempFile(Uri source) {
        File result = null;

        try {
            File externalFolder = AppContext.getInstance().getFilesDir();
            File targetFolder = new File(externalFolder, TEMP_FILES_FOLDER);
            boolean targetFolderExists = targetFolder.exists();

            // Whatever an earlier call left in the folder is deleted first. A failed delete is
            // ignored and the copy still goes ahead.
            if (targetFolderExists) {
                deleteContents(targetFolder);
            } else {
                targetFolderExists = targetFolder.mkdir();
            }

            if (targetFolderExists) {
                AppContext app = AppContext.getInstance();
                // The base name without extension is only a fallback: copyUriToDirectory uses it
                // when the Uri reports no file name of its own.
                String fileName = FileNameUtils.getFileName(app, source);
                String fileNameWithoutExtension = FileNameUtils.removeExtension(fileName);

                result = copyUriToFileAsync(source, targetFolder, fileNameWithoutExtension);
            }
        } catch (Exception e) {
            Logger.errorWithException("Could not copy uri to file", e);
        }

        return result;
    }

    /**
     * createNewFile returns false when the name is taken, so an existing file gives null rather
     * than being reused; I/O or permission errors are logged and also give null.
     */
    public static File createFile(File folder, String fileName) {
        try {
            File target = new File(folder, fileName);
            boolean result = target.createNewFile();

            if (!result) {
                Logger.warn("Could not create file, file already exists");
                return null;
            }

            return target;

        } catch (Exception e) {
            Logger.errorWithException("Could not create file", e);
            return null;
        }
    }

    /**
     * Builds the path of a file inside the external cache dir.
     */
    private static File getCacheFile(String fileName, Context context) {
        // fileName is appended as-is, so separators or ".." in it can point outside the cache;
        // saveStreamToCache checks the result with isInsideDirectory.
        File result = new File(context.getExternalCacheDir().getAbsolutePath() + "/" + fileName);
        Logger.debug("Path to destinationfile created: " + result.getAbsolutePath());
        return result;
    }

    /**
     * Empties dir but keeps dir itself. Gives false when dir is missing or not a directory, true
     * when listFiles returns null, and otherwise true only if every child was removed.
     */
    public static boolean deleteContents(File dir) {
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        boolean success = true;
        for (File file : files) {
            // &= does not short-circuit, so each child is still attempted after an earlier one
            // failed; deleteContents and deleteRecursively call each other once per directory
            // level.
            success &= deleteRecursively(file);
        }

        return success;
    }

    /**
     * Deletes a file or directory
     *
     * @return true on success
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // A missing path counts as a failure, so a child that vanishes during the walk makes
        // deleteContents report false.
        if (!fileOrDirectory.exists()) {
            Logger.debug("File to delete does not exist: " + fileOrDirectory.getName());
            return false;
        }

        if (fileOrDirectory.isDirectory()) {
            if ((deleteContents(fileOrDirectory) & fileOrDirectory.delete())) { // non-short-circuit so the directory delete is always attempted
                return true;
            }
            Logger.debug("Delete failed: " + fileOrDirectory.getName());
            return false;
        }

        boolean success = fileOrDirectory.delete();
        if (!success) {
            Logger.debug("Delete failed: " + fileOrDirectory.getName());
        }

        return success;
    }

    /**
     * Returns the file type (extension) for the passed file name, falling back to the content of the file Uri
     *
     * @return file type, or an empty value if it could not be obtained.
     */
    public static String getFileExtension(String fileName, Context context, Uri fileUri) {
        // First takes the extension from the name with MimeTypeMap, so "photo.jpg" gives "jpg".
        String fileExtension;
        fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName.trim());
        // Only when the name yields nothing is the Uri content opened and handed to
        // FileTypeValidator, whose detected extension is used if it accepts the stream. Errors are
        // printed, and the null or empty value from the name lookup is returned.
        if (fileExtension == null || fileExtension.isEmpty()) {
            InputStream inputStream = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                inputStream = contentResolver.openInputStream(fileUri);
                if (FileTypeValidator.getInstance().isValidFile(inputStream)) {
                    fileExtension = FileTypeValidator.getInstance().getDetectedExtension();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    Logger.warn("Exception occurred while closing input stream.");
                }
            }
        }

        return fileExtension;
    }

    public static String getReadableSize(File file) {
        long size = file.length();
        return formatFileSize(size);
    }

    /**
     * Looks up the MIME type from the extension in the Uri path and accepts only the PNG, JPEG,
     * TIFF and GIF types from FileFormat.
     */
    public static boolean isImageUri(Uri imageUri) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(imageUri.getPath());
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileExtension);
        // An unknown extension falls back to the type the ContentResolver reports. If both lookups
        // give null the result is false, since equals(null) is false.
        if (mimeType == null) {
            mimeType = AppContext.getInstance().getContentResolver()
                    .getType(imageUri);
        }

        if (FileFormat.PNG.getMimeType().equals(mimeType) ||
                FileFormat.JPEG.getMimeType().equals(mimeType) ||
                FileFormat.TIFF.getMimeType().equals(mimeType) ||
                FileFormat.GIF.getMimeType().equals(mimeType)) {
            return true;
        }

        return false;
    }

    /**
     * Does the byte copy in 1 KB chunks for copyStreamAsync; note the argument order (file,
     * source) is the reverse of its caller's. Source is closed in finally on every path, so
     * callers hand over the stream. Open, read and write errors are logged and turned into false.
     */
    private static Boolean copyStreamSync(File file, InputStream source) throws Exception {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = source.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            source.close();
            output.close();

            Logger.debug("File was copied");
            return true;
        } catch (Exception e) {
            Logger.errorWithException("Could not copy file", e);
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ex) {
                    Logger.errorWithException("Could not close input stream", ex);
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Logger.errorWithException("Could not close output stream", ex);
                }
            }
        }

        return false;
    }

    /**
     * Copies the Uri's content into outputDirectory under the Uri's own file name when one is
     * known. Otherwise it uses newFileName plus an extension from the ContentResolver MIME type,
     * so image/png gives "name.png". Any failure gives null.
     */
    private static File copyUriToDirectory(Uri source, String newFileName, File outputDirectory) throws Exception {
        try {
            Context context = AppContext.getInstance();

            ContentResolver contentResolver = context.getContentResolver();
            // This stream is closed by copyStreamSync once the copy below runs.
            InputStream in = contentResolver.openInputStream(source);

            String filename = FileNameUtils.getFileName(context, source);

            if (filename.isEmpty()) {
                String mimeType = contentResolver.getType(source);
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                filename = newFileName + "." + extension;
            }

            // A missing directory is created with the other capture directories.
            if (!outputDirectory.exists()) {
                if (!NetworkStatus.createDirectories()) {
                    Logger.warn("Failed to creating output file directories.");
                    return null;
                }
            }

            File target = new File(outputDirectory, filename);

            // The name comes from the content provider, so one with ".." or separators that
            // resolves outside outputDirectory is refused.
            if (!isInsideDirectory(outputDirectory, target)) {
                Logger.warn("Invalid file name for output file.");
                return null;
            }

            // An older file of the same name is replaced. If the delete fails, createNewFile
            // returns false and the method gives null.
            if (target.exists()) {
                target.delete();
            }

            boolean result = target.createNewFile();

            if (!result) {
                return null;
            }

            // This runs inside the task from copyUriToFileAsync, so that caller also waits for the
            // nested copy.
            result = copyStreamAsync(in, target);

            if (!result) {
                return null;
            }

            return target;
        } catch (Exception e) {
            Logger.errorWithException("Could not copy uri to file", e);
        }

        return null;
    }

    /**
     * Returns a human readable file size.
     */
    public static String formatFileSize(long size) {
        // Sizes of zero or less return a bare "0" with no unit.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 that fits in size. For 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, so the group is 1 and 1536/1024 gives "1.5 KB".
        // At most one decimal is shown, and 1023 gives "1,023 B" with comma grouping.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        double fileSize = size / Math.pow(1024, digitGroups);
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(fileSize) + " " + units[digitGroups];
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is added to the
     * base so "/cache2/x" is not inside "/cache". The directory itself does not count as inside
     * it.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Subfolder of the files directory that copyUriToTempFile empties on each call.
     */
    private static final String TEMP_FILES_FOLDER = "temp_files";
}
