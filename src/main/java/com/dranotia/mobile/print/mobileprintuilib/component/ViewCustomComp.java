/*
 * An abstract base for custom components built on DataRowView that forwards each constructor and
 * holds one CustomCompClickListener for subclasses to fire. CompPlusMinusCounter reads it through
 * getOnClickListenerCustomComp, which returns null until a listener is set, so callers check for
 * null first.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dranotia.mobile.print.mobileprintuilib.row.DataRowView;

import components.ComponentParams;

public abstract class ViewCustomComp extends DataRowView {

    final private String libNamespace = "http://schemas.android.com/apk/lib/";
    final private String packageName = "com.dranotia.mobile.print.mobileprintuilib.component";
    /**
     * Fixed to this package string, unlike CompPlusMinusCounter, which builds its own namespace
     * from its runtime package.
     */
    final public String namespace = libNamespace + packageName;

    private CustomCompClickListener clickListener;

    public ViewCustomComp(Context context) {
        super(context);
    }

    public ViewCustomComp(Context context, ComponentParams componentParams)
    {
        super(context, componentParams);
    }

    public ViewCustomComp(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ViewCustomComp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface CustomCompClickListener{
        void onClickCustomComp(View v);
    }

    public CustomCompClickListener getOnClickListenerCustomComp() {
        return clickListener;
    }

    /**
     * A null listener is ignored, so once set the listener cannot be cleared through this method.
     */
    public void setOnClickListenerCustomComp(CustomCompClickListener listener)
    {
        if ( listener != null)
        {
            clickListener = listener;

        }
    }

}
