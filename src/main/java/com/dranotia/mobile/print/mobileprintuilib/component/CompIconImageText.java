/*
 * Builds a compound view of an icon with a caption and a badge (its own image and text) by
 * inflating a layout into itself. It copies the icon, caption, text color, badge image, badge text
 * and badge visibility from XML attributes in the component's namespace onto those child views.
 * Reading happens once, in initViews, which each constructor calls after the superclass
 * constructor. Without an AttributeSet, the children keep what the layout defines. Clicks land on
 * the inner container and are forwarded as the whole component to the custom click listener from
 * ViewCustomComp. The public setters change the children directly and never update the fields
 * filled from XML.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.DrawableIds;
import app.resources2.FontCache;
import app.resources2.LayoutIds;
import app.resources2.StringIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;

public class CompIconImageText extends ViewCustomComp implements View.OnClickListener {
    private RelativeLayout containerLayout;
    private ImageView iconView;
    private TextView iconTextView;
    private RelativeLayout badgeContainer;

    private ImageView badgeIconView;
    private TextView badgeTextView;

    /**
     * -1 means no drawable was read yet; with an AttributeSet it is replaced by the attribute's
     * resource id or the launcher drawable default.
     */
    private int iconSrcResId = -1;
    private String iconText = "";
    private int iconBadgeSrcResId = -1;
    private String iconBadgeText = "";
    private boolean iconBadgeVisible = true;

    /**
     * Boxed so it is null until parsing runs; getAttributeIntValue then sets it, falling back to
     * Color.BLACK.
     */
    private Integer iconTextColor;

    /**
     * Ids of the icon image and caption children, which callers can pass to findViewById on this
     * view.
     */
    public static final int iconImageId = ViewIds.ivIcon;
    public static final int iconTextId = ViewIds.tvIcon;


    @Override
    public View getView(int position, View convertView) {
        return null;
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // containerLayout is null for calls made before initViews assigns it, such as a
        // description applied while the superclass is constructed; those calls go to this view
        // itself.
        if (containerLayout == null) {
            super.setContentDescription(contentDescription);
            return;
        }
        containerLayout.setContentDescription(contentDescription);
    }

    public CompIconImageText(Context context) {
        super(context);
        initViews(context, null);
    }

    public CompIconImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CompIconImageText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Only a value starting with "@" is treated as a reference. In that case the iconText
     * attribute is read again as a resource id and its string is returned, with StringIds.app_name
     * as the fallback. Any other value, including null, is returned unchanged.
     */
    private String resolveText(String value,AttributeSet attrs) {
        // Case 1: Static string literal @string
        if (value != null && value.startsWith("@")) {
            // Resolve the string resource referenced by the iconText attribute
            int stringResId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                    "iconText",
                    StringIds.app_name
            );
            return getResources().getString(stringResId);
        }

        return value;
    }

    private void initViews(Context context, AttributeSet attrs) {
        // here we inflate comp_icon_image_text layout into this class
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below search inside it.
        inflater.inflate(LayoutIds.comp_icon_image_text, this);

        // here we find and assign all views from the layout to fields
        iconView = (ImageView) findViewById(ViewIds.ivIcon);
        iconTextView = (TextView) findViewById(ViewIds.tvIcon);
        containerLayout = (RelativeLayout) findViewById(ViewIds.rlCompIconImageTextContainer);
        badgeContainer = (RelativeLayout) findViewById(ViewIds.rlBadgeContainer);
        badgeIconView = (ImageView) findViewById(ViewIds.ivIconBadge);
        badgeTextView = (TextView) findViewById(ViewIds.tvIconBadge);

        //set font first
        iconTextView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);
        badgeTextView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.CompIconImageText, 0, 0);
        // Only the one-argument constructor passes null here. The icon, caption, color and badge
        // are then not set, but the click listener below is still registered.
        if (attrs != null) {
            // An exception stops reading at that point; fields already read keep their XML values
            // and the others keep their initial values.
            try {
                //here we get all params from XML
                iconSrcResId =
                        attrs.getAttributeResourceValue(
                                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "iconSrc", DrawableIds.lmp_ic_launcher);

                // Null when the attribute is absent. For a resource reference, it is the raw "@"
                // form that resolveText turns into the string.
                iconText =
                        attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component", "iconText");
                iconTextColor = attrs.getAttributeIntValue(
                        "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component", "iconTextColor",
                        Color.BLACK);

                iconBadgeSrcResId =
                        attrs.getAttributeResourceValue(
                                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "iconBadgeSrc", DrawableIds.badge_circle);
                iconBadgeText =
                        attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component", "iconBadgeText");

                iconBadgeVisible =
                        attrs.getAttributeBooleanValue(
                                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "iconBadgeVisible", true);

            } catch (Exception ex) {
                // ignored, values read so far are used
            } finally {
                array.recycle();
            }

            //now we set content or/and properties to UI objects

            //first set iconImage
            iconView.setImageResource(iconSrcResId);

            //set iconTextView

            iconTextView.setText(resolveText(iconText,attrs));
            iconTextView.setTextColor(iconTextColor);

            //set iconBadgeImageView
            badgeIconView.setImageResource(iconBadgeSrcResId);

            //set iconBadgetextview
            badgeTextView.setText(iconBadgeText);

            //set iconBadgetextview VISIBILITY
            setIconBadgeVisible(iconBadgeVisible);
        }

        // Registered on every construction path, with or without attributes.
        containerLayout.setOnClickListener(this);
    }

    /**
     * Forwards this component, not the tapped child v. Nothing happens when no custom listener is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (getOnClickListenerCustomComp() != null) {
            getOnClickListenerCustomComp().onClickCustomComp(this);
        }
    }

    /**
     * INVISIBLE rather than GONE, so a hidden badge still keeps its space in the layout.
     */
    public void setIconBadgeVisible(boolean visible) {
        if (!visible) {
            badgeContainer.setVisibility(INVISIBLE);
        } else {
            badgeContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Null falls back to the same launcher drawable that iconSrc uses as its XML default.
     */
    public void setImageIcon(Integer src) {
        if (src != null) {
            iconView.setImageResource(src);
        } else {
            iconView.setImageResource(DrawableIds.lmp_ic_launcher);
        }
    }

    /**
     * Null falls back to badge_circle, the iconBadgeSrc XML default.
     */
    public void setImageIconBadge(Integer src) {
        if (src != null) {
            badgeIconView.setImageResource(src);
        } else {
            badgeIconView.setImageResource(DrawableIds.badge_circle);
        }
    }

    /**
     * The Integer overloads take a string resource id and show the looked-up string; the String
     * overloads show the text as given.
     */
    public void setImageIconBadgeText(Integer textId) {
        badgeTextView.setText(getResources().getString(textId));
    }

    public void setImageText(Integer textId) {
        iconTextView.setText(getResources().getString(textId));
    }

    public void setImageIconBadgeText(String text) {
        badgeTextView.setText(text);
    }

    public void setImageText(String text) {
        iconTextView.setText(text);
    }

}
