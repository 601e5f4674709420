/*
 * Supplies the rows of an Android list or spinner of paper trays. The constructor gathers tray
 * ids, with AUTO first and then the values the settings accept for LPAPERSOURCE. buildTrays turns
 * each id into a PaperTrayItem that holds the tray's size and paper type codes, read from the
 * settings. getView turns those codes into display text. findTrayPosition maps a tray id back to
 * its row. The tray list is built once and never changes.
 */
package app.printui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.device.config.InfoVariables;
import app.logging2.FileLogger;
import app.media.PaperSizeTable;
import app.print.adapters.PaperTrayItem;

import com.dranotia.print.plugin.R;

import java.util.ArrayList;
import java.util.List;

public class TrayListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * May be null: then only AUTO is listed, and every size and type lookup returns an empty
     * string.
     */
    private InfoVariables settings;
    /**
     * Kept in display order. trays lines up with it index by index, because buildTrays adds one
     * item per id in the same order.
     */
    private List<String> trayIds;
    private List<PaperTrayItem> trays;

    public TrayListAdapter(Activity activity, InfoVariables settings) {

        this.activity = activity;
        this.settings = settings;
        trayIds = new ArrayList<>();
        trays = new ArrayList<>();
        // Added before the settings values, so AUTO always sits at position 0, even when settings
        // is null.
        trayIds.add("AUTO");
        if (settings != null)
            trayIds.addAll(this.settings.getAcceptableValues("LPAPERSOURCE"));
        // Runs only here, so size and type values are captured once. Later changes in the settings
        // do not reach the rows.
        buildTrays();
    }

    /**
     * Maps a paper type code to a localized label, for example GLOSSY to the paper_type_glossy
     * string. A null code gives "", and an unknown code is returned unchanged. So the result is
     * empty only for a null or empty code, and getView relies on that to decide whether to append
     * the type.
     */
    private String getPaperTypeLabel(String type) {

        String label = "";
        if (type == null)
            return label;

        Resources res = activity.getResources();
        switch (type) {
            case "PLAIN":
                label = res.getString(R.string.paper_type_plain);
                break;
            case "BOND":
                label = res.getString(R.string.paper_type_bond);
                break;
            case "RECYCLED":
                label = res.getString(R.string.paper_type_recycled);
                break;
            case "ROUGH":
                label = res.getString(R.string.paper_type_rough_cotton);
                break;
            case "HEAVY":
                label = res.getString(R.string.paper_type_heavy);
                break;
            case "LIGHT":
                label = res.getString(R.string.paper_type_light);
                break;
            case "HEAVYGLOSSY":
                label = res.getString(R.string.paper_type_heavy_glossy);
                break;
            case "CARDSTOCK":
                label = res.getString(R.string.paper_type_card);
                break;
            case "TRANSPARENCY":
                label = res.getString(R.string.paper_type_transparency);
                break;
            case "ENVELOPE":
                label = res.getString(R.string.paper_type_envelope);
                break;
            case "ROUGHENVELOPE":
                label = res.getString(R.string.paper_type_rough_envelope);
                break;
            case "GLOSSY":
                label = res.getString(R.string.paper_type_glossy);
                break;
            case "LABELS":
                label = res.getString(R.string.paper_type_labels);
                break;
            case "LETTERHEAD":
                label = res.getString(R.string.paper_type_letterhead);
                break;
            case "PREPRINTED":
                label = res.getString(R.string.paper_type_preprinted);
                break;
            case "COLORED":
                label = res.getString(R.string.paper_type_colored);
                break;
            case "VINYLLABELS":
                label = res.getString(R.string.paper_type_vinyl);
                break;
            case "CUSTOMTYPE":
                label = res.getString(R.string.paper_type_custom_type);
                break;
            case "CUSTOMTYPE1":
                label = res.getString(R.string.paper_type_custom_type_1);
                break;
            case "CUSTOMTYPE2":
                label = res.getString(R.string.paper_type_custom_type_2);
                break;
            case "CUSTOMTYPE3":
                label = res.getString(R.string.paper_type_custom_type_3);
                break;
            case "CUSTOMTYPE4":
                label = res.getString(R.string.paper_type_custom_type_4);
                break;
            case "CUSTOMTYPE5":
                label = res.getString(R.string.paper_type_custom_type_5);
                break;
            case "CUSTOMTYPE6":
                label = res.getString(R.string.paper_type_custom_type_6);
                break;
            case "CUSTOMTYPE7":
                label = res.getString(R.string.paper_type_custom_type_7);
                break;
            case "CUSTOMTYPE8":
                label = res.getString(R.string.paper_type_custom_type_8);
                break;
            case "CUSTOMTYPE9":
                label = res.getString(R.string.paper_type_custom_type_9);
                break;
            case "CUSTOMTYPE10":
                label = res.getString(R.string.paper_type_custom_type_10);
                break;
            default:
                // unknown types are shown as reported by the printer
                label = type;
                break;
        }

        return label;
    }

    /**
     * Maps each known tray id to its own size key, for example TRAY2 to INTRAY2SIZE. AUTO and
     * unknown ids fall through and return "", as does a null settings object.
     */
    private String getTraySizeValue(String trayId) {

        String size = "";
        if (settings == null)
            return size;

        switch (trayId) {
            case "AUTO":
                break;
            case "TRAY1":
                size = settings.getValue("INTRAY1SIZE");
                break;
            case "TRAY2":
                size = settings.getValue("INTRAY2SIZE");
                break;
            case "TRAY3":
                size = settings.getValue("INTRAY3SIZE");
                break;
            case "TRAY4":
                size = settings.getValue("INTRAY4SIZE");
                break;
            case "TRAY5":
                size = settings.getValue("INTRAY5SIZE");
                break;
            case "MPFEEDER":
                size = settings.getValue("LINMPFEEDERSIZE");
                break;
            case "MANUALPAPER":
                size = settings.getValue("LMANUALPAPERSIZE");
                break;
            case "MANUALENVELOPE":
                size = settings.getValue("LMANUALENVELOPESIZE");
                break;
        }

        return size;
    }

    /**
     * Works like getTraySizeValue, but reads the tray's paper type key, for example MPFEEDER to
     * LMPFEEDERPAPERTYPE. AUTO and unknown ids return "".
     */
    private String getTrayPaperType(String trayId) {

        String type = "";
        if (settings == null)
            return type;

        switch (trayId) {
            case "AUTO":
                break;
            case "TRAY1":
                type = settings.getValue("LTRAY1PAPERTYPE");
                break;
            case "TRAY2":
                type = settings.getValue("LTRAY2PAPERTYPE");
                break;
            case "TRAY3":
                type = settings.getValue("LTRAY3PAPERTYPE");
                break;
            case "TRAY4":
                type = settings.getValue("LTRAY4PAPERTYPE");
                break;
            case "TRAY5":
                type = settings.getValue("LTRAY5PAPERTYPE");
                break;
            case "MPFEEDER":
                type = settings.getValue("LMPFEEDERPAPERTYPE");
                break;
            case "MANUALPAPER":
                type = settings.getValue("LMANUALPAPERTYPE");
                break;
            case "MANUALENVELOPE":
                type = settings.getValue("LMANUALENVELOPETYPE");
                break;
        }

        return type;
    }

    /**
     * Unlike the lookups above, this one does not check settings. It needs only the resources, so
     * AUTO still gets its match-paper-size label.
     */
    private String getTrayLabel(String trayId) {

        String label;

        Resources res = activity.getResources();
        switch (trayId) {
            case "AUTO":
                label = res.getString(R.string.OPTIONS_paper_tray_match_paper_size);
                break;
            case "TRAY1":
                label = res.getString(R.string.OPTIONS_paper_tray_1);
                break;
            case "TRAY2":
                label = res.getString(R.string.OPTIONS_paper_tray_2);
                break;
            case "TRAY3":
                label = res.getString(R.string.OPTIONS_paper_tray_3);
                break;
            case "TRAY4":
                label = res.getString(R.string.OPTIONS_paper_tray_4);
                break;
            case "TRAY5":
                label = res.getString(R.string.OPTIONS_paper_tray_5);
                break;
            case "MANUALENVELOPE":
                label = res.getString(R.string.OPTIONS_paper_tray_manual_envelope);
                break;
            case "MPFEEDER":
                label = res.getString(R.string.OPTIONS_paper_tray_multipurpose_feeder);
                break;
            case "MANUALPAPER":
                label = res.getString(R.string.OPTIONS_paper_tray_manual_paper);
                break;
            default:
                // unknown trays are shown by their id
                label = trayId;
        }

        return label;
    }

    /**
     * Appends to trays rather than replacing it. That holds only because the constructor calls it
     * once, on an empty list.
     */
    private void buildTrays() {

        int size = trayIds.size();
        for (int index = 0; index < size; index++) {

            String t = this.trayIds.get(index);
            PaperTrayItem tray = new PaperTrayItem(t);
            String k = getTraySizeValue(t);
            String l = getTrayPaperType(t);
            tray.setSize(k);
            tray.setType(l);
            trays.add(tray);
        }
    }

    /**
     * Compares ids ignoring case, so "tray2" finds TRAY2. With the ids AUTO, TRAY1 and TRAY2 it
     * returns 2. A missing id gives -1, and a null id throws, since equalsIgnoreCase is called on
     * it.
     */
    public int findTrayPosition(String trayId) {
        int pos = -1;

        int size = trays.size();

        for (int index = 0; index < size; index++) {

            PaperTrayItem tray = trays.get(index);
            String tId = tray.getTray();
            if (trayId.equalsIgnoreCase(tId)) {
                pos = index;
                break;
            }

        }

        FileLogger.logDebug("Tray", "spinner position : " + pos);
        return pos;
    }

    @Override
    public int getCount() {
        return trays.size();
    }

    @Override
    public Object getItem(int position) {
        return trays.get(position);
    }

    /**
     * Rows are not told apart by id, because every position reports 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when the list passes one in, and inflates plugin_tray only for a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.plugin_tray, null);
        } else {
            view = convertView;
        }

        PaperTrayItem tray = trays.get(position);
        String t = tray.getTray();
        String k = tray.getSize();
        String l = tray.getType();

        // The size code goes through PaperSizeTable, while the type code goes through the label
        // map above.
        String size = getSizeName(k);
        String type = getPaperTypeLabel(l);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // AUTO carries no size or type, because both lookups return "" for it. So its second line
        // is hidden.
        if (t.equals("AUTO")) {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.GONE);
            text1.setText(getTrayLabel(t));
        } else {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.VISIBLE);
            // When a type label exists the second line reads as the size name, a comma and the
            // type label; otherwise it shows the size name alone.
            if (!type.equals("")) {
                text2.setText(size + ", " +type);
            } else {
                text2.setText(size);
            }
            text1.setText(getTrayLabel(t));
        }

        return view;
    }

    /**
     * Delegates to PaperSizeTable and needs the activity as the context.
     */
    private String getSizeName(String size) {
        return PaperSizeTable.getPaperSizeName(activity, size);
    }
}
