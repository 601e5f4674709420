/*
 * Backs a spinner of held-job options kept as plain option strings. Each option is turned into a
 * localized label, info text or message from string resources. The option list comes from the
 * caller, for example the one built by defaultValues(), and positionOf() maps a saved option back
 * to a spinner position. The static message lookup needs only a Context, while the label and info
 * lookups use the activity passed to the constructor.
 */
package app.print.adapters;

import android.app.Activity;
import android.content.Context;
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

public class BriroTiaAdapter extends BaseAdapter {

    private ArrayList<String> values;
    private final Activity activity;

    public BriroTiaAdapter(Activity activity, ArrayList<String> values) {
        this.activity = activity;
        this.values = values;
    }

    /**
     * Returns an empty string for OFF and for any other unlisted option. A null option throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    public static String getBriroTiaMessage(Context context, String option) {
        String message = "";
        Resources resources = context.getResources();
        switch (option) {
            case "CONFIDENTIAL":
                message = resources.getString(StringIds.held_job_confidential_msg);
                break;
            case "RESERVE":
                message = resources.getString(StringIds.held_job_reserve_msg);
                break;
            case "VERIFY":
                message = resources.getString(StringIds.held_job_verify_msg);
                break;
            case "REPEAT":
                message = resources.getString(StringIds.held_job_repeat_msg);
                break;

        }
        return message;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since plain strings carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when the spinner offers no recycled one. The text1 TextView is
        // looked up on every call because no holder is cached.
        if (convertView == null) {
            LayoutInflater inflater = (activity).getLayoutInflater();
            convertView = inflater.inflate(LayoutRes.spinner_simple_generic, null);
        }

        TextView label = (TextView) convertView.findViewById(ViewIds.text1);
        String option = values.get(position);
        label.setText(getLabel(option));

        return convertView;

    }

    /**
     * Builds a new list on each call, with OFF first so it sits at position 0, which is also the
     * position positionOf() falls back to.
     */
    public static ArrayList<String> defaultValues() {
        ArrayList<String> values = new ArrayList<String>();
        values.add("OFF");
        values.add("CONFIDENTIAL");
        values.add("RESERVE");
        values.add("VERIFY");
        values.add("REPEAT");
        return values;
    }

    /**
     * Linear search using equals(). A selection not in the list, including null, yields 0 rather
     * than -1, so the spinner shows the first entry. With defaultValues(), "VERIFY" gives 3 and
     * "UNKNOWN" gives 0.
     */
    public int positionOf(String selection) {
        int position = 0;
        int count = values.size();
        for (int i = 0; i < count; i++) {
            if (values.get(i).equals(selection)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Works like getBriroTiaMessage but returns the longer info text. OFF and unlisted options
     * give an empty string.
     */
    public String getInfo(String briroTiaOption) {
        String info = "";
        Resources resources = activity.getResources();
        switch (briroTiaOption) {
            case "CONFIDENTIAL":
                info = resources.getString(StringIds.held_job_confidential_info);
                break;
            case "RESERVE":
                info = resources.getString(StringIds.held_job_reserve_info);
                break;
            case "VERIFY":
                info = resources.getString(StringIds.held_job_verify_info);
                break;
            case "REPEAT":
                info = resources.getString(StringIds.held_job_repeat_info);
                break;

        }
        return info;
    }

    /**
     * Unlike the message and info lookups, the default branch maps OFF and every unlisted option
     * to the off label, so every spinner row gets a label from resources.
     */
    public String getLabel(String briroTiaOption) {
        String label = "";
        Resources resources = activity.getResources();
        switch (briroTiaOption) {
            case "CONFIDENTIAL":
                label = resources.getString(StringIds.held_job_confidential);
                break;
            case "RESERVE":
                label = resources.getString(StringIds.held_job_reserve);
                break;
            case "VERIFY":
                label = resources.getString(StringIds.held_job_verify);
                break;
            case "REPEAT":
                label = resources.getString(StringIds.held_job_repeat);
                break;
            default:
                label = resources.getString(StringIds.held_job_off);
                break;
        }
        return label;
    }
}
