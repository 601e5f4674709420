/*
 * Writes a ZIP archive of one file or a whole directory tree to a given path. It reports success
 * as a boolean and prints the stack trace on any exception.
 */
package app.logging2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Returns the last '/'-separated segment: "/a/b/c.txt" gives "c.txt". A path made only of
     * slashes splits into no parts and gives "".
     */
    private static String fileName(String path) {
        String[] parts = path.split("/");
        if (parts.length == 0) {
            return "";
        }
        return parts[parts.length - 1];
    }

    /**
     * A plain file becomes a single entry named after the file. A directory is walked recursively,
     * with entry names relative to its parent, so the directory's own name leads every entry.
     */
    static boolean zip(String source, String filePath) {

        final int BUFFER = 6 * 1024;
        File sourceFile = new File(source);

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

            if(!sourceFile.isDirectory()) {
                byte data[] = new byte[BUFFER];
                FileInputStream fileInputStream = new FileInputStream(source);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                ZipEntry zipEntry = new ZipEntry(fileName(source));
                zipEntry.setTime(sourceFile.lastModified());
                zipOutputStream.putNextEntry(zipEntry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
            }
            else {
                // Example: source /data/logs has parent /data, of length 5, so /data/logs/a.txt is
                // stored as logs/a.txt.
                addToZip(zipOutputStream, sourceFile, sourceFile.getParent().length());
            }

            // Complete the ZIP file
            zipOutputStream.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only files produce entries, so empty directories do not appear in the archive.
     * Subdirectories recurse with the same parentPathLength, keeping every name relative to the
     * top source's parent.
     */
    private static void addToZip(ZipOutputStream zipOutputStream, File folder, int parentPathLength)
            throws IOException {

        final int BUFFER = 6 * 1024;

        for(File file : folder.listFiles()) {

            if(!file.isDirectory()) {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                // Cuts the parent prefix, then strips any leading slashes so that entry names are
                // relative.
                String relativePath = unmodifiedFilePath.substring(parentPathLength);
                while(relativePath.startsWith("/")) {
                    relativePath = relativePath.substring(1);
                }
                FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                ZipEntry zipEntry = new ZipEntry(relativePath);
                // Stores each file's modification time in its archive entry.
                zipEntry.setTime(file.lastModified());
                zipOutputStream.putNextEntry(zipEntry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                bufferedInputStream.close();
            }
            else {
                addToZip(zipOutputStream, file, parentPathLength);
            }
        }
    }
}
