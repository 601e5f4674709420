/*
 * Path and directory helpers shared through one lazily created instance. The directory getters
 * build fixed folders under the app's internal files directory and create them on demand.
 * resolvePath turns a URI into a local file path, copying content URIs to a temp file first, and
 * parseOutputFiles reads file names out of a JSON response.
 */
package app.imaging2;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.files.FileUtils;
import app.logging2.FileLogger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for managing file paths, directories
 */
public class FileHelper {
    private static FileHelper instance;
    private FileResolver uriResolver;
    private Marker marker;

    /**
     * The instance is created on the first call and returned again on every later call.
     */
    public static FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;
    }
    private FileHelper() {
        // The default resolver copies the content behind the URI into a temp file and returns that
        // file.
        uriResolver = new FileResolver() {
            @Override
            public File resolve(Context parent, Uri uri) {
                return FileUtils.copyUriToTempFile(parent, uri);
            }
        };
        marker = new Marker() {
        };
    }

    /**
     * Joins the parts with a slash and adds a dot before ext only when appendExt is true, e.g.
     * ("/tmp", "scan", "pdf", true) gives "/tmp/scan.pdf" and false gives "/tmp/scan".
     */
    public String buildPath(String dirPath, String name, String ext, boolean appendExt) {
        String ret =  dirPath + "/" + name;
        if (appendExt) {
            return ret + "." + ext;
        } else {
            return ret;
        }
    }

    /**
     * Returns true when the directory already exists, otherwise the result of mkdirs, which also
     * creates any missing parents.
     */
    public boolean ensureDirectory(File dir) {
        if (!dir.exists()) {
            return dir.mkdirs();
        } else {
            return true;
        }
    }

    public String getCacheDir(Context con) {
        File filesDir = con.getFilesDir();
        File captureDir = new File(filesDir, "capture");
        File cacheDir = new File(captureDir, "cache");
        this.ensureDirectory(captureDir);
        this.ensureDirectory(cacheDir);
        return cacheDir.getAbsolutePath();
    }

    /**
     * No dot is inserted, so ext must carry its own, e.g. ("page", ".png", 3) gives page-1.png,
     * page-2.png and page-3.png; numbering starts at 1, and zero items give an empty array.
     */
    public String[] buildNumberedNames(String base, String ext, int numItems) {
        String [] urls = new String[numItems];

        for (int i=0; i<numItems; i++) {
            String filepath = base + "-" + (i+1) + ext;
            urls[i] = filepath;
        }
        return urls;
    }

    /**
     * Get a temporary directory for managing files, creating it if needed.
     */
    public String getTempDir(Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath() + "/mitemp";
        File dir = new File(dirPath);
        ensureDirectory(dir);
        return dirPath;
    }


     /**
     * Return the full path to the pdf temp working directory, after deleting it
     */
    public String resetPdfTmpDir(Context context) {
        // Deletes files/pdftmp but does not recreate it; getPdfTmpDir has to be called afterwards
        // for the directory to exist again.
        String ret = null;
        String dir = context.getFilesDir().getAbsolutePath();
        if (dir != null) {
            ret = dir + "/pdftmp";
            File f = new File(ret);
            FileUtils.deleteFile(f);
        }
        return ret;
    }

    public String resolvePath(Context parent, final Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        // Only content URIs are copied to a local file; every other scheme, including a null
        // scheme, uses the URI's own path component.
        if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            File f = uriResolver.resolve(parent.getApplicationContext(), uri);
            path = f.getPath();

        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Return the full path to the pdf temp working directory, and ensure it exists
     */

    public String getPdfTmpDir(Context context) {
        String ret = null;
        String dir = context.getFilesDir().getAbsolutePath();
        if (dir != null) {
            ret = dir + "/pdftmp";
            ensureDirectory(new File(ret));
        }
        return ret;
    }

    /**
     * Parse the output file names from the response data.
     */
    public String[] parseOutputFiles(JSONObject rspData) throws JSONException {
        FileLogger.logPlain("ImagingUtils", "parseOutputFiles");
        // getJSONObject throws JSONException when "output" is missing, but the name array is
        // optional, and without it an empty array is returned.
        JSONObject jsObject = rspData.getJSONObject("output");

        String[] retFileNames = new String[0];
        if (jsObject.has("pdfParseOutputFilenames")) {
            JSONArray fileNames = jsObject.getJSONArray("pdfParseOutputFilenames");
            int length = fileNames.length();
            retFileNames = new String[length];

            for(int i = 0; i < length; i++) {
                // Each entry must be a JSON string, otherwise the cast throws ClassCastException.
                retFileNames[i] = (String)fileNames.get(i);
                FileLogger.logPlain("ImagingUtils", "filename " + i + " :" + retFileNames[i]);
            }
        }
        return retFileNames;
    }


    public interface FileResolver {
       File resolve(Context parent, Uri uri);
    }

    public interface Marker {
    }

}
