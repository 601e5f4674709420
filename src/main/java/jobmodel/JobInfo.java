/*
 * Job metadata that Gson maps to the annotated JSON keys. Only jobSize and mimeType have setters,
 * so the page counts and options keep their defaults unless Gson fills them while reading JSON.
 */
package jobmodel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import print.attribute.PrintAttribute;

public class JobInfo
{

    @SerializedName("jobSize")
    private String jobSize = "";

    @SerializedName("mimeType")
    private String mimeType = "";

    @SerializedName("pageCount")
    private int pageCount = 0;

    /**
     * The colour, mono and blank counts are strings that default to null, unlike pageCount, which
     * is an int defaulting to 0.
     */
    @SerializedName("colorPageCount")
    private String colorPageCount = null;

    @SerializedName("monoPageCount")
    private String monoPageCount = null;

    @SerializedName("blankPageCount")
    private String blankPageCount = null;

    @SerializedName("options")
    private List<PrintAttribute> options = null;

    public String getMimeType()
    {
        return mimeType;
    }

    public void setJobSize(String jobSize)
    {
        this.jobSize = jobSize;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
}
