/*
 * Keeps the adapter's RowItem rows in one list that getCount, getItem and getItemViewType all
 * read, so that list alone decides what the list view shows.
 */
package components;

import android.widget.BaseAdapter;

import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

import java.util.ArrayList;

/**
 * Base of the list adapters whose rows are RowItem views; the subclasses build the views.
 */
public abstract class ListAdapterBase extends BaseAdapter {
    private final ArrayList<RowItem> rows = new ArrayList<RowItem>();

    public ArrayList<RowItem> getRows() {
        return rows;
    }

    /**
     * Returns the same live list as getRows, so edits made through either one need
     * notifyDataSetChanged before the view shows them.
     */
    public ArrayList<RowItem> getItems() {
        return rows;
    }

    /**
     * Unlike resetRows, this does not notify observers.
     */
    public void clearRows() {
        rows.clear();
    }

    public void resetRows() {
        rows.clear();
        notifyDataSetChanged();
    }

    public void removeRow(int position) {
        rows.remove(position);
        notifyDataSetChanged();
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int position) {
        return rows.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so a row's id changes when removeRow shifts the rows after it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }
}
