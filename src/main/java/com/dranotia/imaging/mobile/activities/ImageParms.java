/*
 * Carries the settings and file locations of one image capture between screens of the app. State
 * lives in two places. Boolean and string fields hold the capture switches, and a Properties table
 * holds tuning options, image sizes, crop results and the URIs of the original, thumbnail and
 * scaled images. Constructors fill both from a JSON options object, from a saved
 * options.properties file in the capture's directory, from another instance, or from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. Each capture directory
 * is a cache directory with a handle joined below it, and saveParms writes the table back there.
 */
package com.dranotia.imaging.mobile.activities;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.capture.result.CheckResult;
import app.capture.result.CropFieldFilter;
import app.capture.result.PassportResult;

import com.dranotia.imaging.mrc.CropInfo;
import com.dranotia.imaging.mrc.CropMethodParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageParms implements Parcelable
{
    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering one on either side shifts every later read. Field initializers have already run,
     * so _selectionIdList is an empty Vector that readStringList fills. Each flag comes back true
     * for any positive int.
     */
    protected ImageParms(Parcel in)
    {
        _dirPath = in.readString();
        _suppliedDirPath = in.readString();
        _cachedir = in.readString();
        _isCameraCapture = in.readInt() > 0;
        _isInitialCapture = in.readInt() > 0;
        _initialState_batchcapture = in.readInt() > 0;
        _showControl_batchcapture = in.readInt() > 0;
        _cropEnabled = in.readInt() > 0;
        _autocropEnabled = in.readInt() > 0;
        _analysisOnlyEnabled = in.readInt() > 0;
        _measureglareEnabled = in.readInt() > 0;
        _measuresharpEnabled = in.readInt() > 0;
        _sharpnessMode = in.readString();
        _selectionEnabled = in.readInt() > 0;
        _whitebalanceEnabled = in.readInt() > 0;
        _disklessModeEnabled = in.readInt() > 0;
        _backgroundProgressDialogDisabled = in.readInt() > 0;
        in.readStringList(_selectionIdList);
        _properties = new Properties();

        // The properties arrive as the bytes Properties.store produced, preceded by their length,
        // and that length sizes the array readByteArray fills. An IOException while loading leaves
        // the table empty or partly filled.
        try
        {
            int size = in.readInt();
            byte[] ba = new byte[size];
            in.readByteArray(ba);
            final ByteArrayInputStream bais = new ByteArrayInputStream(ba);
            _properties.load(bais);
            bais.close();
        }
        catch (IOException e)
        {
        	// ok
        }
    }

    /**
     * Required by Parcelable; createFromParcel hands the Parcel to the Parcel constructor above.
     */
    public static final Creator<ImageParms> CREATOR = new Creator<ImageParms>()
    {
        @Override
        public ImageParms createFromParcel(Parcel in)
        {
            return new ImageParms(in);
        }

        @Override
        public ImageParms[] newArray(int size)
        {
            return new ImageParms[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the three path strings first. Then it writes one int per flag, 1 for true and 0 for
     * false, with the sharpness mode string right after the sharpness flag. The selection ids
     * follow, then the properties. This order is the contract with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_dirPath);
        dest.writeString(_suppliedDirPath);
        dest.writeString(_cachedir);
        if (_isCameraCapture)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_isInitialCapture)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        dest.writeInt(_initialState_batchcapture ? 1 : 0);
        dest.writeInt(_showControl_batchcapture ? 1 : 0);
        if (_cropEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_autocropEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_analysisOnlyEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_measureglareEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_measuresharpEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        dest.writeString(_sharpnessMode);
        if (_selectionEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_whitebalanceEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_disklessModeEnabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        if (_backgroundProgressDialogDisabled)
        {
            dest.writeInt(1);
        }
        else
        {
            dest.writeInt(0);
        }
        dest.writeStringList(_selectionIdList);

        // store writes comment lines ahead of the key=value entries, and load on the reading side
        // skips them. If store fails, whatever bytes were written so far are still sent.
        final ByteArrayOutputStream oStream;
        oStream = new ByteArrayOutputStream();

        try
        {
            _properties.store(oStream, "");
        }
        catch (IOException e)
        {
        	// ok
        }
        // The explicit length is what the reader uses to size its buffer before readByteArray, so
        // both the length and the array must be written.
        byte[] ba = oStream.toByteArray();
        dest.writeInt(ba.length);
        dest.writeByteArray(ba);
    }

    public static final String ENCRYPT_SUFFIX = ".enc";
    /**
     * Cache directory name used when none is configured. A relative name like this one is joined
     * under the supplied directory path in setHandleAndDirpath.
     */
    public static final String DEFAULT_CACHEDIR = "mi";

    /**
     * Maps a document type to the crop method used when the cropMethod property is absent, empty
     * or "default". Types missing from the map, including "document" and an empty type, get
     * PERSPECTIVE from getDefaultCropMethod.
     */
    private static final Map<String, CropMethod> DEFAULT_CROP_METHODS = new HashMap<String, CropMethod>();
    static
    {
        final CropMethod CROP_PERSPECTIVE = CropMethod.PERSPECTIVE;
        DEFAULT_CROP_METHODS.put("receipt", CROP_PERSPECTIVE);
        DEFAULT_CROP_METHODS.put("check", CROP_PERSPECTIVE);
        DEFAULT_CROP_METHODS.put("creditCard", CROP_PERSPECTIVE);
        DEFAULT_CROP_METHODS.put("passport", CROP_PERSPECTIVE);
        DEFAULT_CROP_METHODS.put("photo", CropMethod.RECTANGULAR);
    }

    /**
     * Absolute directory of this capture. It stays empty when the object is built from JSON alone,
     * and then createDir does nothing.
     */
    private String _dirPath = "";
    private String _cachedir = "";
    private boolean _isCameraCapture = true;
    private boolean _initialState_batchcapture = false;
    private boolean _showControl_batchcapture = false;
    private boolean _cropEnabled = true;
    private boolean _autocropEnabled = false;
    private boolean _analysisOnlyEnabled = false;
    private boolean _measureglareEnabled = false;
    private boolean _measuresharpEnabled = false;
    private String _sharpnessMode = "";
    private boolean _selectionEnabled = false;
    private boolean _whitebalanceEnabled = false;
    private boolean _isInitialCapture = false;
    private boolean _disklessModeEnabled = false;
    private boolean _backgroundProgressDialogDisabled = false;
    /**
     * Selection ids added by addSelectionId. getSelectionIdList hands out this same Vector, so
     * callers' changes show up here and travel in the Parcel.
     */
    private Vector<String> _selectionIdList = new Vector<String>();
    /**
     * Base directory given to the constructor. Relative cache dirs are joined under it, and the
     * copy constructor reuses it for the new capture.
     */
    private String _suppliedDirPath;
    /**
     * Holds every option that isn't a field. All values are strings, and the typed getters parse
     * them with fallbacks.
     */
    private Properties _properties;

    private final String  fileurlPrefix = "file://localhost";
    private final String  fileShortPrefix = "file://";

    /**
     * Joins two path pieces with one separator when each piece has at most one at the join. With
     * "/" as separator, ("a/", "b"), ("a", "/b"), ("a/", "/b") and ("a", "b") all give "a/b". An
     * empty path2 yields "a/", and an empty path1 with "b" yields "/b".
     */
    private String appendToPath(String path1, String path2)
    {
        final String sep = System.getProperty("file.separator");

        boolean path1SepFlg = path1.endsWith(sep);
        boolean path2SepFlg = path2.startsWith(sep);

        String retPath = path1;
        if ((path1SepFlg && !path2SepFlg) || (!path1SepFlg && path2SepFlg))
        {
            retPath += path2;
        }
        else if ((path1SepFlg && path2SepFlg))
        {
            retPath += path2.substring(1);
        }
        else
        {
            retPath += sep + path2;
        }
        return retPath;
    }

    /**
     * Creates the capture directory and any missing parents, with one retry if the first mkdirs
     * leaves no directory. The first failure is logged and a second passes silently, so callers
     * still get the path either way.
     */
    private void createDir()
    {
        if (!this._dirPath.equals(""))
        {
            final File dir = new File(_dirPath);
            dir.mkdirs();
            if (!dir.isDirectory())
            {
                // try once more if the directory still does not exist
                Log.d("MobileImagingParms","first try at mkdirs failed for "+_dirPath);
                dir.mkdirs();
            }
        }
    }

    /**
     *
     * @param fName destination filename (file in cache dir)
     * @return file Uri corresponding to the destination
     */
    public Uri createUri(String fName)
    {
        // getDirPath creates the directory as a side effect, so the returned file Uri points into
        // an existing folder. With _dirPath "/data/x/mi/h1" and "orig.jpg", the Uri path is
        // "/data/x/mi/h1/orig.jpg". When _dirPath is empty, the name is joined after a separator,
        // giving "/orig.jpg".
        String filePath = appendToPath(getDirPath(), fName);
        File destFile = new File(filePath);
        return Uri.fromFile(destFile);
    }

    public void deleteFiles()
    {
        // getDirPath runs createDir before the path reaches ImageUtils.deleteRecursively, so the
        // directory exists at that moment even if it did not before.
        ImageUtils.deleteRecursively(getDirPath());
    }

    /*
     * Return all properties whose key starts with "app_".
     */
    public Vector<StringPair> getApplicationParms()
    {
        // Properties is a Hashtable, so the keys come back in no set order and the returned pairs
        // are unsorted. Each pair keeps the full key, prefix included.
        final Vector<StringPair> vec = new Vector<StringPair>();
        final Enumeration<Object> keys = _properties.keys();
        while (keys.hasMoreElements())
        {
            final String key = (String) keys.nextElement();
            // skip props that do not start with this
            if (!key.startsWith("app_"))
            {
                continue;
            }
            final StringPair pe = new StringPair();
            pe.first = key;
            pe.second = this._properties.getProperty(key);
            vec.add(pe);
        }
        return vec;
    }

    /**
     * A stored value other than "true" (in any case) reads as false. Only a missing key yields
     * defaultVal.
     */
    public boolean getBooleanProperty(String propName, boolean defaultVal)
    {
        boolean retVal = defaultVal;
        final String propVal = _properties.getProperty(propName);
        if (propVal != null)
        {
            try
            {
                retVal = Boolean.parseBoolean(propVal);
            }
            catch (NumberFormatException e)
            {
                // just use default
            }
        }
        return retVal;
    }

    /**
     * An absent, empty or "default" (any case) cropMethod falls back to the type's default. With
     * no cropMethod and no type, getType gives "photo" and the result is RECTANGULAR. With a
     * stored type of "", the map has no entry and the result is PERSPECTIVE.
     */
    public CropMethod getCropMethod()
    {
        final String propVal = _properties.getProperty("cropMethod");
        return propVal != null && !propVal.equalsIgnoreCase("default") && propVal.length() != 0 ? CropMethod.fromName(propVal) : getDefaultCropMethod(getType());
    }

    /**
     * Every call runs createDir, so reading the path also makes sure the directory exists.
     */
    public String getDirPath()
    {
        createDir();
        return _dirPath;
    }

    /**
     * The default goes to getProperty as a string, so a missing key parses back to defaultVal. A
     * stored value that isn't a number also yields defaultVal.
     */
    public float getFloatProperty(String propName, float defaultVal)
    {
        float retVal = defaultVal;
        final String propVal = _properties.getProperty(propName, Float.toString(defaultVal));
        try
        {
            retVal = Float.parseFloat(propVal);
        }
        catch (NumberFormatException e)
        {
            // just return default
        }
        return retVal;
    }

    /**
     * A missing key returns defaultVal through its string form. A stored "12.5" or "" fails
     * parseInt and also returns defaultVal.
     */
    public int getIntProperty(String propName, int defaultVal)
    {
        int retVal = defaultVal;
        final String propVal = _properties.getProperty(propName, Integer.toString(defaultVal));
        try
        {
            retVal = Integer.parseInt(propVal);
        }
        catch (NumberFormatException e)
        {
            // just return default
        }
        return retVal;
    }

    /**
     * Returns null only when the key was never set. setOrigUri(null) stores "", which parses to an
     * empty Uri instead of null; the thumb and scaled getters behave the same way.
     */
    public Uri getOrigUri()
    {
        String origFileURL = _properties.getProperty("origFileURL");
        return origFileURL != null ? Uri.parse(origFileURL) : null;
    }

    /**
     * Returns 0 when picRotation is missing or not an integer.
     */
    public int getPicRotation() {
        int retVal = 0;
        String res = _properties.getProperty("picRotation");
        if (res != null)
        {
            try
            {
                retVal = Integer.parseInt(res);
            }
            catch (NumberFormatException e) {
                // just use default
            }
        }
        return retVal;
    }

    public Uri getScaledUri()
    {
        String scaledFileURL = _properties.getProperty("scaledFileURL");
        return scaledFileURL != null ? Uri.parse(scaledFileURL) : null;
    }

    /**
     * Joins the parts with no separator, so key must carry its own. For example, assetId "a1" with
     * key "_uri" reads "selection_a1_uri", which setSelectionImage writes.
     */
    public String getSelectionKey(String assetId, String key)
    {
        return getTuningOpt("selection_" + assetId + key);
    }

    /*
     * Return all properties whose key starts with "selection_".
     */
    public Vector<StringPair> getSelectionParms()
    {
        // Same scan as getApplicationParms, with the "selection_" prefix. The result includes the
        // width, height, uri and crop entries from setSelectionImage and any value set through
        // setSelectionKey.
        final Vector<StringPair> vec = new Vector<StringPair>();
        final Enumeration<Object> keys = _properties.keys();
        while (keys.hasMoreElements())
        {
            final String key = (String) keys.nextElement();
            // skip properties that do not start with "selection_"
            if (!key.startsWith("selection_"))
            {
                continue;
            }
            final StringPair pe = new StringPair();
            pe.first = key;
            pe.second = this._properties.getProperty(key);
            vec.add(pe);
        }
        return vec;
    }
    
    /**
     * Returns 1 when thumbScale is missing or can't be parsed; getThumbVScale does the same for
     * thumbVScale.
     */
    @Deprecated
    public float getThumbScale()
    {
        float retVal = 1;
        final String res = _properties.getProperty("thumbScale", "1.0");
        try
        {
            retVal = Float.parseFloat(res);
        }
        catch (NumberFormatException e)
        {
            // just use default
        }
        return retVal;
    }
    
    public Uri getThumbUri()
    {
        String thumbUri = _properties.getProperty("thumbUri");
        return thumbUri != null ? Uri.parse(thumbUri) : null;
    }

    @Deprecated
    public float getThumbVScale()
    {
        float retVal = 1;
        final String res = _properties.getProperty("thumbVScale", "1.0");
        try
        {
            retVal = Float.parseFloat(res);
        }
        catch (NumberFormatException e)
        {
            // just use default
        }
        return retVal;
    }

    /**
     * String.matches takes a regular expression, but these three names contain no metacharacters,
     * so each test acts as an exact match. Any other key returns null.
     */
    public Uri getUri(String key)
    {
        if (key.matches("origFileURL"))
        {
            return getOrigUri();
        }
        else if (key.matches("thumbUri"))
        {
            return getThumbUri();
        }
        else if (key.matches("scaledFileURL"))
        {
            return getScaledUri();
        }
        return null;
    }

    /**
     * Only checks whether the autocrop result key exists. It looks at autoCropQuad for PERSPECTIVE
     * and at autoCropRect for every other method, including null.
     */
    public boolean hasBeenAutocropped(CropMethod method) {
        return CropMethod.PERSPECTIVE == method ? _properties.getProperty("autoCropQuad") != null : _properties.getProperty("autoCropRect") != null ;
    }

    private CropMethod getDefaultCropMethod(String docType)
    {
        CropMethod retVal = DEFAULT_CROP_METHODS.get(docType);
        if (retVal == null)
        {
            retVal = CropMethod.PERSPECTIVE;
        }
        return retVal;
    }

    /**
     * Writes the camera defaults every type shares, then the type's crop method, then
     * type-specific keys. Callers run updateTuning afterwards, so JSON tuning values replace
     * these. A type outside the six named here, such as "", gets only the shared keys and
     * PERSPECTIVE.
     */
    private void defaultTuning(String docType)
    {
        _properties.setProperty("enableMotionUI", "false");
        _properties.setProperty("showControl_cameraMenu", "false");
        _properties.setProperty("enableAntiShake", "true");
        _properties.setProperty("showControl_flash", "false");
        _properties.setProperty("initialState_flash", "flashOff");
        CropMethod cropMeth = getDefaultCropMethod(docType);
        setCropMethod(cropMeth);
        if (docType.equals("receipt"))
        {
            _properties.setProperty("enableClean", "true");
        }
        else if (docType.equals("check"))
        {
            _properties.setProperty("enableClean", "true");
            _properties.setProperty("forceCaptureOrientation", "landscape");
            _properties.setProperty("cropAlgorithm", "cropCheckMode");
            _properties.setProperty("enableCameraCropPreview", "true");
            _properties.setProperty("enableCameraAutoTrigger", "true");
        }
        else if (docType.equals("photo"))
        {
            // Photo turns back on the flash control that the shared defaults hid.
            _properties.setProperty("enableClean", "false");
            _properties.setProperty("showControl_flash", "true");
            _properties.setProperty("initialState_flash", "flashOff");
        }
        else if (docType.equals("creditCard"))
        {
            _properties.setProperty("enableClean", "false");
            _properties.setProperty("forceCaptureOrientation", "landscape");
            _properties.setProperty("cropAlgorithm", "cropCreditcardMode");
            _properties.setProperty("enableCameraCropPreview", "true");
            _properties.setProperty("enableCameraAutoTrigger", "true");
        }
        else if (docType.equals("passport"))
        {
            _properties.setProperty("enableClean", "true");
            _properties.setProperty("cleanFactor", "25");
            _properties.setProperty("forceCaptureOrientation", "landscape");
            _properties.setProperty("cropAlgorithm", "cropPassportMode");
            _properties.setProperty("enableCameraCropPreview", "true");
            _properties.setProperty("enableCameraAutoTrigger", "true");
        }
        else if (docType.equals("document"))
        {
            _properties.setProperty("enableClean", "true");
            _properties.setProperty("cleanFactor", "50");
            _properties.setProperty("cropAlgorithm", "cropDocumentMode");
            _properties.setProperty("enableCameraCropPreview", "true");
            _properties.setProperty("enableCameraAutoTrigger", "true");
        }
    }

    private String getPropsFilename()
    {
        // Goes through getDirPath, so the directory exists before the file is opened for reading
        // or writing.
        String propsPath = appendToPath(getDirPath(), "options.properties");
        return propsPath;
    }

    private void setHandleAndDirpath(String h, String d)
    {
        _properties.setProperty("handle", h);
        if (_cachedir == null || _cachedir.equals(""))
        {
            _cachedir = DEFAULT_CACHEDIR;
        }
        String dir = _cachedir;
        if (dir.startsWith(fileurlPrefix))
        {
            dir = dir.substring(fileurlPrefix.length());
        }
        else if (dir.startsWith(fileShortPrefix))
        {
            dir = dir.substring(fileShortPrefix.length());
        }
        else if (!dir.startsWith("/"))
        {
            dir = appendToPath(d, dir);
        }
        else
        {
            dir = appendToPath(dir, h);
        }

        String home = dir;
        dir = appendToPath(home, h);

        _dirPath = dir;
        _suppliedDirPath = d;

        /* set standard names for captured images */
        setOrigUri(createUri("orig.jpg"));
        setThumbUri(createUri("thumb.jpg"));
        setScaledUri(createUri("scaled.jpg"));
    }

    /**
     * Same as the two-argument form, except e is appended to every standard image name. With
     * ENCRYPT_SUFFIX, for example, the original becomes "orig.jpg.enc".
     */
    private void setHandleAndDirpath(String h, String d, String e)
    {
        _properties.setProperty("handle", h);
        if (_cachedir == null || _cachedir.equals(""))
        {
            _cachedir = DEFAULT_CACHEDIR;
        }
        String dir = _cachedir;
        if (dir.startsWith(fileurlPrefix))
        {
            dir = dir.substring(fileurlPrefix.length());
        }
        else if (dir.startsWith(fileShortPrefix))
        {
            dir = dir.substring(fileShortPrefix.length());
        }
        else if (!dir.startsWith("/"))
        {
            dir = appendToPath(d, dir);
        }
        else
        {
            dir = appendToPath(dir, h);
        }

        String home = dir;
        dir = appendToPath(home, h);

        _dirPath = dir;
        _suppliedDirPath = d;

        /* set standard names for captured images */
        setOrigUri(createUri("orig.jpg"+e));
        setThumbUri(createUri("thumb.jpg"+e));
        setScaledUri(createUri("scaled.jpg"+e));
    }

    /**
     * Writes a copy of the table to options.properties in the capture directory, the same file the
     * handle-based constructors load. Keys for which CropFieldFilter.isFeatureKey is true are left
     * out of the copy only; the live table keeps them. Returns false when the file can't be
     * written.
     */
    public boolean saveParms()
    {
        boolean retVal = false;
        // copy all the properties except the feature keys
        Properties props = new Properties();
        Enumeration<?> keyobjs = _properties.propertyNames();
        while (keyobjs.hasMoreElements())
        {
            String k = (String)keyobjs.nextElement();
            // feature keys are not saved
            if (!CropFieldFilter.isFeatureKey(k)) {
                props.put(k, _properties.get(k));
            }
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(getPropsFilename());
            props.store(fos, "");
            fos.close();
            retVal = true;
        }
        catch (IOException e)
        {
        }
        return retVal;
    }

    public void setOrigUri(Uri u)
    {
    	String urlStr = u != null ? u.toString() : "";
        _properties.setProperty("origFileURL", urlStr);
    }

    public void setPicRotation(int rotation) {
        String rotStr = java.lang.Integer.toString(rotation);
        _properties.setProperty("picRotation", rotStr);
    }
    
    public void setScaledUri(Uri u)
    {
    	String urlStr = u != null ? u.toString() : "";
        _properties.setProperty("scaledFileURL", urlStr);
    }

    /**
     * Records a selection image under keys made of "selection_" plus assetId; for asset "a1" these
     * are selection_a1_width, _height, _uri and _crop. The uri entry holds the plain file path
     * inside the capture directory, from createUri(path).getPath(), not a Uri string. quad must
     * not be null, since Properties holds no null values.
     */
    public void setSelectionImage(String assetId, String path, int width, int height, String quad)
    {
        String key_prefix = "selection_" + assetId;
        String key_w = key_prefix + "_width";
        String key_h = key_prefix + "_height";
        String key_uri = key_prefix + "_uri";
        String key_crop = key_prefix + "_crop";
        _properties.setProperty(key_h, Integer.toString(height));
        _properties.setProperty(key_w, Integer.toString(width));
        Uri u = createUri(path);
        _properties.setProperty(key_uri, u.getPath());
        _properties.setProperty(key_crop, quad);
    }

    public void setSelectionKey(String assetId, String key, String val)
    {
        setTuningOpt("selection_" + assetId + key, val);
    }

    public void setThumbUri(Uri u)
    {
    	String thumbUri = u != null ? u.toString() : "";
        _properties.setProperty("thumbUri", thumbUri);
    }

    /**
     * A null key or value is logged and dropped instead of reaching Properties, which can't hold
     * nulls.
     */
    public void setTuningOpt(String key, String value)
    {
        if (key != null && value != null)
        {
            _properties.setProperty(key, value);
        }
        else
        {
            Log.d("MobileImagingParms", "Could not set tuning opt key (" + key + ") to value (" + value + ")");
        }
    }

    /**
     * Unknown keys are ignored, matching getUri's null for them.
     */
    public void setUri(String key, Uri u)
    {
        if (key.matches("origFileURL"))
        {
            setOrigUri(u);
        }
        else if (key.matches("thumbUri"))
        {
            setThumbUri(u);
        }
        else if (key.matches("scaledFileURL"))
        {
            setScaledUri(u);
        }
    }
    
    /**
     * Copies measurements from a crop result into the table; a null result changes nothing. Glare
     * is written only when it was tested. Sharpness goes to sharpnessROIMetric or sharpnessMetric
     * depending on the mode, and for any other mode it isn't written. Passport data wins over
     * check data when both flags are set.
     */
    public void updateFromCropInfo(CropInfo cinfo)
    {
        if (cinfo == null)
        {
            return;
        }
        setTuningOpt("cropInfoString", cinfo.toString());
        setTuningOpt("aspectRatio", Float.toString(cinfo.aspectRatio()));
        setTuningOpt("quadQuality", Float.toString(cinfo.quadQuality()));
        if (cinfo.glare_tested)
        {
            setTuningOpt("glareMetric", Float.toString(cinfo.glare));
        }
        if (cinfo.sharp_mode == CropMethodParams.SharpnessMode.REGION_OF_INTEREST.getValue())
        {
            setTuningOpt("sharpnessROIMetric", Float.toString(cinfo.sharpness));
        }
        else if (cinfo.sharp_mode == CropMethodParams.SharpnessMode.GENERAL.getValue())
        {
            setTuningOpt("sharpnessMetric", Float.toString(cinfo.sharpness));
        }
        if (cinfo.passport_set)
        {
            setTuningOpt("passportDataObj", new PassportResult(cinfo).toString());
        }
        else if (cinfo.check_set)
        {
            setTuningOpt("checkDataObj", new CheckResult(cinfo).toString());
        }
    }

    public void addSelectionId(String selId)
    {
        this._selectionIdList.add(selId);
    }

    public boolean getAnalysisOnlyEnabled()
    {
        return _analysisOnlyEnabled;
    }

    public boolean getAutocropEnabled()
    {
        return _autocropEnabled;
    }

    public boolean getBackgroundProgressDialogDisabled()
    {
        return _backgroundProgressDialogDisabled;
    }

    public boolean getBatchcaptureEnabled()
    {
        return _initialState_batchcapture;
    }

    public String getCacheDir()
    {
        return this._cachedir;
    }

    public boolean getCropEnabled()
    {
        return _cropEnabled;
    }

    /**
     * The size getters return 1 when their key is missing or not an integer.
     */
    public int getCropHeight()
    {
        return getIntProperty("cropHeight", 1);
    }

    /**
     * Returns "" rather than null when nothing was stored, as getCropRect does.
     */
    public String getCropQuad()
    {
        String retVal = _properties.getProperty("cropQuad");
        if (retVal == null)
        {
            retVal = "";
        }
        return retVal;
    }

    public String getCropRect()
    {
        String retVal = _properties.getProperty("cropRect");
        if (retVal == null)
        {
            retVal = "";
        }
        return retVal;
    }

    public int getCropWidth()
    {
        return getIntProperty("cropWidth", 1);
    }

    public String getHandle()
    {
        return _properties.getProperty("handle");
    }

    public boolean getMeasureglareEnabled()
    {
        return _measureglareEnabled;
    }

    public boolean getMeasuresharpEnabled()
    {
        return _measuresharpEnabled;
    }

    public int getOrigHeight()
    {
        return getIntProperty("origHeight", 1);
    }

    public int getOrigWidth()
    {
        return getIntProperty("origWidth", 1);
    }

    public int getScaledHeight()
    {
        return getIntProperty("scaledHeight", 1);
    }

    public int getScaledWidth()
    {
        return getIntProperty("scaledWidth", 1);
    }

    // simple composite getters
    public boolean getSelectionEnabled()
    {
        return _selectionEnabled;
    }

    /**
     * Returns the live Vector rather than a copy, so changes made by callers stay in this object.
     */
    public List<String> getSelectionIdList()
    {
        return this._selectionIdList;
    }

    public String getSharpnessMode()
    {
        return _sharpnessMode;
    }

    public boolean getShowBatchModeControl()
    {
        return _showControl_batchcapture;
    }

    public int getThumbHeight()
    {
        return getIntProperty("thumbHeight", 1);
    }

    public int getThumbWidth()
    {
        return getIntProperty("thumbWidth", 1);
    }


    public String getTuningOpt(String key)
    {
        return _properties.getProperty(key);
    }

    /**
     * Falls back to "photo" only when the key is absent. An empty stored type, which the
     * new-capture JSON constructor writes when "type" is missing, comes back as "".
     */
    public String getType()
    {
        String retVal = _properties.getProperty("type");
        if (retVal == null)
        {
            retVal = "photo";
        }
        return retVal;
    }

    public boolean getWhitebalanceEnabled()
    {
        return _whitebalanceEnabled;
    }

    public boolean isCameraCapture()
    {
        return _isCameraCapture;
    }

    public boolean isDisklessModeEnabled()
    {
        return this._disklessModeEnabled;
    }

    public boolean isInitialCapture()
    {
        return _isInitialCapture;
    }

    public void setCropEnabled(boolean val)
    {
        _cropEnabled = val;
    }

    public void setCropHeight(int val)
    {
        _properties.setProperty("cropHeight", Integer.toString(val));
    }

    /**
     * getCropMethod later passes this stored text to CropMethod.fromName.
     */
    public void setCropMethod(CropMethod cropMethod)
    {
        _properties.setProperty("cropMethod", cropMethod.toString());
    }

    /**
     * A null value is stored as "", since Properties can't hold null; setCropRect does the same.
     */
    public void setCropQuad(String val)
    {
        if (val == null)
        {
            val = "";
        }
        _properties.setProperty("cropQuad", val);
    }

    public void setCropRect(String val)
    {
        if (val == null)
        {
            val = "";
        }
        _properties.setProperty("cropRect", val);
    }

    public void setCropWidth(int val)
    {
        _properties.setProperty("cropWidth", Integer.toString(val));
    }

    public void setOrigHeight(int val)
    {
        _properties.setProperty("origHeight", Integer.toString(val));
    }

    public void setOrigWidth(int val)
    {
        _properties.setProperty("origWidth", Integer.toString(val));
    }

    public void setScaledHeight(int val)
    {
        _properties.setProperty("scaledHeight", Integer.toString(val));
    }

    public void setScaledWidth(int val)
    {
        _properties.setProperty("scaledWidth", Integer.toString(val));
    }

    public void setSelectionEnabled(boolean val)
    {
        this._selectionEnabled = val;
    }

    public void setThumbHeight(int val)
    {
        _properties.setProperty("thumbHeight", Integer.toString(val));
    }

    @Deprecated
    public void setThumbScale(float thumbScale)
    {
        _properties.setProperty("thumbScale", Float.toString(thumbScale));
    }

    public void setThumbWidth(int val)
    {
        _properties.setProperty("thumbWidth", Integer.toString(val));
    }

    public void setWhitebalanceEnabled(boolean val)
    {
        _whitebalanceEnabled = val;
    }

    /**
     * Reopens an existing capture by handle. It sets up the same directory layout and URIs as a
     * new capture, then loads the saved options.properties, whose entries replace any of the same
     * name. The JSON type defaults and tuning are applied only after that file loads; if it can't
     * be opened, the object keeps just the handle and standard URIs. Camera and initial-capture
     * flags are false here.
     */
    public ImageParms(String hand, String dirpath, String cachedir, JSONObject jobj)
    {
        this._properties = new Properties();

        this._autocropEnabled = jobj.optBoolean("enableAutocrop", false);
        this._analysisOnlyEnabled = jobj.optBoolean("enableAnalysisOnly", false);
        this._measureglareEnabled = jobj.optBoolean("enableGlareCalc", false);
        this._measuresharpEnabled = jobj.optBoolean("enableSharpnessCalc", false);
        this._sharpnessMode = jobj.optString("sharpnessMode", "sharpnessModeROI");

        this._suppliedDirPath = dirpath;
        this._cachedir = cachedir;
        this._isCameraCapture = false;
        this._isInitialCapture = false;
        this._disklessModeEnabled = false;
        this._backgroundProgressDialogDisabled = jobj.optBoolean("disableBackgroundProgressDialog", false);
        setHandleAndDirpath(hand, dirpath);

        String fname = getPropsFilename();
        try
        {
            FileInputStream fis = new FileInputStream(fname);
            this._properties.load(fis);
            fis.close();
            // The type comes from the JSON, not the file. A non-empty one replaces the saved type
            // and rewrites its defaults over the loaded values before tuning is applied.
            String type = jobj.optString("type");
            if (type.length() > 0)
            {
                _properties.setProperty("type", type);
                defaultTuning(type);
            }
            updateTuning(jobj);
        }
        catch (IOException e)
        {
            // expect to throw file not existing
        }
    }

    /**
     * Same as the four-argument constructor, but ext is appended to the standard image names
     * through the three-argument setHandleAndDirpath. Saved URIs from the file still replace them
     * once it loads.
     */
    public ImageParms(String ext, String hand, String dirpath, String cachedir, JSONObject jobj)
    {
        this._properties = new Properties();

        this._autocropEnabled = jobj.optBoolean("enableAutocrop", false);
        this._analysisOnlyEnabled = jobj.optBoolean("enableAnalysisOnly", false);
        this._measureglareEnabled = jobj.optBoolean("enableGlareCalc", false);
        this._measuresharpEnabled = jobj.optBoolean("enableSharpnessCalc", false);
        this._sharpnessMode = jobj.optString("sharpnessMode", "sharpnessModeROI");

        this._suppliedDirPath = dirpath;
        this._cachedir = cachedir;
        this._isCameraCapture = false;
        this._isInitialCapture = false;
        this._disklessModeEnabled = false;
        this._backgroundProgressDialogDisabled = jobj.optBoolean("disableBackgroundProgressDialog", false);
        setHandleAndDirpath(hand, dirpath, ext);

        String fname = getPropsFilename();
        try
        {
            FileInputStream fis = new FileInputStream(fname);
            this._properties.load(fis);
            fis.close();
            String type = jobj.optString("type");
            if (type.length() > 0)
            {
                _properties.setProperty("type", type);
                defaultTuning(type);
            }
            updateTuning(jobj);
        }
        catch (IOException e)
        {
            // expect to throw file not existing
        }
    }

    /**
     * Construct an ImageParms from a JSON options object.
     *
     * @param jobj capture options
     * @param suppliedDirPath base directory for relative cache dirs
     */
    public ImageParms(JSONObject jobj, String suppliedDirPath)
    {
        // Starts a new capture. A random UUID handle gives it a fresh directory, the type is
        // stored even when empty, and the cache dir is also kept as a property. defaultTuning runs
        // before updateTuning so JSON tuning wins. Any source other than "camera", including a
        // missing one, marks a non-camera capture.
        _properties = new Properties();
        _suppliedDirPath = suppliedDirPath;
        _cachedir = jobj.optString("cachedir");

        _autocropEnabled = jobj.optBoolean("enableAutocrop", false);
        _analysisOnlyEnabled = jobj.optBoolean("enableAnalysisOnly", false);
        _cropEnabled = jobj.optBoolean("enableCrop", true);
        _selectionEnabled = jobj.optBoolean("enableSelection", false);
        _whitebalanceEnabled = jobj.optBoolean("enableWhitebalance", false);
        _measureglareEnabled = jobj.optBoolean("enableGlareCalc", false);
        _measuresharpEnabled = jobj.optBoolean("enableSharpnessCalc", false);
        _sharpnessMode = jobj.optString("sharpnessMode", "sharpnessModeROI");
        _initialState_batchcapture = jobj.optBoolean("initialState_batchCapture", false);
        _showControl_batchcapture = jobj.optBoolean("showControl_batchCapture", false);
        _isCameraCapture = jobj.optString("source").equals("camera");
        _isInitialCapture = true;
        _disklessModeEnabled = false;
        _backgroundProgressDialogDisabled = jobj.optBoolean("disableBackgroundProgressDialog", false);

        final String handle = UUID.randomUUID().toString();
        setHandleAndDirpath(handle, suppliedDirPath);

        String type = jobj.optString("type");
        _properties.setProperty("type", type);
        _properties.setProperty("cachedir", this._cachedir);
        defaultTuning(type);
        updateTuning(jobj);
    }

    /**
     * Starts a new capture from an existing one. Flags and properties carry over, except keys for
     * which CropFieldFilter.isCropField is true. A new UUID handle and the original's supplied
     * directory give it its own folder, and setHandleAndDirpath replaces the copied handle and
     * image URIs. The selection id list starts empty.
     */
    public ImageParms(ImageParms parms)
    {
        _properties = new Properties();
        _cachedir = parms._cachedir;
        _isCameraCapture = parms._isCameraCapture;
        _isInitialCapture = true;
        _cropEnabled = parms._cropEnabled;
        _selectionEnabled = parms._selectionEnabled;
        _whitebalanceEnabled = parms._whitebalanceEnabled;
        _initialState_batchcapture = parms._initialState_batchcapture;
        _showControl_batchcapture = parms._showControl_batchcapture;
        _disklessModeEnabled = parms._disklessModeEnabled;
        _measureglareEnabled = parms._measureglareEnabled;
        _autocropEnabled = parms._autocropEnabled;
        _analysisOnlyEnabled = parms._analysisOnlyEnabled;
        _measuresharpEnabled = parms._measuresharpEnabled;
        _sharpnessMode = parms._sharpnessMode;
        _backgroundProgressDialogDisabled = parms._backgroundProgressDialogDisabled;

        // copy over all the properties except the crop fields
        Enumeration<Object> keyobjs = parms._properties.keys();
        while (keyobjs.hasMoreElements())
        {
            String k = (String)keyobjs.nextElement();
            // if the key is not a crop field, copy it
            if (!CropFieldFilter.isCropField(k)) {
                _properties.put(k, parms._properties.get(k));
            }
        }

        final String handle = UUID.randomUUID().toString();
        setHandleAndDirpath(handle, parms._suppliedDirPath);
    }

    /**
     * Builds settings without a directory or handle. The paths stay empty, so getDirPath returns
     * "" and creates nothing, and no image URIs are set. The type and its defaults are set only
     * for a non-empty type. Of the constructors, only this one reads enableDisklessMode.
     */
    public ImageParms(JSONObject jobj)
    {
        _properties = new Properties();
        _suppliedDirPath = "";
        _cachedir = "";
        _dirPath = "";
        _properties = new Properties();

        _autocropEnabled = jobj.optBoolean("enableAutocrop", false);
        _analysisOnlyEnabled = jobj.optBoolean("enableAnalysisOnly", false);
        _cropEnabled = jobj.optBoolean("enableCrop", true);
        _selectionEnabled = jobj.optBoolean("enableSelection", false);
        _whitebalanceEnabled = jobj.optBoolean("enableWhitebalance", false);
        _measureglareEnabled = jobj.optBoolean("enableGlareCalc", false);
        _measuresharpEnabled = jobj.optBoolean("enableSharpnessCalc", false);
        _sharpnessMode = jobj.optString("sharpnessMode", "sharpnessModeROI");
        _initialState_batchcapture = jobj.optBoolean("initialState_batchCapture", false);
        _showControl_batchcapture = jobj.optBoolean("showControl_batchCapture", false);
        _disklessModeEnabled = jobj.optBoolean("enableDisklessMode", false);
        _backgroundProgressDialogDisabled = jobj.optBoolean("disableBackgroundProgressDialog", false);

        String type = jobj.optString("type");
        if (type.length() > 0)
        {
            _properties.setProperty("type", type);
            defaultTuning(type);
        }
        updateTuning(jobj);
    }

    /**
     * Copies every entry of the "tuning" object into the table, overwriting keys with the same
     * name. optString turns numbers and booleans into text, so 25 becomes "25". Without a "tuning"
     * object, getJSONObject throws and nothing changes.
     */
    private void updateTuning(JSONObject jobj)
    {
        try
        {
            JSONObject tobj = jobj.getJSONObject("tuning");
            Iterator<?> iter = tobj.keys();
            while (iter.hasNext())
            {
                Object keyo = iter.next();
                if (keyo instanceof String)
                {
                    String key = (String) keyo;
                    String val = tobj.optString(key);
                    _properties.setProperty(key, val);
                }
            }
        }
        catch (JSONException e)
        {
        	// ok
        }
    }
}
