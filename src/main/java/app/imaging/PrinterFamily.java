/*
 * Identifies a printer family by numeric id. fromId finds it by a linear scan and returns null
 * after logging an error when no constant matches, for example for id 1.
 */
package app.imaging;

import util.Logger;

/**
 * The family of printer we're talking to.
 */
public enum PrinterFamily {
    OTHER(0),
    PRIDE(2),
    HOMESTRETCH(3),
    WINNERS_CIRCLE(4),
    MOJA(5);

    private int id;
    PrinterFamily(int id){
        this.id = id;
    }
    public static PrinterFamily fromId(int id){
        for(PrinterFamily family : PrinterFamily.values() ){
            if(family.getId() == id){
                return family;
            }
        }
        Logger.error("Could not find printer family with id: " + id);
        return null;
    }
    public int getId(){
        return id;
    }
}
