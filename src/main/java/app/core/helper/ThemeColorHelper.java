/*
 * Picks black or white text for a background colour string; Color.parseColor throws on a malformed
 * string.
 */
package app.core.helper;

import android.graphics.Color;

public class ThemeColorHelper {

    /**
     * White or black, whichever reads on the given colour.
     */
    public static int getForegroundColor(String color) {
        int c = Color.parseColor(color);
        // Weighted brightness on a 0 to 255 scale. For #3F51B5, 0.299*63 + 0.587*81 + 0.114*181 is
        // about 87, which is not above 150, so the text is white.
        double luminance = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
