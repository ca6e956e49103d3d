/*
 * A TextView whose font comes from a font class, read from XML or set in code, and applied through
 * StyleManager. Text set through setStyleText can be forced to upper or lower case. All three
 * constructors turn on subpixel text positioning.
 */
package com.bradetro.nucalendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradetro.nucalendar.R;
import com.bradetro.nucalendar.mgr.StyleManager;

import java.util.Locale;

public class StyleTextView extends TextView implements IStyle {
	/**
	 * Only setStyleText and setTextTransform apply this; a plain setText call ignores it.
	 */
	private TextTransform textTransform = TextTransform.NONE;
	private FontClass fontClass = FontClass.NONE;

	/**
	 * A view built in code keeps font class NONE and gets no style until setFontClass is called.
	 */
	public StyleTextView(Context context) {
		super(context);
		
		//Enable subpixel text positioning
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);		
	}

	public StyleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor's edit mode the attribute read and the StyleManager call are
		// skipped, so fontClass stays NONE.
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			// The font class defaults to 0 when absent.
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			a.recycle();

			// Runs after fontClass is read, so StyleManager sees the value from XML.
			StyleManager.getInstance().setStyle(this);
		}
		
		//Enable subpixel text positioning
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public StyleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomStyle, 0, 0);
			fontClass = FontClass.fromInt(a.getInt(R.styleable.CustomStyle_fontClass, 0));
			a.recycle();

			StyleManager.getInstance().setStyle(this);
		}	
		
		//Enable subpixel text positioning
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	public FontClass getFontClass() {
		return fontClass;
	}

	/**
	 * Setting the class applies the style again at once.
	 */
	public void setFontClass(FontClass fontClass) {
		this.fontClass = fontClass;
		StyleManager.getInstance().setStyle(this);
	}

	public String getStyleText() {		
		return super.getText().toString();
	}

	/**
	 * The case is changed using the default locale before the text reaches TextView.
	 */
	public void setStyleText(String text) {
		if (textTransform == TextTransform.UPPERCASE)
			text = text.toUpperCase(Locale.getDefault());
		else if (textTransform == TextTransform.LOWERCASE)
			text = text.toLowerCase(Locale.getDefault());
		
		super.setText(text);
	}

	/**
	 * Applies a new transform to the current text. Going back to NONE leaves the text in its
	 * changed case, because the original text is not kept.
	 */
	public void setTextTransform(TextTransform transform) {
		this.textTransform = transform;
		if (this.textTransform != TextTransform.NONE)
			setStyleText(getStyleText());
	}

	/**
	 * TextView.setTextSize(float) takes scaled pixels, so the int is used as sp.
	 */
	public void setFontSize(int sizeInSp) 	{
		super.setTextSize(sizeInSp);
	}

	public void setTypeFace(Typeface typeFace) 	{
		super.setTypeface(typeFace);
	}

}
