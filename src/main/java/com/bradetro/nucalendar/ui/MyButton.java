/*
 * A Button that darkens its background while touched and takes part in the app's text styling
 * through IStyle. Each XML constructor installs the touch listener, reads the fontClass and
 * showPressShadow attributes of CustomStyle, passes the button to StyleManager and adds subpixel
 * text rendering, and none of this styling runs in the layout editor. setStyleText changes the
 * case of text according to textTransform, and extraData lets callers attach any object to the
 * button.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.StyleManager;

import java.util.Locale;

public class MyButton extends Button implements IStyle
{
	private TextTransform textTransform = TextTransform.NONE;

	private FontClass fontClass = FontClass.NONE;

	private boolean showPressShadow = true;

	/**
	 * Holds any object a caller attaches; the class itself never reads it.
	 */
	private Object extraData;

	public MyButton( Context context )
	{
		super(context);
		addPressEffect();
	}

	public MyButton( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		if (!isInEditMode())
		{
			addPressEffect();
			// Missing attributes fall back to font class 0 and to showing the shadow; the array is
			// recycled only after both reads.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			showPressShadow = a.getBoolean(R.styleable.CustomStyle_showPressShadow, true);
			a.recycle();

			// Runs after fontClass is assigned, so the manager is handed the value from the XML
			// attributes.
			StyleManager.getInstance().setStyle(this);

			// OR-ing keeps the paint flags that are already set.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	public MyButton( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		if (!isInEditMode())
		{
			addPressEffect();
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			showPressShadow = a.getBoolean(R.styleable.CustomStyle_showPressShadow, true);
			a.recycle();

			StyleManager.getInstance().setStyle(this);

			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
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
	 * Replaces any touch listener set before. The listener reads showPressShadow on every event,
	 * so setShowPressShadow takes effect from the next touch.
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

				// Returning false leaves the event unconsumed, so the button still gets its
				// pressed state and click handling.
				return false;
			}
		};

		setOnTouchListener(l);
	}

	@Override
	public FontClass getFontClass()
	{
		return fontClass;
	}

	@Override
	public void setFontClass( FontClass fontClass )
	{
		this.fontClass = fontClass;
		StyleManager.getInstance().setStyle(this);
	}

	@Override
	public String getStyleText()
	{
		return super.getText().toString();
	}

	@Override
	public void setStyleText( String text )
	{
		// Conversion uses the default locale; for example, with UPPERCASE the text "Today" is
		// stored as "TODAY".
		if (textTransform == TextTransform.UPPERCASE)
			text = text.toUpperCase(Locale.getDefault());
		else if (textTransform == TextTransform.LOWERCASE)
			text = text.toLowerCase(Locale.getDefault());
		super.setText(text);
	}

	@Override
	public void setTextTransform( TextTransform textTransform )
	{
		this.textTransform = textTransform;
		// Re-applies the new case to the current text; setting NONE leaves the text in whatever
		// case it already has.
		if (textTransform != TextTransform.NONE)
			setStyleText(getStyleText());
	}

	@Override
	public void setFontSize( int sizeInSp )
	{
		// TextView.setTextSize with a plain number uses sp units.
		super.setTextSize(sizeInSp);
	}

	@Override
	public void setTypeFace( Typeface typeFace )
	{
		super.setTypeface(typeFace);
	}

	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}
}
