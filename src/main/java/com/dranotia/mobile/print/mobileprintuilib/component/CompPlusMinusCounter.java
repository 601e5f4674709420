/*
 * A compound view that shows a whole number between a minus and a plus image button, with a text
 * label beside them. At construction, loadAttributes reads the start, maximum, minimum, wrap flag
 * and label from the attribute set, clamps the start value into range, inflates the layout and
 * attaches one internal listener to the three child views. Clicking minus or plus parses the
 * displayed text, moves it by one, then either stops at the crossed bound or wraps to the other
 * bound. It announces the new value and forwards the click to the base class's custom-component
 * listener. A click on the number itself goes to the listener passed to setOnClickListener. The
 * displayed text is the only record of the current count, and clicks never update startCount.
 */
package com.dranotia.mobile.print.mobileprintuilib.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources2.FontCache;
import app.resources2.LayoutIds;
import app.resources2.StyleableIds;
import app.resources2.ViewIds;

/**
 * Counter with Minus and Plus buttons
 */

public class CompPlusMinusCounter extends ViewCustomComp  {


    /**
     * The internal listener also uses these IDs to route clicks, so the inflated layout must
     * contain views with exactly these IDs.
     */
    private static final int inputResId = ViewIds.standbymode_input_int;
    private static final int decrementResId = ViewIds.standbymode_decrement;
    private static final int incrementResId = ViewIds.standbymode_increment;

    /**
     * These are placed around the new count in accessibility announcements; while both are empty,
     * the trim leaves just the number.
     */
    private String announcePrefix = "";
    private String announceSuffix = "";
    private ImageView minusButton;
    private ImageView plusButton;
    private TextView counterView;
    private TextView labelView;
    private String labelText;

    // max and min counts for applying looping
    private Integer startCount = 0;
    /**
     * The zero defaults are replaced in loadAttributes only when an attribute set is given. With a
     * null set, minimum, maximum and start all stay 0, so the count stays 0 whichever button is
     * pressed.
     */
    private Integer maxCount = 0;
    private Integer minCount = 0;
    /**
     * When true, stepping past one bound jumps to the other bound instead of stopping.
     */
    private Boolean rotateCount = false;

    private View.OnClickListener externalClickListener;

    final private String libNamespace2 = "http://schemas.android.com/apk/lib/";
    /**
     * Strips the "package " prefix from the runtime class's Package string, so a subclass in
     * another package reads its attributes under a different namespace.
     */
    final private String packageName2 = getClass().getPackage().toString().replace("package ", "");
    final private String namespace2 = libNamespace2 + packageName2;

    public CompPlusMinusCounter(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        loadAttributes(context, attrs);
    }

    public CompPlusMinusCounter(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Passes null attributes, so no attribute is read and the zero defaults stay.
     */
    public CompPlusMinusCounter(Context context)
    {
        super(context);
        loadAttributes(context, null);
    }

    @Override
    public View getView(int position, View convertView)
    {
        return null;
    }

    /**
     * The view references are assigned only after inflation, so every other method depends on this
     * having run.
     */
    private void loadAttributes(Context context, AttributeSet attrs)
    {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableIds.CompPlusMinusCounter, 0, 0
        );
         if(attrs!=null){

             try
             {
                 // These values are read from the raw AttributeSet by namespace, not from the
                 // TypedArray. Defaults when absent are start 1, max 99 and min 1.
                 startCount = attrs.getAttributeIntValue(namespace2, "startCount", 1);
                 maxCount = attrs.getAttributeIntValue(namespace2, "maxCount", 99);
                 minCount = attrs.getAttributeIntValue(namespace2, "minCount", 1);
                 rotateCount = attrs.getAttributeBooleanValue(namespace2, "rotateCount", false);
                 labelText = attrs.getAttributeValue(namespace2, "text");


                 // For example, a start of 150 with max 99 becomes 99, and a start of 0 with min 1
                 // becomes 1. Bounds changed later through the setters do not re-clamp anything.
                 if(startCount>maxCount){
                     startCount = maxCount;
                 }
                 else if(startCount<minCount){
                     startCount = minCount;

                 }
             }
             finally
             {
                 a.recycle();
             }
         } // end if attrs!=NULL
        // The layout must be inflated before the findViewById calls below.
        LayoutInflater.from(context).inflate(LayoutIds.comp_plus_minus_counter, this);

        minusButton = (ImageView) findViewById(decrementResId);
        plusButton = (ImageView) findViewById(incrementResId);

        counterView = (TextView) findViewById(inputResId);
        // Shows minCount if startCount is null, otherwise startCount.
        counterView.setText((startCount == null) ? "" + minCount : startCount.toString());

        labelView = (TextView) findViewById(ViewIds.tvCompPlusMinusCounter);
        labelView.setText(labelText);

        labelView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);

        counterView.setTypeface(FontCache.getInstance(context).getRegularTypeface(), Typeface.NORMAL);

        // One shared listener serves all three children and tells them apart by view ID.
        minusButton.setOnClickListener(internalClickListener);
        plusButton.setOnClickListener(internalClickListener);
        counterView.setOnClickListener(internalClickListener);

        counterView.invalidate();
    }

    /**
     * Does not call super, so the listener receives only clicks on the counter text, not on the
     * whole component. A null listener is ignored, so a listener once set cannot be cleared here.
     */
    @Override
    public void setOnClickListener (View.OnClickListener listener)
    {
        if ( listener != null)
        {
            externalClickListener = listener;

        }
    }

    private View.OnClickListener internalClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if ( view.getId() == decrementResId)
            {
                int count = decrementCount(1);
                // For example, prefix "Copies", count 3 and an empty suffix announce "Copies 3".
                view.announceForAccessibility((announcePrefix + " " + count + " "
                        + announceSuffix).trim());

                // The button view is passed on, so receivers can compare its ID with
                // getMinusButtonResourceId or getPlusButtonResourceId.
                if(getOnClickListenerCustomComp()!=null) {
                    getOnClickListenerCustomComp().onClickCustomComp(view);
                }


            } else if ( view.getId() == incrementResId)
            {
                int count = incrementCount(1);
                view.announceForAccessibility((announcePrefix + " " + count + " "
                        + announceSuffix).trim());

                if(getOnClickListenerCustomComp()!=null) {
                    getOnClickListenerCustomComp().onClickCustomComp(view);
                }

            } else if (view.getId() == inputResId && externalClickListener != null)
            {
                externalClickListener.onClick(view);
            }

        }
    };

    /**
     * Empty text is first reset to minCount. For example, with min 1, max 99 and text "1", the
     * result 0 is below min, so it becomes 99 when rotating and 1 otherwise. Non-numeric text
     * makes parseInt throw NumberFormatException.
     */
    private int decrementCount (Integer value)
    {
        Integer minvalue = minCount;
        Integer maxValue = maxCount;

        if (counterView.getText().toString().equals(""))
        {
            counterView.setText("" + minCount);
        }

        Integer tempCount = Integer.valueOf(Integer.parseInt(counterView.getText().toString())) - value;
        if(tempCount<minvalue){
            if(rotateCount){
                tempCount = maxValue;
            } else {
                tempCount = minvalue;
            }
        }
        counterView.setText(tempCount.toString());

        return tempCount;

    }

    /**
     * Only the upper bound is checked here. For example, with max 99 and text "99", the result 100
     * becomes the minimum when rotating and 99 otherwise. A value placed below min through
     * setTextCounter can therefore stay below min after incrementing.
     */
    private int incrementCount (Integer value)
    {
        Integer minvalue = minCount;
        Integer maxValue = maxCount;

        if (counterView.getText().toString().equals(""))
        {
            counterView.setText("" + minCount);
        }

        Integer tempCount = Integer.valueOf(Integer.parseInt(counterView.getText().toString())) + value;

        if(tempCount>maxValue){
            if(rotateCount){
                tempCount = minvalue;
            } else {
                tempCount = maxValue;
            }
        }


        counterView.setText(tempCount.toString());

        return tempCount;

    }

    /**
     * Returns the label, not the count; use getTextCounter for the count.
     */
    public String getText ()
    {
        return labelView.getText().toString();

    }

    public void setText (String text)
    {
        labelView.setText(text);
    }

    public int getMinusButtonResourceId() {
        return minusButton.getId();
    }

    public int getPlusButtonResourceId() {
        return plusButton.getId();
    }

    /**
     * Only the stored bound changes; the displayed count is checked against it on the next button
     * click.
     */
    public void setMaxCount(Integer max) {

        this.maxCount = max;
    }

    public void setMinCount(Integer min) {

        this.minCount = min;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public Integer getMinCount() {
        return minCount;
    }

    public void setRotateCount(Boolean rotate) {

        this.rotateCount = rotate;
    }

    /**
     * This text becomes the starting point of the next button click, so it must parse as an int or
     * be empty.
     */
    public void setTextCounter(String counterText) {
        counterView.setText(counterText);
    }

    public String getTextCounter() {
        return  counterView.getText().toString();
    }

    /**
     * Only stores the value; after construction it does not change the displayed count.
     */
    public void setStartCount(Integer startCount) {
        this.startCount = startCount;
    }

    public Integer getStartCount() {
        return startCount;
    }


    /**
     * Null becomes an empty description and surrounding whitespace is trimmed.
     */
    public void setMinusButtonContentDesc(String desc) {
        if(desc != null){
            desc = desc.trim();
        }
        else{
            desc = "";
        }
            minusButton.setContentDescription(desc);
    }

    public void setPlusButtonContentDesc(String desc) {
        if(desc != null){
            desc = desc.trim();
        }
        else{
            desc = "";
        }
        plusButton.setContentDescription(desc);
    }

}
