/*
 * Paper size lookup. The constructor builds a fixed list of twenty sizes, given as width then
 * height in millimetres. getSizeIndex turns a paper key into a list position, and getSize reads
 * that position. The static getPaperSizeName turns the same keys into localized display strings
 * and does not use the list.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import app.drawables.StringIds;

public class PaperSizeTable {
    /**
     * The list order is what getSizeIndex's numbers refer to, so inserting or reordering entries
     * changes what every key resolves to.
     */
    private ArrayList<PaperSize> sizes;

    public PaperSizeTable() {
        populateSizes();
    }

    private void populateSizes() {
        // Twenty entries, indexed 0 to 19.
        this.sizes = new ArrayList<>();
        this.sizes.add(new PaperSize(0, 216.0f, 279.0f, 100));
        this.sizes.add(new PaperSize(1, 216.0f, 356.0f, 100));
        this.sizes.add(new PaperSize(2, 287.0f, 420.0f, 100));
        this.sizes.add(new PaperSize(3, 210.0f, 297.0f, 100));
        this.sizes.add(new PaperSize(4, 154.0f, 210.0f, 100));
        this.sizes.add(new PaperSize(5, 110.0f, 220.0f, 100));
        this.sizes.add(new PaperSize(6, 280.0f, 432.0f, 100));
        // Same sides as index 6, with width and height swapped, so orientation is part of the
        // entry. LEDGER maps here and TABLOID maps to 6.
        this.sizes.add(new PaperSize(7, 432.0f, 280.0f, 100));
        this.sizes.add(new PaperSize(8, 138.0f, 216.0f, 100));
        this.sizes.add(new PaperSize(9, 191.0f, 254.0f, 100));
        this.sizes.add(new PaperSize(10, 216.0f, 331.0f, 100));
        this.sizes.add(new PaperSize(11, 215.0f, 275.0f, 100));
        this.sizes.add(new PaperSize(12, 99.0f, 191.0f, 100));
        this.sizes.add(new PaperSize(13, 99.0f, 226.0f, 100));
        this.sizes.add(new PaperSize(14, 105.0f, 241.0f, 100));
        this.sizes.add(new PaperSize(15, 176.0f, 249.0f, 100));
        this.sizes.add(new PaperSize(16, 162.0f, 229.0f, 100));
        this.sizes.add(new PaperSize(17, 175.0f, 249.0f, 100));
        this.sizes.add(new PaperSize(18, 257.0f, 364.0f, 100));
        // 304.8 × 457.2 mm is exactly 12 × 18 inches. In points, 304.8 × 39.37 = 11999.76 rounds
        // to 12000, so the width becomes 12.0 × 72 = 864.
        this.sizes.add(new PaperSize(19, 304.8f, 457.2f, 100));
    }

    public PaperSize getSize(int index) {
        // An index outside 0 to 19 throws IndexOutOfBoundsException.
        return this.sizes.get(index);
    }

    // Maps a paper size key to its localized display name; unknown keys are returned as is.
    public static String getPaperSizeName(Context ctx, String paperSize) {
        // paperSize must be non-null. The comparisons are case-sensitive, so "a4" is returned
        // unchanged.
        Resources res = ctx.getResources();
        if (paperSize.equals("LETTER")) {
            return res.getString(StringIds.paper_size_letter);
        }
        if (paperSize.equals("LEGAL")) {
            return res.getString(StringIds.paper_size_legal);
        }
        if (paperSize.equals("A3")) {
            return res.getString(StringIds.paper_size_a3);
        }
        if (paperSize.equals("A4")) {
            return res.getString(StringIds.paper_size_a4);
        }
        if (paperSize.equals("A5")) {
            return res.getString(StringIds.paper_size_a5);
        }
        if (paperSize.equals("DL")) {
            return res.getString(StringIds.paper_size_envelope_dl);
        }
        if (paperSize.equals("TABLOID")) {
            return res.getString(StringIds.paper_size_tabloid);
        }
        if (paperSize.equals("LEDGER")) {
            return res.getString(StringIds.paper_size_ledger);
        }
        if (paperSize.equals("STATEMENT")) {
            return res.getString(StringIds.paper_size_statement);
        }
        if (paperSize.equals("EXECUTIVE")) {
            return res.getString(StringIds.paper_size_executive);
        }
        if (paperSize.equals("FOLIO")) {
            return res.getString(StringIds.paper_size_folio);
        }
        if (paperSize.equals("OFICIO")) {
            return res.getString(StringIds.paper_size_oficio);
        }
        if (paperSize.equals("QUARTO")) {
            return res.getString(StringIds.paper_size_quarto);
        }
        if (paperSize.equals("MONARCH")) {
            return res.getString(StringIds.paper_size_monarch);
        }
        if (paperSize.equals("COM9")) {
            return res.getString(StringIds.paper_size_envelope_9);
        }
        if (paperSize.equals("COM10")) {
            return res.getString(StringIds.paper_size_envelope_10);
        }
        if (paperSize.equals("B5")) {
            return res.getString(StringIds.paper_size_envelope_b5);
        }
        if (paperSize.equals("C5")) {
            return res.getString(StringIds.paper_size_envelope_c5);
        }
        if (paperSize.equals("JISB5")) {
            return res.getString(StringIds.paper_size_jisb5);
        }
        if (paperSize.equals("JISB4")) {
            return res.getString(StringIds.paper_size_jisb4);
        }
        if (paperSize.equals("TWELVEBYEIGHTEEN")) {
            return res.getString(StringIds.paper_size_12x18);
        }
        if (paperSize.equals("OTHERENVELOPE")) {
            return res.getString(StringIds.paper_size_envelope_other);
        }
        // CUSTOM gets the universal size string.
        return paperSize.equals("CUSTOM") ? res.getString(StringIds.paper_size_universal) : paperSize;
    }

    // Index into the size table for a paper size key; unknown keys map to index 0.
    public int getSizeIndex(String size) {
        // A switch on a null String throws NullPointerException. Replacing null sends it to the
        // default case instead.
        if (size == null) {
            size = "";
        }
        // Keys are case-sensitive. CUSTOM and OTHERENVELOPE have display names above but no case
        // here, so they also fall to index 0.
        switch (size) {
            case "LEDGER":
                return 7;
            case "OFICIO":
            // Both keys share the 216 × 331 mm entry.
            case "FOLIO":
                return 10;
            case "QUARTO":
                return 11;
            case "TABLOID":
                return 6;
            case "A3":
                return 2;
            case "A4":
                return 3;
            case "A5":
                return 4;
            case "B5":
                return 15;
            case "C5":
                return 16;
            case "DL":
                return 5;
            case "COM9":
                return 13;
            case "COM10":
                return 14;
            case "JISB5":
                return 17;
            case "LEGAL":
                return 1;
            case "STATEMENT":
                return 8;
            case "EXECUTIVE":
                return 9;
            case "MONARCH":
                return 12;
            case "JISB4":
                return 18;
            case "TWELVEBYEIGHTEEN":
                return 19;
            case "LETTER":
            // LETTER and every unlisted key resolve to index 0.
            default:
                return 0;
        }
    }
}
