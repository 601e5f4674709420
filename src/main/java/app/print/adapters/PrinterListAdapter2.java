/*
 * Keeps a list of InfoCell rows built from ComponentParams and turns a click on a row into an
 * ActionEvent for a registered EventHandler. insertItem and addItem wrap the params in a new
 * InfoCell and refresh the list. getView lets each row build its own view and then attaches this
 * adapter as that view's click listener. onClickCustomComp reads the row's primary text and sends
 * it with event type 1000 under TAG. setListener must therefore be called before any row can be
 * clicked.
 */
package app.print.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.EventHandler;
import events.ActionEvent;
import components.ComponentParams;
import components.ListAdapterBase;
import ui.cell.InfoCell;
import app.model.BriroTiaType;

import com.dranotia.mobile.print.mobileprintuilib.component.ViewCustomComp;
import com.dranotia.mobile.print.mobileprintuilib.row.RowItem;

/**
 * Adapter for the printer list
 *
 */
public class PrinterListAdapter2 extends ListAdapterBase implements ViewCustomComp.CustomCompClickListener {

    /**
     * The fully qualified class name, passed as the first argument of every handleEvent call.
     */
    public static final String TAG = PrinterListAdapter2.class.getName();
    private final Context context;
    private EventHandler listener = null;

    public PrinterListAdapter2(Context context) {
        this.context = context;
    }

    /**
     * position must be between 0 and the current row count, as List.add requires.
     * notifyDataSetChanged then redraws the list with the new row.
     */
    public void insertItem(int position, ComponentParams params) {
        InfoCell newRow = new InfoCell(context, params);
        super.getItems().add(position, newRow);
        notifyDataSetChanged();
    }

    public void addItem(ComponentParams params) {
        InfoCell newRow = new InfoCell(context, params);
        super.getItems().add(newRow);
        notifyDataSetChanged();
    }

    /**
     * Every row is cast to RowItem and its view to InfoCell, so only InfoCell rows may be
     * stored in this adapter.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        RowItem rowItem = (RowItem) super.getItems().get(position);
        View view = rowItem.getView(position, convertView);
        ((InfoCell) view).setOnClickListenerCustomComp(this);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per BriroTiaType value, so recycled views are only reused between rows of
        // the same type.
        return BriroTiaType.values().length;
    }

    @Override
    public void onClickCustomComp(View v) {
        // Only views returned by getView get this listener, and those are always InfoCell
        // instances, so the cast holds for clicks that arrive through getView.
        InfoCell myparent = (InfoCell) v;
        TextView primaryText = myparent.getPrimaryTextView();
        String printer = primaryText.getText().toString();
        ActionEvent actionEvent = new ActionEvent();
        // An event of type 1000 carries the clicked row's primary text, the printer name it shows,
        // as its value.
        actionEvent.setEventType(1000);
        actionEvent.setValue(printer);
        getListener().handleEvent(TAG, actionEvent);
    }

    private EventHandler getListener() {
        return this.listener;
    }

    public void setListener(EventHandler listener) {
        this.listener = listener;
    }

}
