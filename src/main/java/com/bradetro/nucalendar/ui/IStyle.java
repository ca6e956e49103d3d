/*
 * Style contract for text views such as StyleTextView, covering font class, style text, font size,
 * typeface and text transform, with enums naming the allowed values.
 */
package com.bradetro.nucalendar.ui;

import android.graphics.Typeface;

public interface IStyle {
    public enum FontClass {
        NONE,
        PageTitle,
        SectionTitle,
        FooterTitle,
        IntroTitle,
        CalendarTitle,
        Text,
        Text2,
        ;

        /**
         * The values() array is cached once, since each call to values() returns a new copy.
         * fromInt maps an ordinal to its constant, e.g. 7 gives Text2, and an out-of-range value
         * throws ArrayIndexOutOfBoundsException. Reordering the constants therefore changes what
         * each stored int means.
         */
        private static final FontClass[] values = values();

        public static FontClass fromInt(int value) {
            return values[value];
        }
    }
    public enum FontStyle {
        F1,
        T1,
        T2,
        H1,
        H2,
        H3,
        H4,
    }
    public enum TextTransform {
        NONE,
        CAPITALIZE,
        UPPERCASE,
        LOWERCASE
    }

    public FontClass getFontClass();
    public void setFontClass(FontClass fontClass);

    public String getStyleText();
    public void setStyleText(String value);

    public void setFontSize(int fontSize);

    public void setTypeFace(Typeface typeFace);

    public void setTextTransform(TextTransform value);

}
