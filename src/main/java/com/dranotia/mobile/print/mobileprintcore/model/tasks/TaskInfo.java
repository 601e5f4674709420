/*
 * Holds one row of the tasks table as nullable boxed fields and moves it between three forms:
 * ContentValues for the content resolver, a Parcel for passing between components, and
 * field-by-field copies. TaskManager fills instances from query cursors, builds insert and update
 * values with getContentValues, and picks the target with getUri, which points at one row once an
 * id is set. writeToParcel and readFromParcel share a fixed field order that both must keep. A
 * null field means the value is not set, so it is left out of ContentValues and carried as null
 * through a Parcel.
 */
package com.dranotia.mobile.print.mobileprintcore.model.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;

public class TaskInfo implements Parcelable {

    /**
     * Row key, null until the task has been stored. Setting it switches getUri from the collection
     * URI to the single-task URI.
     */
    private Integer id;
    /**
     * Task kind string. It is protected so subclasses and TaskManager.updateTask can read it
     * directly. TaskManager compares it with "IPP", "LSP_PRINT" and "LSP_PRINT_RELEASE" to choose
     * a details table.
     */
    protected String type;
    private String title;
    /**
     * TaskManager reads this from the column "_data", but getContentValues never writes it back.
     */
    private String data;
    private Integer serviceId;
    private Integer followupId;
    private Integer status;
    /**
     * Protected like type. TaskManager.resetTasksForService writes -1 here through setProgress.
     */
    protected Integer progress;
    private String mimetype;
    private String errorMessage;
    private Integer errorCode;
    /**
     * Completion time as a long, stored under the column "complete_date".
     */
    private Long completionDate;
    private String destinationName;
    private String source;
    private Integer numPages;

    /**
     * Rebuilds a task from a parcel written by writeToParcel. CREATOR uses this constructor.
     */
    public TaskInfo(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Puts only non-null fields, so an update through this map leaves the columns of null fields
     * untouched, and an insert omits those columns. Example: a task with only status 1 and
     * progress 50 set yields a map with exactly the keys "status" and "progress".
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        if (null != this.getId()) {
            values.put("_id", this.getId());
        }
        if (null != this.getErrorCode()) {
            values.put("error_code", this.getErrorCode());
        }
        if (null != this.getErrorMessage()) {
            values.put("error_message", this.getErrorMessage());
        }
        if (null != this.getFollowupId()) {
            values.put("followup_id", this.getFollowupId());
        }
        if (null != this.getMimetype()) {
            values.put("mimetype", this.getMimetype());
        }
        if (null != this.getProgress()) {
            values.put("progress", this.getProgress());
        }
        if (null != this.getServiceId()) {
            values.put("service_id", this.getServiceId());
        }
        if (null != this.getStatus()) {
            values.put("status", this.getStatus());
        }
        if (null != this.getTitle()) {
            values.put("title", this.getTitle());
        }
        if (null != this.getType()) {
            values.put("type", this.getType());
        }
        //load completion date
        if (null != this.getCompletionDate()) {
            values.put("complete_date", this.getCompletionDate());
        }
        if (null != this.getDestinationName()) {
            values.put("destination_name", this.getDestinationName());
        }
        if(null != this.getSource()) {
            values.put("source", this.getSource());
        }
        if(null != this.getNumPages()) {
            values.put("num_pages", this.getNumPages());
        }
        return values;
    }

    /**
     * Returns null here, which means there are no separate details values. TaskManager.updateTask
     * checks for null before writing details, so a plain TaskInfo updates only its base row.
     */
    public ContentValues getDetailsContentValues() {
        return null;
    }

    /**
     * Example: id 7 gives TasksContract.getTaskUri(context, 7) for that single row. A null id
     * gives the collection URI from getTasksUri, which is what insertTask targets for a task that
     * has not been stored yet.
     */
    public Uri getUri(Context context) {
        if (null != this.getId()) {
            return TasksContract.getTaskUri(context, this.getId());
        } else {
            return TasksContract.getTasksUri(context);
        }
    }

    /**
     * Each read takes the next value from the parcel, so this sequence must stay in the same order
     * as the writes in writeToParcel. Integer and Long fields are read as values and so keep a
     * null that was written.
     */
    public void readFromParcel(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = in.readString();
        this.title = in.readString();
        this.data = in.readString();
        this.serviceId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.followupId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.progress = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mimetype = in.readString();
        this.errorMessage = in.readString();
        this.errorCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.completionDate = (Long) in.readValue(Long.class.getClassLoader());
        this.destinationName = in.readString();
        this.source = in.readString();
        this.numPages = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Sets the thirteen listed fields. source and numPages stay null until their setters are
     * called, so getContentValues leaves them out.
     */
    public TaskInfo(Integer id, String type, String title, String data, Integer serviceId, Integer followupId, Integer status, Integer progress, String mimetype, String errorMessage, Integer errorCode, Long completionDate,String destinationName) {
        super();
        this.id = id;
        this.type = type;
        this.title = title;
        this.data = data;
        this.serviceId = serviceId;
        this.followupId = followupId;
        this.status = status;
        this.progress = progress;
        this.mimetype = mimetype;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.completionDate = completionDate;
        this.destinationName = destinationName;
    }

    /**
     * Copies all fifteen fields through the getters of the given task. The values are Strings and
     * boxed numbers, which cannot be changed in place, so later setter calls on either object do
     * not affect the other.
     */
    public TaskInfo(TaskInfo taskInfo) {
        this.id = taskInfo.getId();
        this.type = taskInfo.getType();
        this.title = taskInfo.getTitle();
        this.data = taskInfo.getData();
        this.serviceId = taskInfo.getServiceId();
        this.followupId = taskInfo.getFollowupId();
        this.status = taskInfo.getStatus();
        this.progress = taskInfo.getProgress();
        this.mimetype = taskInfo.getMimetype();
        this.errorMessage = taskInfo.getErrorMessage();
        this.errorCode = taskInfo.getErrorCode();
        this.completionDate = taskInfo.getCompletionDate();
        this.destinationName = taskInfo.getDestinationName();
        this.source = taskInfo.getSource();
        this.numPages = taskInfo.getNumPages();
    }

    /**
     * Creates a task with every field null. TaskManager.readTask starts from this and fills it
     * from a cursor.
     */
    public TaskInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Writes in the same order readFromParcel reads. Every field is written, and a null field is
     * written as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.id);
        out.writeString(this.type);
        out.writeString(this.title);
        out.writeString(this.data);
        out.writeValue(this.serviceId);
        out.writeValue(this.followupId);
        out.writeValue(this.status);
        out.writeValue(this.progress);
        out.writeString(this.mimetype);
        out.writeString(this.errorMessage);
        out.writeValue(this.errorCode);
        out.writeValue(this.completionDate);
        out.writeString(this.destinationName);
        out.writeString(this.source);
        out.writeValue(this.numPages);
    }

    /**
     * Android uses this to rebuild TaskInfo objects from a parcel. createFromParcel delegates to
     * the Parcel constructor, so the read order in readFromParcel governs the result.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    public Long getCompletionDate() {
        return completionDate;
    }

    public String getData() {
        return data;
    }

    public String getDestinationName(){
        return destinationName;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getFollowupId() {
        return followupId;
    }

    public Integer getId() {
        return id;
    }

    public String getMimetype() {
        return mimetype;
    }

    public Integer getNumPages() { return numPages; }

    public Integer getProgress() {
        return progress;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getSource() { return source; }

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setCompletionDate(Long completionDate) {
        this.completionDate = completionDate;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDestinationName(String destinationName){
        this.destinationName = destinationName;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFollowupId(Integer followupId) {
        this.followupId = followupId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setNumPages(Integer numPages) { this.numPages = numPages; }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public void setSource(String source) { this.source = source; }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
