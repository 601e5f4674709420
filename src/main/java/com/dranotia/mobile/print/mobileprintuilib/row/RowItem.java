/*
 * Contract for list rows that expose their ComponentParams and view type and build a View for a
 * position and convertView.
 */
package com.dranotia.mobile.print.mobileprintuilib.row;

import android.view.View;

import components.ComponentParams;

public interface RowItem
{
    public ComponentParams getData();

    public int getViewType();

    public View getView(final int pos, View convertView);
}
