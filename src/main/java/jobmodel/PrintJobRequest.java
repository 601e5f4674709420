/*
 * Top-level print job body for Gson, nesting a DeviceInfo as client and a JobInfo as metadata
 * beside the list of requested options. Text fields start empty, and the nested objects and the
 * list stay null until their setters run.
 */
package jobmodel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import print.attribute.PrintAttribute;

public class PrintJobRequest
{
    @SerializedName("name")
    private String name = "";

    @SerializedName("title")
    private String title = "";

    @SerializedName("description")
    private String description = "";

    @SerializedName("client")
    private DeviceInfo client = null;

    @SerializedName("metadata")
    private JobInfo metadata = null;

    @SerializedName("requestedOptions")
    private List<PrintAttribute> requestedOptions = null;

    public String getName()
    {
        return name;
    }

    public void setClient(DeviceInfo client)
    {
        this.client = client;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setMetadata(JobInfo metadata)
    {
        this.metadata = metadata;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * The list is kept by reference, so entries added to it after this call are still included
     * when the request is serialized.
     */
    public void setRequestedOptions(List<PrintAttribute> requestedOptions)
    {
        this.requestedOptions = requestedOptions;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
