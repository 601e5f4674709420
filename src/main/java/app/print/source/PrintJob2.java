/*
 * Holds one print job's settings and metadata, and moves them between three forms: a JSON object,
 * an Android Parcel, and a copy of another job. Three settings can arrive under two JSON keys each
 * (nUp/nup, uploadDate/date, filename/name), so each is kept in two fields. The getters getNUp,
 * getUploadDate and getFilename merge each pair, and the matching setters write both fields. Raw
 * strings are turned into richer answers only when asked for: the duplex string into a
 * DuplexOption, status into a readiness check against a ServiceProvider, and the stored late-bind
 * text into a PrintOptions object. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package app.print.source;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.printer.FileNameUtils;

import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions.DuplexOption;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider.ProviderType;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected and animate fields and the parsed lateBindOptions are never written to the Parcel.
 * A job recreated from a Parcel therefore starts selected and animate at false, and rebuilds its
 * options from latebindOptionsStr when they are asked for.
 */
public class PrintJob2 implements Parcelable {

    // ---------------------------------------------------------
    // constants
    // ---------------------------------------------------------
    private static final String INVALID_FILENAME_PREFIX = "?????";
    /**
     * Charset name passed to URLDecoder in getFilename.
     */
    private static final String UTF_8 = "UTF-8";
    /**
     * isDocumentReady compares this to status ignoring case, so "conversion_success" also counts
     * as ready.
     */
    private static final String STATUS_CONVERSION_SUCCESS = "CONVERSION_SUCCESS";
    private static final boolean DEFAULT_COLOR = true;
    private static final int DEFAULT_COPIES = 1;
    /**
     * getDuplexOption maps this default to ONE_SIDED.
     */
    private static final String DEFAULT_DUPLEX = "off";
    /**
     * duplexType is consulted only when duplex is "true", and this default matches none of its
     * branches, so that combination yields ONE_SIDED.
     */
    private static final String DEFAULT_DUPLEX_TYPE = "Simplex";
    private static final String DEFAULT_DESCRIPTION = "";
    private static final String DEFAULT_EMAIL = "";
    private static final String DEFAULT_FILENAME = "";
    private static final String DEFAULT_ID = "";
    private static final String DEFAULT_MIMETYPE = "";
    /**
     * Also the "unchanged" marker in getNUp: a field equal to 1 is skipped in favour of the other
     * field of the pair.
     */
    private static final int DEFAULT_NUP = 1;
    private static final String DEFAULT_SITE = "";
    /**
     * Used when the JSON has neither pageCount nor numPages.
     */
    private static final int DEFAULT_NUM_PAGES = 0;
    private static final String DEFAULT_TITLE = "";
    private static final String DEFAULT_SUBMIT_ADDRESS = "";
    private static final String DEFAULT_OWNER = "";
    private static final String DEFAULT_STATUS = "";
    private static final long DEFAULT_STATUS_DATE = 0;
    private static final String DEFAULT_PAPER_SIZE = "";
    private static final String DEFAULT_SOURCE = "";
    private static final String DEFAULT_STAPLE = "";
    private static final String DEFAULT_HOLE_PUNCH = "";
    private static final boolean DEFAULT_SELECTED = false;
    private static final boolean DEFAULT_HAS_PRINT_OPTIONS = false;
    private static final String DEFAULT_LATE_BIND_OPTIONS = "";
    /**
     * Shared default of uploadDate and date, and the "unset" marker getUploadDate checks before
     * falling back to date.
     */
    private static final long DEFAULT_UPLOAD_DATE = 0;
    private static final int DEFAULT_PRIORITY = 0;

    /* 
     * Possible JSON attribute names
     */
    private static final String JSON_COLOR = "color";
    private static final String JSON_COPIES = "copies";
    /**
     * org.json keys are case-sensitive, so "nUp" here and "nup" below are read into separate
     * fields, nUp and nup.
     */
    private static final String JSON_NUP_V1 = "nUp";
    private static final String JSON_DUPLEX = "duplex";
    private static final String JSON_DUPLEX_TYPE = "duplexType";
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_EMAIL = "email";
    private static final String JSON_FILENAME = "filename";
    private static final String JSON_ID = "id";
    private static final String JSON_MIMETYPE = "mimeType";
    /**
     * Read into nup; getNUp only uses it when nUp is still 1.
     */
    private static final String JSON_NUP_V2 = "nup";
    private static final String JSON_SITE = "site";
    /**
     * Read only when pageCount is absent or null.
     */
    private static final String JSON_NUM_PAGES = "numPages";
    private static final String JSON_TITLE = "title";
    private static final String JSON_SUBMIT_ADDRESS = "submitAddress";
    private static final String JSON_USERID = "userId";
    private static final String JSON_UPLOAD_DATE = "uploadDate";
    private static final String JSON_STATUS = "status";
    private static final String JSON_STATUS_DATE = "statusDate";
    private static final String JSON_PRIORITY = "priority";
    private static final String JSON_PAPER_SIZE = "paperSize";
    private static final String JSON_SOURCE = "source";
    private static final String JSON_STAPLE = "staple";
    private static final String JSON_HOLE_PUNCH = "holePunch";
    /**
     * Read into date, the fallback for uploadDate.
     */
    private static final String JSON_DATE = "date";
    private static final String JSON_NAME = "name";
    private static final String JSON_HAS_PRINT_OPTIONS = "hasPrintOptions";
    private static final String JSON_LATE_BIND_OPTIONS = "latebindOptions";
    /**
     * Takes precedence over numPages in readPageCountObject.
     */
    private static final String JSON_PAGE_COUNT = "pageCount";
    /**
     * readColorObject compares a non-Boolean color value to this, ignoring case.
     */
    private static final String JSON_VALUE_YES = "yes";
 
    // ---------------------------------------------------------
    // member data
    // ---------------------------------------------------------
    private boolean animate;
    /**
     * Defaults to true (colour) when the JSON has no color value.
     */
    private boolean color;
    private String description;
    /**
     * Raw duplex text; getDuplexOption interprets it case-sensitively.
     */
    private String duplex;
    /**
     * Only meaningful when duplex is exactly "true".
     */
    private String duplexType;
    private String email;
    /**
     * Preferred over name by getFilename unless empty; may hold URL-encoded text.
     */
    private String filename;
    private String id;
    private int copies;
    private String mimeType;
    /**
     * Paired with nup; read through getNUp, which prefers this field when it is not 1.
     */
    private int nUp;
    private String site;
    /**
     * Filled from pageCount, else numPages, else 0.
     */
    private int numPages;
    private String title;
    private String submitAddress;
    private String owner;
    /**
     * Compared against STATUS_CONVERSION_SUCCESS for SaaS providers in isDocumentReady.
     */
    private String status;
    private long statusDate;
    private int priority;
    private String paperSize;
    private String source;
    private String staple;
    private String holePunch;
    private boolean selected;
    /**
     * Overwritten with a fresh PrintOptions on every getLateBindOptions call; not parcelled and
     * not copied.
     */
    private PrintOptions lateBindOptions;
	
    // ---------------------------------------------------------
    // member data
    // ---------------------------------------------------------
    private String name;
    /**
     * Paired with date; getUploadDate returns this when it is non-zero.
     */
    private long uploadDate;
    /**
     * Fallback for nUp in getNUp.
     */
    private int nup;
    /**
     * Fallback for uploadDate in getUploadDate.
     */
    private long date;
    private boolean hasPrintOptions;
    /**
     * Raw JSON text of the late-bind options. It stays null after the JSON constructor when that
     * key is missing; getLateBindOptions treats null as empty options.
     */
    private String latebindOptionsStr;
	
    
    // ---------------------------------------------------------
    // Parcelable creator
    // ---------------------------------------------------------
    public static final Parcelable.Creator<PrintJob2> CREATOR
            = new Parcelable.Creator<PrintJob2>() {
        // Required by Android to rebuild a job from a Parcel; delegates to the Parcel constructor.
        public PrintJob2 createFromParcel(Parcel in) {
            return new PrintJob2(in);
        }
         
        // Lets Android allocate typed arrays of jobs; the slots start null.
        public PrintJob2[] newArray(int size) {
            return new PrintJob2[size];
        }
    };

    
    // ---------------------------------------------------------
    // default constructor
    // ---------------------------------------------------------
    public PrintJob2() {

        // initialize member data with default values
        id = DEFAULT_ID;
        // Every field starts non-null, so the String methods later called in getFilename,
        // getDuplexOption and isDocumentReady work on empty strings. The fields selected and
        // animate are set here; the object lateBindOptions is left null until getLateBindOptions
        // builds it.
        filename = DEFAULT_FILENAME;
        description = DEFAULT_DESCRIPTION;
        email = DEFAULT_EMAIL;
        uploadDate = DEFAULT_UPLOAD_DATE;
        copies = DEFAULT_COPIES;
         nUp = DEFAULT_NUP;
        duplex = DEFAULT_DUPLEX;
        duplexType = DEFAULT_DUPLEX_TYPE;
        color = DEFAULT_COLOR;
        priority = DEFAULT_PRIORITY;
        mimeType = DEFAULT_MIMETYPE;
        owner = DEFAULT_OWNER;
        selected = DEFAULT_SELECTED;
        animate = false;
        // With both filename and name empty, getFilename decodes "" and returns "".
        name = DEFAULT_FILENAME;
        site = DEFAULT_SITE;
        title = DEFAULT_TITLE;
        submitAddress = DEFAULT_SUBMIT_ADDRESS;
        // Both date fields are 0, so getUploadDate returns 0 until one is set.
        date = DEFAULT_UPLOAD_DATE;
        numPages = DEFAULT_NUM_PAGES;
        nup = DEFAULT_NUP;
        staple = DEFAULT_STAPLE;
        holePunch = DEFAULT_HOLE_PUNCH;
        paperSize = DEFAULT_PAPER_SIZE;
        source = DEFAULT_SOURCE;
        status = DEFAULT_STATUS;
        statusDate = DEFAULT_STATUS_DATE;
        hasPrintOptions = DEFAULT_HAS_PRINT_OPTIONS;
        latebindOptionsStr = DEFAULT_LATE_BIND_OPTIONS;
    }
  
    // ---------------------------------------------------------
    // copy constructor
    // ---------------------------------------------------------
    public PrintJob2(PrintJob2 printjob) {

        // Most fields go through public getters. Where a getter merges a field pair, both fields
        // of the copy receive the merged value.
        id = printjob.getId();
        // Read directly because getFilename would return the decoded text or the fallback name
        // rather than the raw value.
        filename = printjob.filename;
        description = printjob.getDescription();
        email = printjob.getEmail();
        // Merged value: for a source with uploadDate 0 and date 1500, both uploadDate and date of
        // the copy become 1500.
        uploadDate = printjob.getUploadDate();
        copies = printjob.getCopies();
        // Merged value: for a source with nUp 1 and nup 4, both nUp and nup of the copy become 4.
        nUp = printjob.getNUp();
        duplex = printjob.getDuplex();
        duplexType = printjob.getDuplexType();
        color = printjob.getColor();
        priority = printjob.getPriority();
        mimeType = printjob.getMimeType();
        owner = printjob.getOwner();
        selected = printjob.isSelected();
        animate = printjob.isAnimate();
        // name is copied from the source job's raw name field, still URL-encoded.
        name = printjob.name;
        site = printjob.getSite();
        title = printjob.getTitle();
        submitAddress = printjob.getSubmitAddress();
        date = printjob.getUploadDate();
        numPages = printjob.getNumPages();
        nup = printjob.getNUp();
        staple = printjob.getStaple();
        holePunch = printjob.getHolePunch();
        paperSize = printjob.getPaperSize();
        source = printjob.getSource();
        status = printjob.getStatus();
        statusDate = printjob.getStatusDate();
        hasPrintOptions = printjob.hasPrintOptions();
        // Only the raw string is copied; the copy builds its own PrintOptions on demand.
        latebindOptionsStr = printjob.getLateBindOptionsStr();
    }
    
    // ---------------------------------------------------------
    // Parcelable Constructor
    // ---------------------------------------------------------
    public PrintJob2(Parcel dest) {
    	
        // Each read must match writeToParcel one-for-one in type and position. A field added to
        // one side without the other shifts every later value.
        id = dest.readString();
        filename = dest.readString();
        description = dest.readString();
        email = dest.readString();
        uploadDate = dest.readLong();
        copies = dest.readInt();
        nUp = dest.readInt();
        duplex = dest.readString();
        duplexType = dest.readString();
        // Written as 1 or 0; any non-zero int reads back as true.
        color = (dest.readInt() != 0);
        priority = dest.readInt();
        mimeType = dest.readString();
        owner = dest.readString();
    	name = dest.readString();
        site = dest.readString();;
        title = dest.readString();
        submitAddress = dest.readString();
        date = dest.readLong();
        numPages = dest.readInt();
        nup = dest.readInt();
        staple = dest.readString();
        holePunch = dest.readString();
        paperSize = dest.readString();
        source = dest.readString();
        status = dest.readString();
        statusDate = dest.readLong();
        hasPrintOptions = (dest.readByte() != 0);
        latebindOptionsStr = dest.readString();
    }

    // ---------------------------------------------------------
    // constructor taking json object as argument
    // ---------------------------------------------------------
    public PrintJob2(JSONObject json) throws JSONException {

        // get all the properties that should be inside the json object
        id = (json.isNull(JSON_ID)) ? DEFAULT_ID : json.getString(JSON_ID);
        filename = (json.isNull(JSON_FILENAME)) ? DEFAULT_FILENAME : json.getString(JSON_FILENAME);
        description = (json.isNull(JSON_DESCRIPTION)) ? DEFAULT_DESCRIPTION : json.getString(JSON_DESCRIPTION);
        email = (json.isNull(JSON_EMAIL)) ? DEFAULT_EMAIL : json.getString(JSON_EMAIL);
        uploadDate = (json.isNull(JSON_UPLOAD_DATE)) ? DEFAULT_UPLOAD_DATE : json.getLong(JSON_UPLOAD_DATE);
        copies = (json.isNull(JSON_COPIES)) ? DEFAULT_COPIES : json.getInt(JSON_COPIES);
        nUp =  (json.isNull(JSON_NUP_V1)) ? DEFAULT_NUP : json.getInt(JSON_NUP_V1);
        duplex = (json.isNull(JSON_DUPLEX)) ? DEFAULT_DUPLEX : json.getString(JSON_DUPLEX);
        duplexType = (json.isNull(JSON_DUPLEX_TYPE)) ? DEFAULT_DUPLEX_TYPE : json.getString(JSON_DUPLEX_TYPE);
        priority = (json.isNull(JSON_PRIORITY)) ? DEFAULT_PRIORITY : json.getInt(JSON_PRIORITY);
        mimeType = (json.isNull(JSON_MIMETYPE)) ? DEFAULT_MIMETYPE : json.getString(JSON_MIMETYPE);
        // Owner comes from the "userId" key.
        owner = (json.isNull(JSON_USERID)) ? DEFAULT_OWNER : json.getString(JSON_USERID);
        // Falls back to the same empty default as filename.
        name = (json.isNull(JSON_NAME)) ? DEFAULT_FILENAME : json.getString(JSON_NAME);
        site = (json.isNull(JSON_SITE)) ? DEFAULT_SITE : json.getString(JSON_SITE);
        title = (json.isNull(JSON_TITLE)) ? DEFAULT_TITLE : json.getString(JSON_TITLE);
        submitAddress = (json.isNull(JSON_SUBMIT_ADDRESS)) ? DEFAULT_SUBMIT_ADDRESS : json.getString(JSON_SUBMIT_ADDRESS);
        // The "date" key has no default of its own and reuses the upload-date default of 0.
        date = (json.isNull(JSON_DATE)) ? DEFAULT_UPLOAD_DATE : json.getLong(JSON_DATE);
        nup = (json.isNull(JSON_NUP_V2)) ? DEFAULT_NUP : json.getInt(JSON_NUP_V2);
        staple = (json.isNull(JSON_STAPLE)) ? DEFAULT_STAPLE : json.getString(JSON_STAPLE);
        holePunch = (json.isNull(JSON_HOLE_PUNCH)) ? DEFAULT_HOLE_PUNCH : json.getString(JSON_HOLE_PUNCH);
        paperSize = (json.isNull(JSON_PAPER_SIZE)) ? DEFAULT_PAPER_SIZE : json.getString(JSON_PAPER_SIZE);
        source = (json.isNull(JSON_SOURCE)) ? DEFAULT_SOURCE : json.getString(JSON_SOURCE);
        status = (json.isNull(JSON_STATUS)) ? DEFAULT_STATUS : json.getString(JSON_STATUS);
        statusDate = (json.isNull(JSON_STATUS_DATE)) ? DEFAULT_STATUS_DATE : json.getLong(JSON_STATUS_DATE);
        hasPrintOptions = json.isNull(JSON_HAS_PRINT_OPTIONS) ? DEFAULT_HAS_PRINT_OPTIONS : json.getBoolean(JSON_HAS_PRINT_OPTIONS);

        // Color, page count and late-bind options each need more than a single null check, so
        // separate helpers read them.
        readColorObject(json);
        readPageCountObject(json);
        readLateBindOptions(json);
    }
    
    // ---------------------------------------------------------
    // helper function to handle Boolean vs Yes/No to read the json object color 
    // ---------------------------------------------------------
    private void readColorObject(JSONObject json) throws JSONException {
        // Accepts either a JSON boolean or a yes/no string. For example, true gives true, "YES"
        // gives true, "no" gives false, and a missing value gives the default true.
        if (json.isNull(JSON_COLOR)) {
            color = DEFAULT_COLOR;
        } else {
            Object colorObj = json.get(JSON_COLOR);
         
            if (colorObj instanceof Boolean) {
                color = json.getBoolean(JSON_COLOR);
            } else {
                // A non-Boolean value is read as text and is true only when it equals "yes",
                // ignoring case.
                color = json.getString(JSON_COLOR).equalsIgnoreCase(JSON_VALUE_YES);
            }
        }
    }
    
    /**
     * Leaves latebindOptionsStr untouched when the key is absent or null, so after the JSON
     * constructor it stays null.
     */
    private void readLateBindOptions(JSONObject json) throws JSONException {
        if (!json.isNull(JSON_LATE_BIND_OPTIONS))
        {
            latebindOptionsStr = json.getString(JSON_LATE_BIND_OPTIONS);
        }
    }
    
    /**
     * For example, {"pageCount":3,"numPages":5} gives 3, {"numPages":5} gives 5, and neither key
     * gives 0.
     */
    private void readPageCountObject(JSONObject json) throws JSONException {
        // Check if a valid pageCount object is in the JSON
        if (!json.isNull(JSON_PAGE_COUNT)) {
            numPages = json.getInt(JSON_PAGE_COUNT);
        } else if (!json.isNull(JSON_NUM_PAGES)) {
            numPages = json.getInt(JSON_NUM_PAGES);
        } else {
            // No page count object. Use default value.
            numPages = DEFAULT_NUM_PAGES;
        }
    }

    // ---------------------------------------------------------
    // public class methods
    // ---------------------------------------------------------
    
    public JobOptions.DuplexOption getDuplexOption() {
        // Maps the duplex text with case-sensitive equals. "off" or "false" give one-sided;
        // "short", "long" and "Printer" map directly; "true" defers to duplexType. Any other text,
        // such as "LONG" or "on", gives ONE_SIDED.
        DuplexOption duplexOption;
        
        if (duplex.equals("off") || duplex.equals("false")){
            duplexOption = DuplexOption.ONE_SIDED;
            
        } else if (duplex.equals("short")){
            duplexOption = DuplexOption.SHORT_EDGE;
            
        } else if (duplex.equals("long")){
            duplexOption = DuplexOption.LONG_EDGE;
            
        } else if (duplex.equals("Printer")){
            duplexOption = DuplexOption.PRINTER;
            
        } else if (duplex.equals("true")){
            // For example, duplex "true" with duplexType "LongEdge" gives LONG_EDGE.
            if (duplexType.equals("ShortEdge")){
                duplexOption = DuplexOption.SHORT_EDGE;
                
            } else if (duplexType.equals("LongEdge")){
                duplexOption = DuplexOption.LONG_EDGE;
                
            } else if (duplexType.equals("Printer")) {
                duplexOption = DuplexOption.PRINTER;
                
            } else {
                // Reached with the default duplexType "Simplex", or any other unmatched type.
                duplexOption = DuplexOption.ONE_SIDED;
            }
            
        } else {
            duplexOption = DuplexOption.ONE_SIDED;
        }
        
        return duplexOption;
    }
    
    /**
     * This method is intended to determine the filename for the print job:
     *   if the filename is set, that file name is used,
     *   otherwise the Job name is used.
     * The result is URL-decoded.
     * @return The filename of the document to print.
     */
    public String getFilename() {
        // If filename is empty, the job name is used instead, and either value is then
        // URL-decoded.
        String tempFilename = null;
        
        if (!filename.isEmpty()) {
            // use the filename as the filename
            tempFilename = filename;
        }
        else {
            tempFilename = name;
        }

        // tempFilename should now as least contain the Job name used by the queue,
        // i.e. if it is non-null then return it as the filename
        final String sifFilename;
        try {
            
            // URLDecoder turns %XX escapes and '+' into characters, so "Q3%20report+v2.pdf"
            // becomes "Q3 report v2.pdf".
            sifFilename = URLDecoder.decode(tempFilename, UTF_8);
        }
        catch (Exception e) {
            // A malformed % escape makes URLDecoder throw. The result is then
            // INVALID_FILENAME_PREFIX followed by the extension taken from name, even when
            // filename was the value being decoded.
            final String ext = FileNameUtils.getExtension(name);
            tempFilename = INVALID_FILENAME_PREFIX + ext;
            Log.d("###", "filename was not successfully decoded");
            return tempFilename;
        }
        return sifFilename;
    }      

    
    /**
     * Parses latebindOptionsStr into a new PrintOptions on each call and stores it in
     * lateBindOptions. When the string is null, or is not valid JSON object text, the options are
     * built from an empty JSONObject instead, so a result is always returned.
     */
    public PrintOptions getLateBindOptions() {
        if (latebindOptionsStr != null)
        {
            try {
                JSONObject json = new JSONObject(latebindOptionsStr);
                lateBindOptions = new PrintOptions(json);
            } catch (JSONException ex) {
                JSONObject json = new JSONObject();
                lateBindOptions = new PrintOptions(json);
            }
        } else {
            JSONObject json = new JSONObject();
            lateBindOptions = new PrintOptions(json);
        }
        return lateBindOptions;
    }

    /**
     * This method returns the number of pages to print per side (e.g. 4-up).
     * This method checks the 'nUp' and 'nup' attributes for a non-default value.
     * @return The number of pages to print per side.
     */
    public int getNUp() {
        // For example: nUp 2 and nup 4 give 2; nUp 1 and nup 4 give 4; both 1 give 1.
        int tempNUp = DEFAULT_NUP;

        if (nUp != DEFAULT_NUP) {
            // use nUp if it has changed from the default value
            tempNUp = nUp;
        }
        else if (nup != 1){
            // otherwise, use nup with any non-default value
            tempNUp = nup;
        } 
        
        return tempNUp;
    }

    /**
     * This method returns the date of the print job, if available, or 0.
     * This method checks the 'uploadDate' attribute for a non-default value and falls back to 'date'.
     * @return The date to use, or 0 if no date is available.
     */
    public long getUploadDate() {
        // For example: uploadDate 0 and date 1500 give 1500; uploadDate 900 gives 900 whatever
        // date holds.
        long tempUploadDate = DEFAULT_UPLOAD_DATE;

        if (uploadDate != DEFAULT_UPLOAD_DATE) {
            // use non-default uploadDate (i.e. != 0)
            tempUploadDate = uploadDate;
        }
        else {
            // otherwise, use date
            tempUploadDate = date;
        } 
        
        return tempUploadDate;
    }

    /***
     * This method determines if the document can be rendered.
     * 
     * @param lsp
     * @return true if the document can be rendered
     */
    public boolean isDocumentReady(ServiceProvider lsp) {
        // A null provider, or a provider type other than the two checked below, leaves the result
        // false.
        boolean ready = false;
        if (lsp != null) {
            // On-premise providers are treated as ready at once; SaaS providers depend on the
            // job's conversion status.
            ProviderType type = lsp.getType();
            // printjob must be ready for rendering
            if (type == ServiceProvider.ProviderType.TYPE_LSP_PREMISE) {
                // no status support
                ready = true;
            }
            else if (type == ServiceProvider.ProviderType.TYPE_LSPSAAS) {
                // check the status
                ready = status.equalsIgnoreCase(STATUS_CONVERSION_SUCCESS);
            }
        }
        return ready;
    }
    
    /***
     * This method sets the filename.
     * 
     * @param newFilename value of the filename
     */
    public void setFilename(String newFilename) {
        // Writes both fields, so getFilename returns this value whichever field it reads. The
        // value is still URL-decoded on read, so "a+b.pdf" comes back as "a b.pdf".
        filename = newFilename;
        name = newFilename;
    }      

    /***
     * This method sets the NUp.
     * 
     * @param newNUp value of the NUp
     */
    public void setNUp(int newNUp) {
        // Writes both fields, so getNUp returns newNUp, including 1, since both fields then hold
        // it.
        nUp = newNUp;
        nup = newNUp;
    }

    /***
     * This method sets the upload date.
     * 
     * @param newUploadDate value of the date
     */
    public void setUploadDate(long newUploadDate) {
        // Writes both fields, so getUploadDate returns newUploadDate; with 0 it returns 0.
        uploadDate = newUploadDate;
        date = newUploadDate;
    }

    //---------------------------------------------------------
    // public methods
    // ---------------------------------------------------------
    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor.
        dest.writeString(id);
        dest.writeString(filename);
        dest.writeString(description);
        dest.writeString(email);
        // The raw uploadDate is written, not the merged value; date is written separately further
        // down.
        dest.writeLong(uploadDate);
        dest.writeInt(copies);
        dest.writeInt(nUp);
        dest.writeString(duplex);
        dest.writeString(duplexType);
        // A boolean is stored as int 1 or 0.
        dest.writeInt(color?1:0);
        dest.writeInt(priority);
        dest.writeString(mimeType);
        dest.writeString(owner);
        dest.writeString(name);
        dest.writeString(site);
        dest.writeString(title);
        dest.writeString(submitAddress);
        dest.writeLong(date);
        dest.writeInt(numPages);
        dest.writeInt(nup);
        dest.writeString(staple);
        dest.writeString(holePunch);
        dest.writeString(paperSize);
        dest.writeString(source);
        dest.writeString(status);
        dest.writeLong(statusDate);
        dest.writeInt(hasPrintOptions ? 1 : 0);
        // May be null; Parcel.writeString accepts null and readString returns it as null.
        dest.writeString(latebindOptionsStr);
    }

    public boolean getColor() {
        return color;
    }

    public int getCopies() {
        return copies;
    }

    public String getDescription() {
        return description;
    }

    public String getDuplex() {
        return duplex;
    }

    public String getDuplexType() {
        return duplexType;
    }

    public String getEmail() {
        return email;
    }

    public String getHolePunch() {
        return holePunch;
    }

    public String getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Holds the value taken from pageCount or numPages, or a value set later.
     */
    public int getNumPages() {
        return numPages;
    }
    
    public String getOwner() {
        return owner;
    }

    public String getPaperSize() {
        return paperSize;
    }
    
    public int getPriority() {
        return priority;
    }

    public String getSite() {
        return site;
    }

    public String getSource() {
        return source;
    }

    public String getStaple() {
        return staple;
    }

    /**
     * Raw status text, also consulted by isDocumentReady.
     */
    public String getStatus() {
        return status;
    }
    
    public long getStatusDate() {
        return statusDate;
    }

    public String getSubmitAddress() {
        return submitAddress;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Flag read from the JSON hasPrintOptions key, false when absent.
     */
    public boolean hasPrintOptions() {
        return hasPrintOptions;
    }
    
    public boolean isAnimate() {
      return animate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAnimate(boolean newAnimate) {
        animate = newAnimate;
    }

    public void setColor(boolean newColor) {
        color = newColor;
    }

    public void setCopies(int newCopies) {
        copies = newCopies;
    }
    
    public void setDescription(String newDescription) {
        description = newDescription;
    }
    
    /**
     * getDuplexOption recognises only exact, case-sensitive values such as "off", "short", "long",
     * "Printer" and "true".
     */
    public void setDuplex(String newDuplex) {
        duplex = newDuplex;
    }

    /**
     * Only read by getDuplexOption when duplex is "true"; recognised values are "ShortEdge",
     * "LongEdge" and "Printer".
     */
    public void setDuplexType(String newDuplexType) {
        duplexType = newDuplexType;
    }

    public void setEmail(String newEmail) {
        email = newEmail;
    }

    public void setHasPrintOptions(boolean newHasPrintOptions) {
        hasPrintOptions = newHasPrintOptions;
    }

    public void setHolePunch(String newHolePunch) {
        holePunch = newHolePunch;
    }

    public void setId(String newID) {
        id = newID;
    }

    public void setMimeType(String newMimeType) {
        mimeType = newMimeType;
    }

    public void setNumPages(int newNumPages) {
        numPages = newNumPages;
    }
    
    public void setOwner(String newOwner) {
        owner = newOwner;
    }

    public void setPaperSize(String newPaperSize) {
        paperSize = newPaperSize;
    }
    
    public void setPriority(int newPriority) {
        priority = newPriority;
    }

    public void setSelected(boolean newSelected) {
        selected = newSelected;
    }

    public void setSite(String newSite) {
        site = newSite;
    }

    public void setSource(String newSource) {
        source = newSource;
    }

    public void setStaple(String newStaple) {
        staple = newStaple;
    }

    /**
     * Setting any text other than CONVERSION_SUCCESS (ignoring case) makes isDocumentReady false
     * for SaaS providers.
     */
    public void setStatus(String newStatus) {
        status = newStatus;
    }
    
    public void setStatusDate(long newStatusDate) {
        statusDate = newStatusDate;
    }

    public void setSubmitAddress(String newSubmitAddress) {
        submitAddress = newSubmitAddress;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    // ---------------------------------------------------------
    // private methods
    // ---------------------------------------------------------
    private String getLateBindOptionsStr() {
        // Returns the raw string, possibly null; used by the copy constructor.
        return latebindOptionsStr;
    }

}
