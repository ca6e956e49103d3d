/*
 * An ImageButton that tints its background while pressed and clears the tint on release or cancel,
 * unless showPressShadow is false. The XML constructors read showPressShadow from the CustomStyle
 * attributes, defaulting to true, and nothing is set up in the layout editor.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bradetro.nucalendar.R;

public class MyImageButton extends ImageButton
{
	private boolean showPressShadow = true;

	public MyImageButton( Context context )
	{
		super(context);
		if (!isInEditMode())
		{
			// A button built in code has no attributes, so showPressShadow keeps its initial value
			// of true.
			addPressEffect();
		}
	}

	public MyImageButton( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			addPressEffect();
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			showPressShadow = a.getBoolean(R.styleable.CustomStyle_showPressShadow, true);
			a.recycle();
		}
	}

	public MyImageButton( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			addPressEffect();
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			showPressShadow = a.getBoolean(R.styleable.CustomStyle_showPressShadow, true);
			a.recycle();
		}
	}

	public boolean isShowPressShadow()
	{
		return showPressShadow;
	}

	public void setShowPressShadow( boolean showPressShadow )
	{
		this.showPressShadow = showPressShadow;
	}

	/**
	 * Installs itself as the only touch listener, replacing any set earlier; because
	 * showPressShadow is read at each event, changing it affects the next touch.
	 */
	protected void addPressEffect()
	{
		OnTouchListener l = new OnTouchListener () {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// Darken the background while pressed
				if(v.getBackground() != null && showPressShadow)
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							v.getBackground().setColorFilter(0x80A0A0A0, PorterDuff.Mode.SRC_ATOP);
							v.invalidate();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							v.getBackground().clearColorFilter();
							v.invalidate();
							break;
						default:
							break;
					}

				// Not consuming the event keeps the normal press and click behaviour of
				// ImageButton.
				return false;
			}
		};

		setOnTouchListener(l);
	}

}
