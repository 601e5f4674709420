/*
 * Copies content from a Uri into the app's private storage, and deletes files and directory trees.
 * copyUriToTempFile empties or creates a temp_files folder under the app's files directory and
 * then calls copyUriToFile. copyUriToFile opens the Uri's stream, works out a bare file name,
 * makes a fresh timestamp-named subfolder and passes the stream to copyStreamToFile.
 * deleteContents and deleteWithParent call each other to remove a tree, and deleteFile also
 * removes a plain file's parent folder when that folder is left empty. Failures are logged and
 * reported as a false or null return instead of being thrown.
 */
package app.files;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import app.logging2.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils {

    /**
     * Copies src into dest in 1 KB chunks and returns true only if the loop and both closes finish
     * without an exception. Both streams are closed on every path, including the caller's src, so
     * src cannot be read again afterwards.
     */
    public static boolean copyStreamToFile(InputStream src, File dest)
    {

        OutputStream out = null;
        boolean isCopied = false;

        try {
            out = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            // The loop ends when read returns -1 at the end of the stream.
            while((len=src.read(buf))>0){
                out.write(buf,0,len);
            }
            // Closing inside the try means a failing close counts as a failed copy. The finally
            // block closes both streams again, which has no effect on a stream that is already
            // closed.
            src.close();
            out.close();

            isCopied = true;
            FileLogger.logDebug("FileUtils", "File was copied");
        }
        catch (Exception ex)
        {
            FileLogger.logDebug("FileUtils", "Could not copy file");
        }
        finally {
            if(src!=null)
            {
                try {
                    src.close();
                } catch (IOException e) {
                    FileLogger.logDebug("FileUtils", "Could not close input stream");
                }
            }

            if(out!=null)
            {
                try {
                    out.close();
                } catch (IOException e) {
                    FileLogger.logDebug("FileUtils", "Could not close output stream");
                }
            }
        }
        return isCopied;
    }

    /**
     * Returns a File inside a new subfolder of targetDir. Returns null when the subfolder can't be
     * made or when the name would resolve outside that subfolder. target is assigned before the
     * copy runs, so a non-null result by itself does not show that the contents were written.
     */
    public static File copyUriToFile(Context context, Uri uri, File targetDir, String defaultName)
    {
        ContentResolver content;
        InputStream source;
        File target = null;

        try {
            content = context.getContentResolver();
            source = content.openInputStream(uri);

            //create temp output file
            String fileName = baseName(UriNameResolver.getDisplayName(context, uri));

            // The display name has already passed through baseName, so 'a/b/report.pdf' becomes
            // 'report.pdf'. When that name is empty, the name is built from defaultName plus the
            // extension MimeTypeMap gives for the content type. For example, 'scan' with
            // 'application/pdf' gives 'scan.pdf'.
            if(fileName.isEmpty())
            {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(content.getType(uri));
                fileName = baseName(defaultName + "." + extension);
            }

            //create subdir to hold file
            String subDirName = "";
            // The subfolder is named after the current time in milliseconds, for example
            // 1700000000000. Calls made at different times therefore get separate folders, and
            // files with the same name don't collide.
            subDirName += new Date().getTime();
            File subDir =  new File(targetDir, subDirName);

            // A folder that already has this timestamp name is refused rather than reused, and
            // null is returned. Two calls in the same millisecond therefore never share a folder.
            if(subDir.exists() || !subDir.mkdir())
            {
                return target;
            }

            target = new File(subDir ,fileName);

            // Canonical paths resolve '..' and symbolic links. The target is kept only if its real
            // parent is the new subfolder; a name such as '..' would resolve to targetDir instead,
            // and null is returned.
            File targetParent = target.getCanonicalFile().getParentFile();
            if(targetParent == null || !targetParent.equals(subDir.getCanonicalFile()))
            {
                target = null;
                return target;
            }

            // Removes anything already at this path so that createNewFile below can create the
            // file.
            if(target.exists())
            {
                target.delete();
            }

            // createNewFile returns false if the file already exists, so the stream is copied only
            // into a newly created file.
            if(target.createNewFile())
            {
                copyStreamToFile(source, target);
            }

        }
        catch (Exception ex)
        {
            FileLogger.logDebug("FileUtils", "Could not copy uri to file");
        }

        return target;
    }

    /**
     * Keeps the part after the last '/' or '\', so 'dir\sub/x.txt' gives 'x.txt'. null is returned
     * unchanged, and a name that ends with a separator becomes empty.
     */
    private static String baseName(String name)
    {
        if(name == null)
        {
            return name;
        }
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return cut != -1 ? name.substring(cut + 1) : name;
    }

    /**
     * Clears the temp_files folder, or creates it, and then copies the Uri into a new subfolder of
     * it. The folder is emptied on every call, so any file returned by an earlier call is deleted
     * by the next call. The display name with its extension removed is passed on as the fallback
     * name.
     */
    public static File copyUriToTempFile(Context context, Uri uri)
    {
        File target = null;

        try {
            File tempDir = new File(context.getFilesDir(), "temp_files");

            boolean tempDirCreated = false;

            if(tempDir.exists())
            {
                tempDirCreated = true;
                deleteContents(tempDir);
            }
            else
            {
                tempDirCreated = tempDir.mkdir();
            }

            if(tempDirCreated)
            {
                String defaultFileName = UriNameResolver.getDisplayName(context, uri);
                defaultFileName = UriNameResolver.stripExtension(defaultFileName);

                target = copyUriToFile(context, uri, tempDir, defaultFileName);
            }

        }
        catch (Exception e)
        {
            FileLogger.logDebug("FileUtils", "Could not copy uri to file");
        }

        return target;
    }

    /**
     * Deletes every entry inside parentDir but keeps parentDir itself. Returns false if the path
     * is missing or is not a directory, and true if listFiles gives null. Otherwise it returns
     * true only when every entry was deleted; &= keeps going after a failure, so the remaining
     * entries are still tried.
     */
    public static boolean deleteContents(File parentDir)
    {

        if(!parentDir.exists())
        {
            return false;
        }

        if(!parentDir.isDirectory())
        {
            return false;
        }

        File[] files = parentDir.listFiles();

        if(files == null)
        {
            return true;
        }

        boolean deleted = true;

        for (File file: files)
        {
            deleted &= deleteWithParent(file, false);
        }

        return deleted;
    }

    /**
     * Deletes a plain file, or a directory and everything under it through deleteContents, and
     * returns whether this succeeded. A missing path returns false. With deleteParent true, the
     * parent folder of a plain file is also removed once it holds nothing else.
     */
    public static boolean deleteWithParent(File file, boolean deleteParent)
    {
        if(!file.exists())
        {
            FileLogger.logDebug("FileUtils", "File to delete does not exist: " + file.getName());
            return false;
        }

        boolean deleted = false;

        if(!file.isDirectory())
        {
            File parent = file.getParentFile();

            if(!file.delete())
            {
                FileLogger.logDebug("FileUtils", "Delete failed: " + file.getName());
                return false;
            }

            if(deleteParent && parent.listFiles().length == 0)
            {
                parent.delete();
            }

            deleted = true;
        }
        else
        {
            // The non-short-circuit & makes file.delete run even when emptying the folder failed.
            // Deleting a folder that is not empty fails, so false is returned in that case.
            if((deleteContents(file) & file.delete()) == false)
            {
                FileLogger.logDebug("FileUtils", "Delete failed: " + file.getName());
                return false;
            }

            deleted = true;
        }

        return deleted;
    }

    /**
     * For content Uris this returns the provider's display name. Otherwise, or when the provider
     * gives no name, it falls back to the last segment of the path, so '/docs/a.pdf' gives
     * 'a.pdf'. The annotation silences the lint warning that getColumnIndex can return -1.
     */
    @SuppressLint("Range")
    public static String getFileName(Context context, Uri uri) {

            String result = null;
            if (uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        result = cursor.getString(columnIndex);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }

            return result;

    }

    /**
     * Deletes one file or folder tree. For a plain file, its parent folder is also deleted if it
     * is left empty.
     */
    public static boolean deleteFile(File file)
    {
        boolean fileDeleted = false;

        fileDeleted = deleteWithParent(file, true);

        return fileDeleted;
    }
}
