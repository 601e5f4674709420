/*
 * Mutable holder for four print defaults: basic duplex, extended duplex, n-up and tray type.
 * PrintPreferences fills and persists them. Fields start at 0 and null until set; loadDefaults
 * supplies 0, 1, 0 and "AUTO" when nothing is stored.
 */
package print.settings;

public class PrintDefaults {

    private int basicDuplex;
    private int extendedDuplex;
    private int nup;
    private String trayType;

    public int getBasicDuplex() {
        return basicDuplex;
    }

    public int getExtendedDuplex() {
        return extendedDuplex;
    }

    public int getNup() {
        return nup;
    }

    public String getTrayType() {
        return trayType;
    }

    public void setBasicDuplex(int basicDuplex) {
        this.basicDuplex = basicDuplex;
    }

    public void setExtendedDuplex(int extendedDuplex) {
        this.extendedDuplex = extendedDuplex;
    }

    public void setNup(int nup) {
        this.nup = nup;
    }

    public void setTrayType(String trayType) {
        this.trayType = trayType;
    }
}
