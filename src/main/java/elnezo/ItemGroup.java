package elnezo;

import java.util.List;

import app.imaging.SettingKey;

/**
 * A named group of list items with a selected index.
 *
 */
public class ItemGroup {

    // Default constructor requires labels only
    public ItemGroup(String label, SettingKey source) {
        name = label;
        this.source = source;
    }

    private SettingKey source;

    public SettingKey getSource() { return source; }
    public String getName() {
        return name;
    }
    public List<ListItem> getItems() {return items;}
    public int getIndex() {return index;}
    /**
     * Throws when the index is outside the items list; an index of 0 still fails on an empty list.
     */
    public CharSequence getCurrentLabel() {
        return items.get(index).getText();
    }
    public String getSubtitle() {return subtitle;}

    /*
     *  Data members are set to default values or constructor arguments
     */
    private String  name;
    private List<ListItem> items;
    /**
     * Not checked against the item count when set.
     */
    private int     index;
    private String  subtitle;


    /*
     *  Attribute update methods
     */

    public void setItems (List<ListItem> value) {items = value;}
    public void setIndex (int value) {index = value;}
    public void setSubtitle (String value) {subtitle = value;}

}
