/*
 * Wraps a ProgressBar inside a background layout inflated from er_progressbar and configures both
 * from unprefixed XML attributes: bg, first_progress_drawable, max and padding. The XML
 * constructor applies them, then starts the bar at progress 30 and secondary progress 80. The
 * setters change these two values later and look the bar up by id on each call.
 */
package com.zensara.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zensara.ercet.R;
import com.zensara.util.device.UnitConverter;

public class ErProgressBar extends LinearLayout
{
	private static final String PROGRESS_FIRST = "first_progress_drawable";
	private static final String PROGRESS_BG = "bg";
	private static final String PROGRESS_PADDING = "padding";
	private static final String PROGRESS_MAX = "max";
	
	private Context mContext;

	/**
	 * This constructor inflates the layout but applies no XML attributes.
	 */
	public ErProgressBar(Context context)
	{
		super(context, null);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.er_progressbar, this, true);
	}
	
	public ErProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.er_progressbar, this, true);
		init(attrs);
		
		getProgressBar().setProgress(30);
		getProgressBar().setSecondaryProgress(80);
	}
	
	private void init(AttributeSet attrs)
	{
		// Attributes are read with a null namespace, so they are written without a prefix. A
		// missing or zero resource id leaves the layout's default in place.
		int resouceId = attrs.getAttributeResourceValue(null, PROGRESS_BG, 0);
		if (resouceId > 0)
		{
			getProgressBarBgLayout().setBackgroundResource(resouceId);
		}
		
		resouceId = attrs.getAttributeResourceValue(null, PROGRESS_FIRST, 0);
		if (resouceId > 0)
		{
			getProgressBar().setProgressDrawable(getResources().getDrawable(resouceId));
		}
		
		// max falls back to 100 when the attribute is absent.
		int max = attrs.getAttributeIntValue(null, PROGRESS_MAX, 100);
		getProgressBar().setMax(max);
		
		String padding = attrs.getAttributeValue(null, PROGRESS_PADDING);
		if (padding != null && padding.length() > 0)
		{
			int p;
			// Example: "8dp" or "8dip" loses its suffix through the di?p pattern, giving 8, which
			// is then converted to pixels. "8px" is used as 8 pixels. Any other suffix sets no
			// padding.
			if (padding.endsWith("dp") || padding.endsWith("dip"))
			{
				p = Integer.parseInt(padding.replaceAll("di?p", ""));
				p = UnitConverter.dip2px(mContext, p);
				setPadding(p);
			}
			else if (padding.endsWith("px"))
			{
				p = Integer.parseInt(padding.replaceAll("px", ""));
				setPadding(p);
			}
		}
	}
	
	public void setFirstProgress(int progress)
	{
		getProgressBar().setProgress(progress);
	}
	
	public void setSecondProgress(int progress)
	{
		getProgressBar().setSecondaryProgress(progress);
	}
	
	/**
	 * This private overload pads the background layout on all four sides, not this outer layout.
	 */
	private void setPadding(int pad)
	{
		LinearLayout bg = getProgressBarBgLayout();
		bg.setPadding(pad, pad, pad, pad);
	}
	
	private ProgressBar getProgressBar()
	{
		return (ProgressBar)findViewById(R.id.progressbar);
	}

	private LinearLayout getProgressBarBgLayout()
	{
		return (LinearLayout)findViewById(R.id.progressbar_bg);
	}
}
