/*
 * Declares a component whose getView returns null and whose custom click callback does nothing;
 * its constructors only pass their arguments to ViewCustomComp, so nothing is inflated or read
 * from attributes here.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CompIconImageTextProgressbar extends ViewCustomComp implements ViewCustomComp.CustomCompClickListener {
    @Override
    public View getView(int position, View convertView) {
        return null;
    }

    //******************************************************************************
    //region "Constructors"
    //******************************************************************************
    public CompIconImageTextProgressbar(Context context) {
        super(context);
    }

    public CompIconImageTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompIconImageTextProgressbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    @Override
    public void onClickCustomComp(View view) {
    }
}
