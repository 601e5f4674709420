package elnezo;

import app.imaging.ScanOption;

/**
 * Used to drive the internal functions of ItemGroup
 *
 */
public class ListItem {

    // Text constructor is the only one not having null value
    public ListItem(CharSequence text) {
            whiteText = text;
    }

    private ScanOption icon;

    public ScanOption getIcon() {
        return icon;
    }

    public CharSequence getText() {
        return whiteText;
    }

    public int getRank () {return rank;}

    public String getTag () {return tag;}

    /*
     *  Data members are set to default values or constructor arguments
     */

    private CharSequence whiteText;

    /**
     * Defaults to 0 when never set.
     */
    private int rank;

    private String tag;


    /*
     *  Attribute update methods
     */

    public void setIcon (ScanOption value) {icon = value;}
    public void setRank (int value) {rank = value;}
    public void setTag (String value) {tag = value;}

}
