/*
 * Holds four colorant levels, each starting at 0; setters store null as -1, so getters never
 * return null.
 */
package printer.info;

public class MarkerLevels {

    private Integer yellow;
    private Integer black;
    private Integer cyan;
    private Integer magenta;

    public MarkerLevels() {
        setBlack(0);
        setCyan(0);
        setMagenta(0);
        setYellow(0);
    }

    public Integer getYellow() {
        return yellow;
    }

    public Integer getBlack() {
        return black;
    }

    public Integer getCyan() {
        return cyan;
    }

    public Integer getMagenta() {
        return magenta;
    }

    public void setYellow(Integer yellow) {
        // -1 marks an unknown level, which PrinterInfo2.parse also stores when the printer reports
        // no levels.
        this.yellow = yellow == null ? -1 : yellow;
    }

    public void setBlack(Integer black) {
        this.black = black == null ? -1 : black;
    }

    public void setCyan(Integer cyan) {
        this.cyan = cyan == null ? -1 : cyan;
    }

    public void setMagenta(Integer magenta) {
        this.magenta = magenta == null ? -1 : magenta;
    }
}
