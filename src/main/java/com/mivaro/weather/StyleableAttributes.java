/*
 * Holds attribute-id arrays for two custom views, plus index constants into them; for example,
 * AutoTextView_textSize is 2, the third entry of AutoTextView.
 */
package com.mivaro.weather;

public final class StyleableAttributes {
    public static final int[] AutoTextView = {
        0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
    };
    public static final int AutoTextView_lineSpacingExtra = 1;
    public static final int AutoTextView_maxLines = 3;
    public static final int AutoTextView_textColor = 0;
    public static final int AutoTextView_textSize = 2;
    public static final int[] DragGridView = {
        0x7f010000
    };
    public static final int DragGridView_grabber = 0x00000000;
}
