/*
 * Shows a header label with an optional indeterminate progress bar, inflated from a layout and
 * bound in initView. The label always gets the medium typeface. Outside edit mode, when attributes
 * are present, headerText and headerProgressLoopVisible are read. The text is then resolved from a
 * string resource if it refers to one, and the progress bar is shown or hidden to match. Without
 * attributes, the label text and progress bar keep what the layout defines.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.FontCache;
import app.resources2.LayoutIds;
import app.resources2.StringIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;

public class CompGridHeader extends ViewCustomComp{

    private RelativeLayout container;
    private TextView headerTextView;
    private String headerText;
    private ProgressBar progressBar;
    /**
     * getAttributeBooleanValue also returns false when the attribute is missing, so a header
     * declared without it gets an invisible progress bar.
     */
    private boolean progressLoopVisible;

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context)
                .inflate(LayoutIds.comp_grid_header, this);

        container = (RelativeLayout) findViewById(ViewIds.rlGridHeaderContainer);
        headerTextView = (TextView) findViewById(ViewIds.tvHeaderText);
        progressBar = (ProgressBar) findViewById(ViewIds.pbGridHeader);

        headerTextView.setTypeface(FontCache.getInstance(context).getMediumTypeface(), Typeface.NORMAL);

        // Returning here limits the editor preview to the layout's own text and bar; only the
        // typeface set above is applied.
        if(isInEditMode()) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.CompGridHeader, 0, 0);
        if (attrs != null) {
            try {
                this.headerText = attrs.getAttributeValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "headerText");
                this.progressLoopVisible = attrs.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "headerProgressLoopVisible", false);

            } catch (Exception e) {
                e.getStackTrace();
            } finally {
                ta.recycle();
            }


            // Runs after recycle, using attrs rather than the recycled TypedArray, and only when
            // attrs is non-null.
            setHeaderText(resolveHeaderText(headerText, attrs));
            setProgressbarVisible(progressLoopVisible);

        }
    }

    private String resolveHeaderText(String headerTextDataSet, AttributeSet attrs) {

        // getAttributeValue returns a reference like "@string/..." (or "@" plus a numeric id from
        // compiled XML) for resource values, which is resolved here. A failed lookup falls back to app_name.
        if(headerTextDataSet != null && (headerTextDataSet.contains("@string")
                || headerTextDataSet.matches("@\\d+"))) {
            int id = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                    "headerText", StringIds.app_name);
            return getResources().getString(id);
        } else {
            // A literal value such as a plain word comes back unchanged; a null headerText stays
            // null, and the label shows empty text.
            return headerTextDataSet;
        }
    }

    private void setHeaderText(String headerTextDataSet) {
        headerTextView.setText(headerTextDataSet);
    }

    /**
     * When shown, the bar's indeterminate drawable is tinted black in MULTIPLY mode, which zeroes
     * the color channels and keeps the drawable's alpha. Hiding uses INVISIBLE, so the bar keeps
     * its space in the layout.
     */
    private void setProgressbarVisible(Boolean progressLoopVisible) {
        if(progressLoopVisible) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK,PorterDuff.Mode.MULTIPLY);

        } else progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public View getView(int position, View convertView) {
        return null;
    }

    public CompGridHeader(Context context) {
        super(context);
        initView(context,null);
    }

    public CompGridHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public CompGridHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }
}
