/*
 * A Gson-mapped holder that pairs a file link string with its job metadata, read from the JSON
 * keys "fileLink" and "metadata".
 */
package file.link;

import com.google.gson.annotations.SerializedName;

import jobmodel.JobInfo;

public class FileLink {

    @SerializedName("fileLink")
    private String fileLink;

    @SerializedName("metadata")
    private JobInfo metadata;

    public String getFileLink() {
        return fileLink;
    }

    public JobInfo getMetadata() {
        return metadata;
    }

}
