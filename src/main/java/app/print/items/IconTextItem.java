/*
 * A plain mutable holder with paired setters: the int and String setLabel overloads write to
 * different fields, name and title, so one tile may carry both.
 */
package app.print.items;

/**
 * One tile of an IconTextListAdapter grid: icon, label (a string id, or a title text), badge count, and for
 * server tiles the provider it stands for.
 */
public class IconTextItem {
    /**
     * Boxed, so an unset icon reads as null rather than zero.
     */
    private Integer icon;
    private int name;
    private String title;
    private String description;
    private String uniqueDescription;
    private String count;
    private boolean enabled;
    private boolean selected;
    /**
     * Stays 0 until setProviderId is called.
     */
    private long providerId;

    public Integer getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    /**
     * Has the same effect as setIcon.
     */
    public void setIconResId(int icon) { this.icon = icon; }

    /** The label's string id; the adapter also gives it to the tile as its component id. */
    public int getName() { return name; }
    public void setLabel(int labelId) { name = labelId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setLabel(String label) { title = label; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getUniqueDescription() { return uniqueDescription; }
    public void setUniqueDescription(String uniqueDescription) { this.uniqueDescription = uniqueDescription; }

    public String getBadgeText() { return count; }
    public void setCount(String count) { this.count = count; }
    /**
     * The badge is hidden for a null count and for the exact text "0"; "00" or " 0" would still
     * show it.
     */
    public boolean isBadgeVisible() { return count != null && !count.equals("0"); }
    /**
     * Always null: no tile here gets a badge icon.
     */
    public Integer getBadgeIcon() { return null; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public long getProviderId() { return providerId; }
    public void setProviderId(long providerId) { this.providerId = providerId; }
}
