/*
 * Gives a view a typeface and font size chosen from its font class. The class is first mapped to a
 * font style, and the style then picks the size. The font asset is loaded once in init into a map
 * keyed by asset path, so init must run before setStyle, while that map is still null. Every style
 * uses the same font asset and differs only in size.
 */
package com.bradetro.nucalendar.mgr;

import android.content.Context;
import android.graphics.Typeface;

import com.bradetro.nucalendar.ui.IStyle;
import com.bradetro.nucalendar.ui.IStyle.FontClass;
import com.bradetro.nucalendar.ui.IStyle.FontStyle;

import java.util.HashMap;

public class StyleManager {
	
	private static StyleManager instance = null;
	
	private HashMap<String, Typeface> typeFaceMap;
	private Context context;
	
	public static StyleManager getInstance() {
		if (instance == null) {
			instance = new StyleManager();
		}
		return instance;
	}
	
	private StyleManager() {
		
	}
	
	public void init(Context context) {
		this.context = context;
		
		initializeTypeface();
	}
	
	/**
	 * Views whose class is NONE are left unchanged. The sizes are H4 48, H1 25, H2 18, T1 16, F1
	 * 16, T2 12 and H3 9, passed as plain numbers to the view.
	 */
	public void setStyle(IStyle gui) {
		FontClass fc = gui.getFontClass();
		
		if (fc != FontClass.NONE) {
			FontStyle fontStyle = getFontStyleByClass(fc);
			switch(fontStyle) {
			case H4:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(48);
				break;
						
			case H1:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(25);
				break;
			case H2:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(18);
				break;
			case H3:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(9);
				break;
				
			case T1:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(16);
				break;
			case T2:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(12);
				break;
			case F1:
				gui.setTypeFace(getTypeface("fonts/msyh.ttf"));
				gui.setFontSize(16);
				break;
							
			}
		}
	}
	
	/**
	 * Any class not listed falls back to T1 through the initial value.
	 */
	public FontStyle getFontStyleByClass(FontClass fc) {
		FontStyle fontStyle = FontStyle.T1;
		
		switch (fc) {
			case IntroTitle:	// H4
				fontStyle = FontStyle.H4;
				break;
			case PageTitle:		// H1
				fontStyle = FontStyle.H1;
				break;
			case SectionTitle: // H2
				fontStyle = FontStyle.H2;
				break;
			case CalendarTitle:		// H3
				fontStyle = FontStyle.H3;
				break;
			case Text:	// T1
				fontStyle = FontStyle.T1;
				break;	
			case Text2:	// T2
				fontStyle = FontStyle.T2;
				break;
			case FooterTitle:	// F1
				fontStyle = FontStyle.F1;
				break;				
			default:
				break;
		}
		return fontStyle;
	}
			

	/**
	 * Only this one asset path is loaded; getTypeface returns null for any other path.
	 */
	private void initializeTypeface() {
		// Initialize TypeFaceMap
		typeFaceMap = new HashMap<String, Typeface>();
		String path = "fonts/msyh.ttf";
		typeFaceMap.put(path, Typeface.createFromAsset(context.getAssets(), path));
	}
	
	private Typeface getTypeface(String fontPath) {
		return typeFaceMap.get(fontPath);
	}
}
