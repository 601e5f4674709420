/*
 * Implements a list-style cell with an optional start icon, primary and secondary text, and an end
 * area holding an icon, end text, arrow and divider. initViews, called by every constructor,
 * inflates the layout and sets fonts. Then, outside edit mode and only with an AttributeSet, it
 * reads icons, secondary text, display mode and primary text from XML and applies them. The
 * display mode decides which parts are shown: an integer 0 to 6 is mapped to a mode name, and
 * setDisplayMode(String) switches visibilities by that name. A container click stores the clicked
 * view's id in targetViewId and forwards the cell to the custom click listener, when one is set.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.ColorIds;
import app.resources2.DrawableIds;
import app.resources2.FontCache;
import app.resources2.LayoutIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;

import components.ComponentParams;

public class CompImageTextCell extends ViewCustomComp implements ViewCustomComp.CustomCompClickListener, View.OnClickListener {

    //******************************************************************************
    // region "Variables"
    //******************************************************************************
    private LinearLayout endContainer;

    private ImageView startImage;
    private ImageView endImage;
    private ImageView checkIcon;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private String primaryText;
    private String secondaryText;
    private int startIconRes;
    private int endIconRes;
    /**
     * Set only through setPosition, so it stays 0 until then.
     */
    private int position;
    private View topBorder;
    private View bottomBorder;
    private TextView endTextView;
    /**
     * The initializer runs after super() returns, so constructors other than the selectable one
     * keep true.
     */
    private boolean selectable = true;
    // endregion
    private ImageView arrowRight;
    private RelativeLayout container;
    private RelativeLayout startImageContainer;
    private RelativeLayout endImageContainer;
    private RelativeLayout bodyContainer;
    /**
     * Holds the last name passed to setDisplayMode(String), or the raw XML value (such as "9")
     * when the int switch found no mode.
     */
    private String displayMode;
    /**
     * Stays -1 until a click is forwarded to a listener.
     */
    private int targetViewId = -1;

    private View endDivider;

    //******************************************************************************
    //region "Constructors"
    //******************************************************************************
    public CompImageTextCell(Context context) {
        super(context);
        initViews(context, null);
    }

    public CompImageTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CompImageTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }
    //endregion

    /**
     * Custom Constructor to set selectable property
     * When it is false the item gets no selectable background
     *
     * @param context    AppContext
     * @param mParams    Component parameters
     * @param selectable Boolean
     */
    protected CompImageTextCell(Context context, ComponentParams mParams, boolean selectable) {
        super(context, mParams);

        // Assigned before initViews, which reads it to decide whether the container gets the
        // selectable background.
        this.selectable = selectable;
        initViews(context, null);

    }

    /**
     * Custom Constructor to create a CompImageTextCell with parameters
     *
     * @param context Context of the application
     * @param mParams Parameters to be passed
     */
    protected CompImageTextCell(Context context, ComponentParams mParams) {
        super(context, mParams);

        initViews(context, null);
    }

    /**
     * Get View for custom component
     *
     * @param position    Position
     * @param convertView View
     * @return View Null
     */
    @Override
    public View getView(int position, View convertView) {
        return null;
    }

    private void initViews(Context context, AttributeSet attrs) {
        // here we inflate comp_image_text_cell layout into this class
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutIds.comp_image_text_cell, this);

        // here we find and assign all views from the layout to fields
        startImage = (ImageView) findViewById(ViewIds.ivIconStart);
        endImage = (ImageView) findViewById(ViewIds.ivIconEnd);
        checkIcon = (ImageView) findViewById(ViewIds.ivIconCheck);
        primaryTextView = (TextView) findViewById(ViewIds.tvPrimaryText);
        secondaryTextView = (TextView) findViewById(ViewIds.tvSecondaryText);
        container = (RelativeLayout) findViewById(ViewIds.rlCompContainer);
        startImageContainer = (RelativeLayout) findViewById(ViewIds.rlImageStartContainer);
        endImageContainer = (RelativeLayout) findViewById(ViewIds.rlImageEndContainer);
        bodyContainer = (RelativeLayout) findViewById(ViewIds.rlBodyContainer);
        topBorder = findViewById(ViewIds.border_top);
        bottomBorder = findViewById(ViewIds.border_bottom);
        endTextView = (TextView) findViewById(ViewIds.tvIconEnd);
        endContainer = (LinearLayout) findViewById(ViewIds.llEndContainer);
        arrowRight = (ImageView) findViewById(ViewIds.ivArrowRight);
        endDivider = findViewById(ViewIds.endVerticalDivider);

        //set font first
        primaryTextView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);
        secondaryTextView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);
        endTextView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);

        //don't parse if in edit mode
        if (isInEditMode()) {
            // In the layout editor nothing is read from attrs, and the click listener and
            // selectable background below are not set either.
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.CompImageTextCell, 0, 0);

        // Null for the one-argument and ComponentParams constructors. Icons, texts and display
        // mode are then skipped and the inflated visibilities stay.
        if (attrs != null) {
            // An exception ends reading early, for example a NumberFormatException from parseInt
            // on a digit string too large for an int such as "99999999999". The images and texts
            // below are still applied with the values read so far.
            try {
                //here we get all params from XML
                startIconRes =
                        attrs.getAttributeResourceValue(
                                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "iconStart", DrawableIds.lmp_ic_launcher);
                endIconRes =
                        attrs.getAttributeResourceValue(
                                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "iconEnd", DrawableIds.lmp_ic_launcher);

                secondaryText =
                        attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "secondaryText");

                displayMode =
                        attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                                "displayMode");
                // Absent or empty becomes "0". setDisplayMode(String) matches "0" against no mode
                // name, so the inflated visibilities stay. "3" goes through the int switch to
                // ModeSingleTextTwoImage. Any other text must be a full mode name.
                if (displayMode == null || displayMode.equals("")) {
                    displayMode = "0";
                    setDisplayMode(displayMode);
                } else if (displayMode.matches("\\d+")) {
                    setDisplayMode(Integer.parseInt(displayMode));
                } else {
                    setDisplayMode(displayMode);
                }

            } catch (Exception ex) {
                // ignored, values read so far are used
                ex.getStackTrace();
            } finally {
                array.recycle();
            }

            //now we set content or/and properties to UI objects

            //first set startImage
            startImage.setImageResource(startIconRes);

            //set endImage
            endImage.setImageResource(endIconRes);

            //set primary text, by resource ID or string
            applyPrimaryText(attrs);
            // secondaryText is null when the attribute is absent, which leaves the text empty.
            secondaryTextView.setText(secondaryText);

        }
        // Attached whenever edit mode is off, even without attributes.
        container.setOnClickListener(this);
        if (selectable) {
            TypedValue typedValue = new TypedValue();
            // Passing true follows attribute references, so resourceId names the theme's
            // selectable background drawable.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            container.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * First tries primaryText as a resource reference, where 0 means it is not one, and shows that
     * string. Otherwise it shows the literal value, which is null when the attribute is absent.
     */
    private void applyPrimaryText(AttributeSet attrs) {
        int primaryTextId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component",
                "primaryText", 0);

        if (primaryTextId == 0) {
            String pText = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.dranotia.mobile.print.mobileprintuilib.component", "primaryText");

            setPrimaryText(pText);

        } else {

            // The int is boxed to Integer, so this calls the private resource-id overload, not the
            // String one.
            setPrimaryText(primaryTextId);
        }
    }

    protected void setCheckVisible(boolean checkVisible) {
        if (checkVisible) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE, so a hidden check mark frees its space in the row.
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * On Click listener
     *
     * @param v View
     */

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (getOnClickListenerCustomComp() != null) {
            // The id is stored only when a listener exists, just before the callback, so the
            // listener can read it through getTargetViewId. Only the container is registered as
            // the click source here.
            this.targetViewId = viewId;
            getOnClickListenerCustomComp().onClickCustomComp(this);
        }
    }

    /**
     * Maps 0 to 6 onto the names handled by setDisplayMode(String). For example, 4 becomes
     * ModeDoubleTextOneImage, which shows the start image and both texts.
     */
    protected void setDisplayMode(int mode) {
        String displayMode = null;
        switch (mode) {
            case 0:
                displayMode = "CompImageTextCell.ModeSingleTextNoImage";
                break;
            case 1:
                displayMode = "CompImageTextCell.ModeSingleTextOneEndImage";
                break;
            case 2:
                displayMode = "CompImageTextCell.ModeSingleTextOneStartImage";
                break;
            case 3:
                displayMode = "CompImageTextCell.ModeSingleTextTwoImage";
                break;
            case 4:
                displayMode = "CompImageTextCell.ModeDoubleTextOneImage";
                break;
            case 5:
                displayMode = "CompImageTextCell.ModeDoubleTextTwoImage";
                break;
            case 6:
                displayMode = "CompImageTextCell.ModeSingleTextOneEndImageOneEndText";
                break;
        }

        // unknown modes leave the current display mode untouched
        if (displayMode != null) {
            setDisplayMode(displayMode);
        }
    }

    protected void setDrawableIconEnd(Integer res) {
        endIconRes = res;
        endImage.setImageResource(endIconRes);
    }

    protected void setEndText(String str) {
        endTextView.setText(str);
    }

    public void setDrawableIconStart(Integer res) {
        startIconRes = res;
        startImage.setImageResource(startIconRes);
        // setColorFilter(int) uses SRC_ATOP, so the icon's visible pixels take the icon_tint
        // color.
        startImage.setColorFilter(getResources().getColor(ColorIds.icon_tint));
    }

    protected void setDrawableIconEnd(Integer res, int color) {
        endIconRes = res;
        endImage.setImageResource(endIconRes);
        // color is a color resource id, looked up through getResources(), not a color value.
        endImage.setColorFilter(getResources().getColor(color));
    }

    protected void setDrawableIconStartNoTint(Integer res) {
        startIconRes = res;
        startImage.setImageResource(startIconRes);
        // A transparent SRC_ATOP filter leaves the image unchanged and replaces any tint set
        // earlier by setDrawableIconStart.
        startImage.setColorFilter(getResources().getColor(ColorIds.transparent));
    }

    protected void setPrimaryText(String str) {
        primaryText = str;
        primaryTextView.setText(primaryText);
    }

    protected void setSecondaryText(String str) {
        secondaryText = str;
        secondaryTextView.setText(secondaryText);
    }

    private void setPrimaryText(Integer textId) {
        // Stores the resolved string, not the id, in primaryText.
        primaryText = getResources().getString(textId);
        primaryTextView.setText(primaryText);
    }

    public void setSecondaryText(Integer textId) {
        secondaryText = getResources().getString(textId);
        secondaryTextView.setText(secondaryText);
    }

    /**
     * Matches exact names only; a name that matches no branch still replaces displayMode but
     * changes no view. Each branch sets only some views. endTextView and arrowRight are touched
     * only by ModeSingleTextOneEndImageOneEndText, and the sizes and colors set by the double-text
     * modes are not reset by other modes, so they carry over when switching.
     */
    private void setDisplayMode(String mode) {

        displayMode = mode;

        if (displayMode.equals("CompImageTextCell.ModeSingleTextNoImage")) {
            primaryTextView.setVisibility(View.VISIBLE);

            endImageContainer.setVisibility(View.GONE);
            endContainer.setVisibility(View.GONE);
            startImageContainer.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);
        } else if (displayMode.equals("CompImageTextCell.ModeSingleTextOneEndImage")) {
            primaryTextView.setVisibility(View.VISIBLE);

            endImageContainer.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
            startImageContainer.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);
        } else if (displayMode.equals("CompImageTextCell.ModeSingleTextOneStartImage")) {
            primaryTextView.setVisibility(View.VISIBLE);
            startImageContainer.setVisibility(View.VISIBLE);
            endImageContainer.setVisibility(View.GONE);
            endContainer.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);
        } else if (displayMode.equals("CompImageTextCell.ModeSingleTextTwoImage")) {
            startImageContainer.setVisibility(View.VISIBLE);
            endImageContainer.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
            secondaryTextView.setVisibility(View.GONE);
            primaryTextView.setVisibility(View.VISIBLE);
        } else if (displayMode.equals("CompImageTextCell.ModeDoubleTextOneImage")) {
            startImageContainer.setVisibility(View.VISIBLE);
            endImageContainer.setVisibility(View.GONE);
            endContainer.setVisibility(View.GONE);

            secondaryTextView.setVisibility(View.VISIBLE);
            // setTextSize(float) takes sp, giving 12sp secondary text and 14sp primary text.
            secondaryTextView.setTextSize(12);
            secondaryTextView.setTextColor(0xFF333333);

            primaryTextView.setVisibility(View.VISIBLE);
            primaryTextView.setTextSize(14);
            primaryTextView.setTextColor(0xFF000000);
        } else if (displayMode.equals("CompImageTextCell.ModeDoubleTextTwoImage")) {
            startImageContainer.setVisibility(View.VISIBLE);
            endImageContainer.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
            secondaryTextView.setVisibility(View.VISIBLE);
            secondaryTextView.setTextSize(12);
            secondaryTextView.setTextColor(0xFF333333);

            primaryTextView.setVisibility(View.VISIBLE);
            primaryTextView.setTextSize(14);
            primaryTextView.setTextColor(0xFF000000);

        } else if (displayMode.equals("CompImageTextCell.ModeSingleTextOneEndImageOneEndText")) {
            // Unlike ModeSingleTextOneEndImage, this branch leaves endContainer's visibility as it
            // was.
            endTextView.setVisibility(VISIBLE);
            primaryTextView.setVisibility(VISIBLE);
            endImageContainer.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(VISIBLE);
            startImageContainer.setVisibility(View.GONE);
            secondaryTextView.setVisibility(View.GONE);

            // The cast requires the primary text's parent to be a LinearLayout. setMargins takes
            // pixels, and repeated calls keep the left margin at 20 rather than adding to it.
            LinearLayout.LayoutParams newP = (LinearLayout.LayoutParams) primaryTextView.getLayoutParams();
            newP.setMargins(20, 0, 0, 0);
            primaryTextView.setLayoutParams(newP);


        }


    }

    public void setItemSelector(Integer res) {
        // Replaces the background, including the selectable background set in initViews.
        container.setBackgroundResource(res);
    }

    protected void hideTopBorder() {
        this.topBorder.setVisibility(View.GONE);
    }

    protected boolean isSelectable() {
        return selectable;
    }

    public LinearLayout getEndContainer() {
        return endContainer;
    }

    public ImageView getEndImage() {
        return endImage;
    }

    public int getPosition() {
        return position;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    public TextView getPrimaryTextView() {
        return primaryTextView;
    }

    public TextView getSecondaryTextView() {
        return secondaryTextView;
    }

    public void setEndDividerVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        endDivider.setVisibility(visibility);
    }

    public ImageView getStartImage() {
        return startImage;
    }

    public int getTargetViewId() {
        return targetViewId;
    }

    @Override
    public void onClickCustomComp(View arg0) {
    }
}
