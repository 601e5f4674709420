/*
 * Backs a spinner of hole-punch options. It copies the option strings given to the constructor
 * into its own list and shows each one with a localized label. OFF, 2HOLE, 3HOLE and 4HOLE map to
 * string resources, and any other value is displayed as given.
 */
package app.print.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.drawables.LayoutRes;
import app.drawables.StringIds;
import app.drawables.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class HolePunchAdapter extends BaseAdapter {

    private List<String> items;
    private final Activity activity;

    private String[] values;

    public HolePunchAdapter(Activity activity, String[] values) {
        this.activity = activity;
        items = new ArrayList<String>();
        this.values = values;


        // The list is filled once here, so later changes to the array passed in do not reach the
        // adapter.
        populate();
    }

    // Unknown options are shown as they are
    private String getHolePunchLabel(String holePunchOption) {

        String result = holePunchOption;
          Resources resources = activity.getResources();
        // A null option throws NullPointerException here, since a switch on a null String
        // dereferences it.
        switch (holePunchOption) {
            case "OFF":
                result = resources.getString(StringIds.hole_punch_off);
                break;
            case "2HOLE":
                result = resources.getString(StringIds.hole_punch_2hole);
                break;
            case "3HOLE":
                result = resources.getString(StringIds.hole_punch_3hole);
                break;
            case "4HOLE":
                result = resources.getString(StringIds.hole_punch_4hole);
                break;
            default:
                break;
        }
        return result;
    }

    private void populate() {

        for (String value : values) {
            try {
                items.add(value);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position or by getItem().
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when no recycled one is offered. The TextView is looked up on
        // each call.
        if (convertView == null) {

            LayoutInflater inflater = (activity).getLayoutInflater();
            convertView = inflater.inflate(LayoutRes.spinner_simple_generic, null);
        }
        TextView label = (TextView) convertView.findViewById(ViewIds.text1);
        label.setText(getHolePunchLabel(items.get(position)));

        return convertView;

    }

}
