/*
 * Builds an action bar with three parts: a start icon and text, a centered title, and an end icon
 * and text. It also has an extra icon and text, a spinner and an outer container, all inflated
 * from a layout into this view and bound once in initView. Every constructor sets the three hide
 * flags to false and then calls initView, which reads icons, texts, hide flags and a text color
 * from the component's XML namespace and applies them. After that, callers change the bar through
 * setters that act directly on the bound views. Clicks on the start, end and extra containers all
 * reach onClick, which forwards the tapped container to the custom-component listener.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.FontCache;
import app.resources2.LayoutIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;
import app.accessibility.DimensionConverter;

public class CompActionBar
        extends ViewCustomComp
        implements ViewCustomComp.CustomCompClickListener, View.OnClickListener
{
    /**
     * These flags are read only in initView; the public hide setters change container visibility
     * without updating them.
     */
    private Boolean hideCenterText;
    private Boolean hideEndComponent;
    private Boolean hideStartComponent;

    private RelativeLayout centerContainer;
    private TextView centerText;
    private String centerTextValue;
    /**
     * Kept from initView because setDrawableIconStartPadding needs it to convert dp to pixels.
     */
    private Context context;
    private LinearLayout endContainer;
    private ImageView endIcon;
    private Integer endIconResId;
    private TextView endText;
    private String endTextValue;
    private ImageView extraIcon;
    private RelativeLayout extraContainer;
    private Boolean extraHidden = Boolean.valueOf(false);
    private TextView extraText;

    private RelativeLayout rootContainer;

    private RelativeLayout startContainer;
    private ImageView startIcon;
    private Integer startIconResId;
    private TextView startText;
    private String startTextValue;
    /**
     * Holds a color only after getColorAttribute has succeeded. initView checks textColorRead
     * rather than this value, since any int, including 0, is a valid color.
     */
    private int textColor;

    private ProgressBar spinner;

    /**
     * Inflates the layout into this view, binds the child views, then applies the XML attributes.
     * When attrs is null, the texts are set to null and the text color from the layout is kept.
     */
    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context)
                .inflate(LayoutIds.comp_actionbar, this);

        this.context = context;

        rootContainer = (RelativeLayout) findViewById(ViewIds.rlCompContainer);
        startContainer = (RelativeLayout) findViewById(ViewIds.rlStartContainer);
        centerContainer = (RelativeLayout) findViewById(ViewIds.rlCenterContainer);
        endContainer = (LinearLayout) findViewById(ViewIds.rlEndContainer);
        extraContainer = (RelativeLayout) findViewById(ViewIds.rlExtraContainer);
        startIcon = ((ImageView) findViewById(ViewIds.ivStartIcon));
        endIcon = ((ImageView) findViewById(ViewIds.ivEndIcon));
        extraIcon = (ImageView) findViewById(ViewIds.ivExtraIcon);
        startText = ((TextView) findViewById(ViewIds.tvStartText));
        centerText = ((TextView) findViewById(ViewIds.tvCenter));
        endText = ((TextView) findViewById(ViewIds.tvEndText));
        extraText = (TextView) findViewById(ViewIds.tvExtraText);

        spinner = findViewById(ViewIds.pbSpinner);
        // Every text view gets the regular FontCache typeface here, before attributes are read;
        // setTextStartStyle can later replace it for the start text.
        startText.setTypeface(FontCache.getInstance(context)
                .getRegularTypeface(), Typeface.NORMAL);
        centerText.setTypeface(FontCache.getInstance(context)
                .getRegularTypeface(), Typeface.NORMAL);
        endText.setTypeface(FontCache.getInstance(context)
                .getRegularTypeface(), Typeface.NORMAL);
        extraText.setTypeface(FontCache.getInstance(context)
                .getRegularTypeface(), Typeface.NORMAL);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.CompActionBar, 0, 0);
        boolean textColorRead = false;
        if (attrs != null) {
            try {
                // This default is used when an icon attribute is absent, so a bar inflated from
                // XML always gets an icon resource. Only the path with null attrs leaves the
                // layout's own icons.
                int startIconid = DrawableIds.lmp_ic_launcher;
                int endIconid = DrawableIds.lmp_ic_launcher;
                this.startIconResId = attrs.getAttributeResourceValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "actionBarIconStart", startIconid);
                this.endIconResId = attrs.getAttributeResourceValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "actionBarIconEnd", endIconid);
                // Each text is a resolved resource string, a literal, or null when the attribute
                // is absent; setText later shows null as empty text.
                this.startTextValue = getStringAttribute(attrs, "actionBarStartText");
                this.centerTextValue = getStringAttribute(attrs, "actionBarCenterText");
                this.endTextValue = getStringAttribute(attrs, "actionBarEndText");
                // getAttributeBooleanValue returns false for a missing attribute, so an unset hide
                // flag keeps its part visible.
                this.hideStartComponent = attrs.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "actionBarHideStartIconAndText", false);
                this.hideCenterText = attrs.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "actionBarHideCenterText", false);
                this.hideEndComponent = attrs.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                        "actionBarHideEndIconAndText", false);
                // The color is read last, so if it throws, the hide flags above are already read.
                this.textColor = getColorAttribute(attrs, "actionBarTextColor");
                // This line is reached only if getColorAttribute returned. A missing or unparsable
                // color attribute lands in the catch and leaves the layout's text color in place.
                textColorRead = true;
            } catch (Exception e) {
            } finally {
                ta.recycle();
            }
        }


        // Icon resources are only known when they were read from the attributes
        if (startIconResId != null)
            startIcon.setImageResource(startIconResId);
        if (endIconResId != null)
            endIcon.setImageResource(endIconResId);

        startText.setText(startTextValue);
        centerText.setText(centerTextValue);
        endText.setText(endTextValue);

        // Unboxing each flag in these tests throws NullPointerException if the flag is null, which
        // is why every constructor assigns the flags before calling initView.
        if (hideStartComponent)
            startContainer.setVisibility(View.GONE);
        else
            startContainer.setVisibility(View.VISIBLE);

        if (hideCenterText)
            centerContainer.setVisibility(View.GONE);
        else
            centerContainer.setVisibility(View.VISIBLE);

        if (hideEndComponent)
            endContainer.setVisibility(View.GONE);
        else
            endContainer.setVisibility(View.VISIBLE);

        // Only a color read from the attributes is applied; otherwise the layout's text color is
        // kept.
        if (textColorRead)
            setActionBarTextColor(textColor);
        // All three containers share this view as their listener, so onClick receives whichever
        // container was tapped.
        startContainer.setOnClickListener(this);
        endContainer.setOnClickListener(this);
        extraContainer.setOnClickListener(this);
    }

    /**
     * Resolves a color attribute either as a resource reference, through getColor on that id, or
     * as a literal string such as #FF0000 parsed by Color.parseColor. An absent attribute gives id
     * 0 and a null value, so parseColor throws, as it also does for an unrecognized literal;
     * initView depends on catching that.
     */
    private int getColorAttribute(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                name, 0);
        if (id == 0) {
            return Color.parseColor(attrs.getAttributeValue(
                    "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                    name));
        } else {
            return getResources().getColor(id);
        }
    }

    /**
     * Returns the resolved string for a resource reference, or the literal text when the value is
     * not a reference. When the attribute is absent, getAttributeResourceValue yields the default
     * 0 and getAttributeValue yields null, so the method returns null.
     */
    private String getStringAttribute(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                name, 0);
        if (id == 0) {
            return attrs.getAttributeValue(
                    "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                    name);
        } else {
            return getResources().getString(id);
        }
    }

    @Override
    public View getView(int position, View convertView) {
        return null;
    }

    /**
     * Only the start, center and end texts get this color; the extra text keeps its own.
     */
    private void setActionBarTextColor(int color) {
        startText.setTextColor(color);
        centerText.setTextColor(color);
        endText.setTextColor(color);
    }

    /**
     * The returned containers are the same views that onClick forwards, so a listener can tell the
     * start and end parts apart by identity.
     */
    public LinearLayout getEndComponent() {
        return endContainer;
    }

    public RelativeLayout getStartComponent() {
        return startContainer;
    }

    public void setEndComponentEnabled(boolean flag) {
        endContainer.setEnabled(flag ^ true);
        if (flag) {
            endText.setTextColor(getResources().getColor(ColorIds.text_disabled));
        } else {
            endText.setTextColor(getResources().getColor(ColorIds.text_enabled));
        }
    }

    /**
     * This constructor passes null attrs, so the layout's icons and text color stay, while the
     * three texts are set to null.
     */
    public CompActionBar(Context context) {
        super(context);
        hideStartComponent = Boolean.valueOf(false);
        hideCenterText = Boolean.valueOf(false);
        hideEndComponent = Boolean.valueOf(false);
        initView(context, null);
    }

    public CompActionBar(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        hideStartComponent = Boolean.valueOf(false);
        hideCenterText = Boolean.valueOf(false);
        hideEndComponent = Boolean.valueOf(false);
        initView(context, attributeset);
    }

    public CompActionBar(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        hideStartComponent = Boolean.valueOf(false);
        hideCenterText = Boolean.valueOf(false);
        hideEndComponent = Boolean.valueOf(false);
        initView(context, attributeset);
    }

    @Override
    public void onClickCustomComp(View view) {
    }

    /**
     * These setters change only the bound views, not startIconResId, endIconResId or the text
     * value fields, which only initView reads.
     */
    public void setDrawableIconEnd(int i) {
        endIcon.setImageResource(i);
    }

    public void setDrawableIconStart(int i) {
        startIcon.setImageResource(i);
    }

    public void setExtraIcon(int i) {
        extraIcon.setImageResource(i);
    }

    /**
     * i is a string resource id, passed to the TextView overload that loads that resource; it is
     * not displayed as a number.
     */
    public void setExtraText(int i) {
        extraText.setText(i);
    }

    public void setStartCompClickable(boolean flag) {
        startContainer.setClickable(flag);
    }

    public void setStartIconClickableOnly(boolean flag) {
    }

    public void setTextCenter(String s) {
        centerText.setText(s);
    }

    /**
     * A TextView's getText does not return null, so after setText(null) this yields an empty
     * string rather than throwing.
     */
    public String getTextCenter() {
        return centerText.getText().toString();
    }

    /**
     * The tag is stored on the text view itself, not on the bar, and is independent of the
     * displayed text.
     */
    public void setTextCenterTag(Object tag) {
        centerText.setTag(tag);
    }

    public Object getTextCenterTag() {
        return centerText.getTag();
    }

    public void setTextEnd(String s) {
        endText.setText(s);
    }

    public String getTextEnd() {
        return endText.getText().toString();
    }

    public void setTextEndTag(Object tag) {
        endText.setTag(tag);
    }

    public Object getTextEndTag() {
        return endText.getTag();
    }

    public void setTextStart(String s) {
        startText.setText(s);
    }

    public String getTextStart() {
        return startText.getText().toString();
    }

    /**
     * Unit 2 is TypedValue.COMPLEX_UNIT_SP, so i is taken as scaled pixels; for example, 16 gives
     * 16sp.
     */
    public void setTextStartSize(int i) {
        startText.setTextSize(2, i);
    }

    /**
     * A null typeface with style i selects the platform default family in that style, which drops
     * the FontCache regular typeface set in initView.
     */
    public void setTextStartStyle(int i) {
        startText.setTypeface(null, i);
    }

    public void setTextStartTag(Object tag) {
        startText.setTag(tag);
    }

    public Object getTextStartTag() {
        return startText.getTag();
    }

    /**
     * Hiding uses GONE, which frees the container's layout space, whereas INVISIBLE would keep it.
     */
    public void setCenterContainerHidden(boolean flag) {
        if (flag) {
            centerContainer.setVisibility(View.GONE);
        } else {
            centerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setEndComponentHidden(boolean flag) {
        if (flag) {
            endContainer.setVisibility(View.GONE);
        } else {
            endContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setStartComponentHidden(boolean flag) {
        if (flag) {
            startContainer.setVisibility(View.GONE);
        } else {
            startContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the icon is hidden; its container and text stay, whereas setEndComponentHidden removes
     * the whole end container.
     */
    public void setEndIconVisible(boolean flag) {
        endIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setStartIconVisible(boolean flag) {
        startIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setStartTextVisible(boolean flag) {
        startText.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setSpinnerVisible(boolean flag) {
        if (flag) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no custom-component listener is set; otherwise the listener receives the
     * tapped container, not this bar.
     */
    @Override
    public void onClick(View view) {
        if (getOnClickListenerCustomComp() != null) {
            getOnClickListenerCustomComp().onClickCustomComp(view);
        }
    }

    /**
     * padding is given in dp and becomes the icon's left padding in pixels, converted with the
     * context stored by initView. The top, right and bottom padding are reset to 0.
     */
    public void setDrawableIconStartPadding(int padding)
    {
        int padding_dp = DimensionConverter.dpToPx(padding, context);
        startIcon.setPadding(padding_dp , 0,0,0);
        // requestLayout makes the layout measure the icon again with its new padding.
        startIcon.requestLayout();
    }

    public void setExtraContainerVisible(boolean flag){
        if(flag){
            extraContainer.setVisibility(View.VISIBLE);
        } else {
            extraContainer.setVisibility(View.GONE);
        }
    }



}
