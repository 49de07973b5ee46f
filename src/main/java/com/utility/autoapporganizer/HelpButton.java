/*
 * ImageView subclass that, when inflated from XML, reads its helpText attribute and shows that
 * text in an information dialog on each click. A view built with only a Context skips init and
 * gets no click handler. In the layout editor preview, init returns before casting the context to
 * Activity, because the preview is not hosted by an Activity.
 */
package com.utility.autoapporganizer;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.library.zts.ZTSPacket;

public class HelpButton extends ImageView
{
	private int textToShow;
	
	public HelpButton(Context context)
	{
		super(context);
	}

	public HelpButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public HelpButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		if (isInEditMode())
			return;
		final Activity activity = (Activity) context;
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.HelpButton);
		final String helpText = a.getString(R.styleable.HelpButton_helpText);
		a.recycle();

		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ZTSPacket.ztsDialog(activity, activity.getString(R.string.ZTS_Information), helpText);
			}
		});
	}

}
