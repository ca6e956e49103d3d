/*
 * A RadioButton that takes part in the app's text styling through IStyle. The XML constructors
 * read fontClass from the CustomStyle attributes and pass the button to StyleManager, and
 * setStyleText applies the current textTransform before showing text. Every constructor adds
 * subpixel text rendering, even in the layout editor, unlike the styling step.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.StyleManager;

import java.util.Locale;

public class MyRadioButton extends RadioButton implements IStyle
{
	private TextTransform textTransform = TextTransform.NONE;
	private FontClass fontClass = FontClass.NONE;

	public MyRadioButton( Context context )
	{
		super(context);
		// A button built in code keeps fontClass NONE, and StyleManager is not called until
		// setFontClass.
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public MyRadioButton( Context context, AttributeSet attrs )
	{
		super(context, attrs);

		if (!isInEditMode())
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			// A missing attribute gives font class 0; the array is recycled right after the read.
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			a.recycle();

			StyleManager.getInstance().setStyle(this);
		}

		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public MyRadioButton( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);

		if (!isInEditMode())
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			a.recycle();

			StyleManager.getInstance().setStyle(this);
		}

		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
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
		// Each change of font class is passed to StyleManager again.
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
		// Switching to UPPERCASE or LOWERCASE rewrites the current text at once; NONE keeps
		// whatever case the text has now.
		if (textTransform != TextTransform.NONE)
			setStyleText(getStyleText());
	}

	@Override
	public void setFontSize( int sizeInSp )
	{
		super.setTextSize(sizeInSp);
	}

	@Override
	public void setTypeFace( Typeface typeFace )
	{
		super.setTypeface(typeFace);
	}
}
