/*
 * Holds the fields that one list row or custom component is drawn from, with several accessor
 * names for each field so that callers using different vocabularies can share one object. Aliases
 * write the same field, so the last setter called wins. For example, setTitle followed by
 * setFilename leaves the file name as the title, and setItem, setData, setImage and setService all
 * replace one another. Fields that have no setter keep their defaults.
 */
package components;

import android.net.Uri;

/**
 * The data of one list row or custom component. Callers name some parts differently: the row
 * type is also the view type; the item is also the data, payload, image or service; the detail is also the
 * badge text or document name; the icon is also the icon or badge resource; the state ("checked",
 * "unchecked") is also the status; the kind ("row_preview_supported" ...) is also the preview tag
 * or status; the title is also the label or file name.
 */
public class ComponentParams {
    private String title;
    private String subtitle;
    private String detail;
    private int icon;
    private Object item;
    private int rowType;
    private String state;
    private String kind;
    /**
     * Starts as an empty string rather than null, and nothing in this class changes it, so
     * getPaperSize never returns null.
     */
    private String paperSize = "";
    /**
     * Nothing in this class assigns it, so getRotation returns the int default of 0.
     */
    private int rotation;
    private Uri uri;
    private boolean selected;
    private int position;
    private long id;
    private String key;
    private String currentUser;
    private Integer fileIndex;
    private String jobName;

    public ComponentParams() {
    }

    /**
     * Sets only the title and the row type; every other reference field stays null, the numbers
     * stay 0 and paperSize stays empty.
     */
    public ComponentParams(String label, int rowType) {
        this.title = label;
        this.rowType = rowType;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setFilename(String filename) { title = filename; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getDetail() { return detail; }
    public void setDetail(String detail) { this.detail = detail; }
    public void setBadgeText(String text) { detail = text; }
    public void setDocumentName(String name) { detail = name; }
    public int getIcon() { return icon; }
    public void setIconRes(int icon) { this.icon = icon; }
    public void setBadgeIcon(int icon) { this.icon = icon; }

    public Object getItem() { return item; }
    public void setItem(Object item) { this.item = item; }
    /**
     * getData, getPayload and getService are further names for the item, so an object stored
     * through setImage comes back from any of them, typed as whatever the caller stored.
     */
    public Object getData() { return item; }
    public void setData(Object data) { item = data; }
    public Object getPayload() { return item; }
    public void setImage(Object image) { item = image; }
    public Object getService() { return item; }
    public void setService(Object service) { item = service; }

    public int getRowType() { return rowType; }
    public void setRowType(int rowType) { this.rowType = rowType; }
    /**
     * The view type and the row type are one int, so getViewType returns what setRowType stored.
     */
    public int getViewType() { return rowType; }
    public void setViewType(int viewType) { rowType = viewType; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    /**
     * getStatus reads the same state string, for example "checked" after setState("checked").
     */
    public String getStatus() { return state; }
    public String getKind() { return kind; }
    /**
     * The preview tag set by setPreviewTag is what both getKind and getPreviewStatus return.
     */
    public String getPreviewStatus() { return kind; }
    public void setPreviewTag(String tag) { kind = tag; }

    public String getPaperSize() { return paperSize; }
    public int getRotation() { return rotation; }
    public Uri getUri() { return uri; }
    public void setUri(Uri uri) { this.uri = uri; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public void setKey(String key) { this.key = key; }
    public void setCurrentUser(String user) { currentUser = user; }
    public void setFileIndex(Integer index) { fileIndex = index; }
    public void setJobName(String name) { jobName = name; }
}
