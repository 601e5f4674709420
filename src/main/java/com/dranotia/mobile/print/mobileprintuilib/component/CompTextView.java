/*
 * A TextView that applies a font, size and color from custom attributes read under a namespace
 * built from its own package. The attribute-based constructors call applyAttributes. It picks
 * either a typeface from an asset path or the regular cached font, then passes any non-empty
 * customStyle to setCustomStyle. setCustomStyle recognises seven preset names, each setting a font
 * weight, a size, sometimes line spacing, and a color resource. overrideFontColor keeps the
 * existing text color instead, so it is read before the style is applied. The one-argument
 * constructor applies nothing and leaves the platform defaults.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources2.ColorIds;
import app.resources2.FontCache;

/**
 * TextView with optional attributes:
 * overrideFontColor: override the custom style color (boolean)
 * customStyle: define a style for the textview (string)
 * typefaceAsset: define a typeface for the textview (string)
 */
public class CompTextView extends AppCompatTextView {
    /**
     * Kept so setCustomStyle can reach FontCache after construction.
     */
    private Context context;

    final private String libNamespace = "http://schemas.android.com/apk/lib/";
    /**
     * Uses the runtime class's package, so subclasses elsewhere read a different namespace.
     */
    final private String packageName = getClass().getPackage().toString().replace("package ", "");
    final private String namespace = libNamespace + packageName;

    private boolean overrideFontColor = false;

    public CompTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CompTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(context, attrs);
    }

    public CompTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // In the layout editor preview, returns before any asset or FontCache access and leaves
        // the defaults.
        if (this.isInEditMode()) {
            return;
        }
        if (attrs != null) {
            try {
                // Read first because setCustomStyle consults it.
                overrideFontColor = attrs.getAttributeBooleanValue(namespace, "overrideFontColor", false);

                String typeface = attrs.getAttributeValue(namespace, "typefaceAsset");

                if (typeface == null) {
                    this.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);
                } else {
                    // The value is a path inside the app's assets. If loading fails, the catch
                    // below runs and the customStyle step after it is skipped.
                    this.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
                }

                String style = attrs.getAttributeValue(namespace, "customStyle");
                if ((style != null) && (!style.equals(""))) {
                    this.setCustomStyle(style);
                }
            } catch (Exception e) {
                // Any failure is only printed; whatever was applied before it stays.
                e.printStackTrace();
            }
        } else {
            this.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);
        }
    }

    /**
     * Names other than the seven presets leave the view unchanged. Presets 1 to 3 and 7 use the
     * medium face at 20, 14, 14 and 17sp. Presets 4 to 6 use the regular face at 14, 16 and 16sp
     * with extra line spacing.
     */
    private void setCustomStyle(String style) {
        if (style.equals("TYPOGRAPHY_1")) {
            setTypeface(FontCache.getInstance(this.context).getMediumTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

            // At this point this is the color set by the superclass constructor from XML or theme,
            // which overrideFontColor keeps.
            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_1);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);

        }
        else if (style.equals("TYPOGRAPHY_2")) {
            setTypeface(FontCache.getInstance(this.context).getMediumTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_2);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
        else if (style.equals("TYPOGRAPHY_3")) {
            setTypeface(FontCache.getInstance(this.context).getMediumTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_3);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
        else if (style.equals("TYPOGRAPHY_4")) {
            setTypeface(FontCache.getInstance(this.context).getRegularTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            // Converts 8dp to pixels and adds it to each line, for example 16px at density 2; the
            // multiplier 1 keeps the font's own line height.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
            this.setLineSpacing(padding, 1);
            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_4);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
        else if (style.equals("TYPOGRAPHY_5")) {
            setTypeface(FontCache.getInstance(this.context).getRegularTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
            this.setLineSpacing(padding, 1);

            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_5);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
        else if (style.equals("TYPOGRAPHY_6")) {
            setTypeface(FontCache.getInstance(this.context).getRegularTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
            this.setLineSpacing(padding, 1);

            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_6);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
        else if (style.equals("TYPOGRAPHY_7")) {
            setTypeface(FontCache.getInstance(this.context).getMediumTypeface(), Typeface.NORMAL);
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            int currentColor = this.getCurrentTextColor();
            int newColor = getResources().getColor(ColorIds.font_color_7);

            if (overrideFontColor)
                setTextColor(currentColor);
            else
                setTextColor(newColor);
        }
    }
}
