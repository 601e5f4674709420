/*
 * Measures a SlidingDrawer so that a top offset read from the layout is kept clear. The handle is
 * measured first, and the content gets whatever space is left along the sliding axis after the
 * handle and the offset. The drawer then reports the sum along that axis and the larger of handle
 * and content across it. Both constructors call readAttributes after the superclass constructor,
 * so the orientation flag and offset are set before any measure pass.
 */
package com.dranotia.mobile.print.mobileprintcore.core.customComp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class CompSlidingDrawer extends SlidingDrawer 
{
	/**
	 * Pixel gap kept in front of the handle along the sliding axis; read from android:topOffset, 0
	 * when absent.
	 */
	private int topOffset;
	/**
	 * True when the orientation attribute is 1; selects which axis onMeasure splits between handle
	 * and content.
	 */
	private boolean vertical;

	public CompSlidingDrawer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	public CompSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs)
	{
            // Attributes are read from the android schema namespace; if absent,
            // orientation defaults to 1 (vertical) and the offset to 0.
            int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 1);

            // The styled lookup converts dimension units such as dp into pixels; the float from
            // getDimension is truncated by the int cast.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
            topOffset = (int) a.getDimension(0, 0);
            // The TypedArray must be recycled once read; the value already sits in the int field.
            a.recycle();

            // 1 is the vertical orientation
            vertical = (orientation == 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
            int innerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int innerHeight = MeasureSpec.getSize(heightMeasureSpec);

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

            // Both modes must bound the size, because the content size is computed from the given
            // size minus handle and offset.
            if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
            {
                throw new RuntimeException("SlidingDrawer cannot have UNSPECIFIED dimensions");
            }

            View handle = getHandle();
            View content = getContent();

            measureChild(handle, widthMeasureSpec, heightMeasureSpec);

            if (vertical)
            {
	            // Example: 800 px available, a 60 px handle and a 40 px offset leave 700 px for
	            // the content, measured with the parent's height mode.
	            int height = innerHeight - handle.getMeasuredHeight() - topOffset;
	            
	            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightSpecMode));
	            
	            // The reported height is rebuilt from the children, so under AT_MOST a shorter
	            // content shrinks the drawer; the width is the wider of content and handle.
	            innerHeight = topOffset + handle.getMeasuredHeight() + content.getMeasuredHeight();
	            innerWidth = content.getMeasuredWidth();
	            if (handle.getMeasuredWidth() > innerWidth) {
	                innerWidth = handle.getMeasuredWidth();
	            }
            }
            else
            {
	            // Same split along the width; in the horizontal case the offset is taken from the
	            // width.
	            int width = innerWidth - handle.getMeasuredWidth() - topOffset;
	            
	            getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode), heightMeasureSpec);
		
	            innerWidth = topOffset + handle.getMeasuredWidth() + content.getMeasuredWidth();
	            innerHeight = content.getMeasuredHeight();
	            if (handle.getMeasuredHeight() > innerHeight) {
	                innerHeight = handle.getMeasuredHeight();
	            }
            } 

            setMeasuredDimension(innerWidth, innerHeight);
	}
}
