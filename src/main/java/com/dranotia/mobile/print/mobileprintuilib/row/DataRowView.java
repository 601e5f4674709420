/*
 * Base class for list row views that are LinearLayouts carrying a ComponentParams record, an
 * integer id and an arbitrary extra object. Subclasses supply RowItem.getView. getViewType reads
 * the view type from the held ComponentParams. Only the (Context, ComponentParams) constructor
 * stores data, so a row made by any other constructor needs setData before getViewType or getData
 * returns anything useful.
 */
package com.dranotia.mobile.print.mobileprintuilib.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import components.ComponentParams;

public abstract class DataRowView extends LinearLayout implements RowItem
{
    private ComponentParams data;
    private Integer compId;
    private Object extraData;
    private Context context;

    public void setData(ComponentParams value)
    {
        data = value;
    }

    public int getCompId()
    {
        // compId starts unset and is unboxed here, so setCompId must be called before this getter.
        return compId;
    }

    /**
     * Uses the view's own context, so rows made by every constructor get an inflater.
     */
    protected LayoutInflater getLayoutInflater()
    {
        return LayoutInflater.from(getContext());
    }

    @Override
    public ComponentParams getData()
    {
        return data;
    }

    @Override
    public int getViewType()
    {
        // Delegates to the ComponentParams set by the data constructor or setData, so data must
        // already be set.
        return data.getViewType();
    }

    public Object getExtraData()
    {
        return extraData;
    }

    public void setCompId(int compId)
    {
        this.compId = compId;
    }

    public void setExtraData(Object data)
    {
        this.extraData = data;
    }

    protected DataRowView(Context context, ComponentParams data)
    {
        super(context);
        this.context = context;
        this.data = data;

        data.setViewType(data.getViewType());
    }

    protected DataRowView(Context context)
    {
        super(context);
    }

    protected DataRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected DataRowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
