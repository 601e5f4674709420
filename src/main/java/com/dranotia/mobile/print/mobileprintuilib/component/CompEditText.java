/*
 * After the superclass has read the XML, sets the edit text's typeface. It uses the asset named by
 * typefaceAsset in the component namespace, or the shared regular typeface when that attribute or
 * the whole attribute set is absent.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.resources2.FontCache;

public class CompEditText extends AppCompatEditText
{
    private final String libNamespace       = "http://schemas.android.com/apk/lib/";
    private final String packageName        = getClass().getPackage()
                                                        .toString()
                                                        .replace("package ", "");
    private final String componentNamespace = libNamespace + packageName;

    /**
     * Skipped in edit mode. A failing asset load is caught and printed, which leaves the typeface
     * the superclass chose.
     */
    private void applyTypeface(Context context, AttributeSet attrs) {
        if(isInEditMode()) {
            return;
        }


        if (attrs != null) {
            try {
                String fontPath = attrs.getAttributeValue(componentNamespace, "typefaceAsset");
                if (fontPath == null) {
                    setTypeface(FontCache.getInstance(context)
                            .getRegularTypeface(), Typeface.NORMAL);
                } else {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            setTypeface(FontCache.getInstance(context)
                    .getRegularTypeface(), Typeface.NORMAL);
        }

    }

    /**
     * Applies no typeface, so the text keeps the default font.
     */
    public CompEditText(Context context) {
        super(context);
    }

    public CompEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public CompEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context, attrs);
    }

}
