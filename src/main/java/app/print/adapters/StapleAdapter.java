/*
 * Backs a spinner-style list of staple option codes such as "TOP" or "LEFTDUAL" and shows each
 * code as a localised label. The codes are copied once from the constructor's array into a list.
 * getItem returns the raw code, while getView maps the code to a string resource through
 * getStapleLabel each time a row is drawn. Codes without a matching case are shown unchanged.
 */
package app.print.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class StapleAdapter extends BaseAdapter {

    /**
     * Supplies both the resources for the labels and the layout inflater for the rows.
     */
    private final Activity activity;
    private List<String> items;
    /**
     * The array given to the constructor. Rows are read from items, which is filled at
     * construction, so replacing an element here afterwards does not change the list.
     */
    private String[] values;

    public StapleAdapter(Activity activity, String[] values) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.values = values;

        populateItems();
    }

    /**
     * Maps a staple code to its string resource; for example, "TOPDUAL" gives the staple_top_dual
     * string. Matching is exact and case-sensitive, so "top" is returned unchanged like any other
     * code that has no case.
     */
    private String getStapleLabel( String value)
    {
        Resources res = activity.getResources();
        switch (value) {
            case "OFF":
                return res.getString(StringIds.staple_off);
            case "ON":
                return res.getString(StringIds.staple_on);
            case "AUTO":
                return res.getString(StringIds.staple_auto);
            case "TOP":
                return res.getString(StringIds.staple_top);
            case "BOTTOM":
                return res.getString(StringIds.staple_bottom);
            case "LEFT":
                return res.getString(StringIds.staple_left);
            case "RIGHT":
                return res.getString(StringIds.staple_right);
            case "FRONT":
                return res.getString(StringIds.staple_front);
            case "BACK":
                return res.getString(StringIds.staple_back);
            case "DUAL":
                return res.getString(StringIds.staple_dual);
            case "TOPDUAL":
                return res.getString(StringIds.staple_top_dual);
            case "BOTTOMDUAL":
                return res.getString(StringIds.staple_bottom_dual);
            case "LEFTDUAL":
                return res.getString(StringIds.staple_left_dual);
            case "RIGHTDUAL":
                return res.getString(StringIds.staple_right_dual);
            case "DOUBLEDUAL":
                return res.getString(StringIds.staple_double_dual);
        }
        
        return value;
        
    }

    /**
     * Copies each value in array order and keeps duplicates, so the position of each row matches
     * its index in values.
     */
    private void populateItems() {

        int count = values.length;

        String value;

        for (int i = 0; i < count; ++i) {
            value = values[i];
            try {
                this.items.add(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the raw code, not the label, so a selection can be compared directly with the codes
     * passed to the constructor.
     */
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null root means the layout params declared on the layout's root
            // view are not applied.
            convertView = this.activity.getLayoutInflater().inflate(LayoutRes.spinner_simple_generic, null);
        }

        // The layout must contain a TextView with id text1. The label is looked up again on every
        // call, including for recycled views.
        TextView view = (TextView) convertView.findViewById(ViewIds.text1);
        view.setText(getStapleLabel(this.items.get(position)));

        return convertView;
    }

}
