/*
 * Image button that swaps between a normal and a pressed pair of foreground and background
 * drawables, which are read from the ImageButton styleable when the button is built from XML.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zensara.ercet.R;

public class ErImageButton extends ImageButton
{
	private Drawable mImage;
	private Drawable mImagePress;
	private Drawable mBackgroundImage;
	private Drawable mBackgroundImagePress;

	/**
	 * This constructor leaves all four drawables null and does not call setNormal().
	 */
	public ErImageButton(Context context)
	{
		super(context);
	}

	public ErImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);

		// Styleable indices 4 to 7 fill the four drawables; an index with no value in XML yields
		// null.
		mImage = a.getDrawable(4);
		mImagePress = a.getDrawable(5);
		mBackgroundImage = a.getDrawable(6);
		mBackgroundImagePress = a.getDrawable(7);

		a.recycle();
		
		setNormal();
	}
	
	public void setEnable(boolean bEnable)
	{
		setEnabled(bEnable);
		// Only an enabled, unpressed button shows the normal pair, so setEnable(false) shows the
		// pressed pair.
		if (!isPressed() && isEnabled())
		{
			setNormal();
		}
		else
		{
			setPress();
		}
	}
	
	public void setPress()
	{
		setImageDrawable(mImagePress);
		setBackgroundDrawable(mBackgroundImagePress);
	}

	public void setNormal()
	{
		setImageDrawable(mImage);
		setBackgroundDrawable(mBackgroundImage);
	}
}
