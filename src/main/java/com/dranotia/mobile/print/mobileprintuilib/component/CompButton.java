/*
 * Styles a button from XML attributes. It sets a typeface from an asset path or the shared regular
 * typeface, applies an optional named typography preset, sets a fixed selector background and
 * shows the text without the all-caps transformation. The two constructors that take attributes
 * call applyAttributes after the superclass has read the XML. This styling therefore overrides the
 * XML typeface and background, and also the text color unless overrideFontColor is true. The
 * single-argument constructor applies none of it, and applyAttributes does nothing in the layout
 * editor's edit mode.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.FontCache;

public class CompButton extends AppCompatButton {
    /**
     * setCustomStyle uses this to look up typefaces in FontCache.
     */
    private final Context context;
    private final String libNamespace         = "http://schemas.android.com/apk/lib/";
    /**
     * Package.toString gives "package " followed by the package name, so removing that prefix
     * leaves the bare name that completes componentNamespace. These field initializers run after
     * the superclass constructor and before the constructor body, so the namespace is ready when
     * applyAttributes is called.
     */
    private final String packageName          = getClass().getPackage()
                                                          .toString()
                                                          .replace("package ", "");
    private final String componentNamespace   = libNamespace + packageName;

    /**
     * applyAttributes reads this before setCustomStyle runs, because every preset checks it to
     * decide whether to keep the current text color.
     */
    private boolean overrideFontColor = false;

    private void applyAttributes(Context context, AttributeSet attrs) {
        if(isInEditMode()) {
            return;
        }


        if (attrs != null) {
            try {


                this.overrideFontColor = attrs.getAttributeBooleanValue(componentNamespace, "overrideFontColor", false);

                String fontPath = attrs.getAttributeValue(componentNamespace, "typefaceAsset");
                if (fontPath == null) {
                    setTypeface(FontCache.getInstance(context)
                            .getRegularTypeface(), Typeface.NORMAL);
                } else {
                    // createFromAsset throws for a missing or unreadable asset. The catch below
                    // then skips customStyle as well, but the background and transformation steps
                    // after the try still run.
                    setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
                }

                // An empty or absent customStyle leaves the typeface set above and the XML text
                // size untouched.
                String customStyleName = attrs.getAttributeValue(componentNamespace, "customStyle");
                if (customStyleName != null && !customStyleName.equals("")) {
                    setCustomStyle(customStyleName);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            setTypeface(FontCache.getInstance(context)
                    .getRegularTypeface(), Typeface.NORMAL);
        }


        // This runs on both attrs paths, even after a caught failure, and replaces any background
        // the XML set.
        setBackgroundResource(DrawableIds.card_item_selector);

        // Removes the all-caps transformation of the button text
        setTransformationMethod(null);

    }

    /**
     * The name is matched exactly against TYPOGRAPHY_1 to TYPOGRAPHY_7, and any other name changes
     * nothing. Each preset sets a typeface, a size in sp and a text color. The color is the
     * preset's font_color resource unless overrideFontColor keeps the current text color.
     */
    private void setCustomStyle(String customStyleName) {

        if (customStyleName.equals("TYPOGRAPHY_1")) {
            setTypeface(FontCache.getInstance(this.context)
                    .getMediumTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Captures the color the XML gave the button so that the override branch can keep it.
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_1);

            // Example: with overrideFontColor true and android:textColor set to red, the result is
            // a red 20sp medium label; with false, font_color_1 replaces the red.
            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }

        } else if (customStyleName.equals("TYPOGRAPHY_2")) {
            setTypeface(FontCache.getInstance(context)
                    .getMediumTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_2);


            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }

        } else if (customStyleName.equals("TYPOGRAPHY_3")) {
            setTypeface(FontCache.getInstance(context)
                    .getMediumTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_3);


            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }


        } else if (customStyleName.equals("TYPOGRAPHY_4")) {
            setTypeface(FontCache.getInstance(context)
                    .getRegularTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // setLineSpacing adds 24 pixels of extra spacing with a multiplier of 1, so each line
            // is the font's own height plus 24px; presets 4 to 6 share this setting.
            setLineSpacing(24, 1);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_4);


            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }


        } else if (customStyleName.equals("TYPOGRAPHY_5")) {
            setTypeface(FontCache.getInstance(context)
                    .getRegularTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            setLineSpacing(24, 1);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_5);


            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }


        } else if (customStyleName.equals("TYPOGRAPHY_6")) {
            setTypeface(FontCache.getInstance(context)
                    .getRegularTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            setLineSpacing(24, 1);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_6);


            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }


        } else if (customStyleName.equals("TYPOGRAPHY_7")) {
            setTypeface(FontCache.getInstance(context)
                    .getMediumTypeface(), Typeface.NORMAL);

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            int textColor = getCurrentTextColor();
            int customStyleTextColorId = getResources().getColor(ColorIds.font_color_7);

            if (overrideFontColor) {
                setTextColor(textColor);
            } else {
                setTextColor(customStyleTextColorId);
            }



        }
    }

    /**
     * Applies no typeface, background or preset, so a button built in code keeps the plain
     * AppCompatButton look unless it is styled afterwards.
     */
    public CompButton(Context context) {
        super(context);
        this.context = context;

    }

    public CompButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(context, attrs);
    }

    public CompButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributes(context, attrs);
    }
}
