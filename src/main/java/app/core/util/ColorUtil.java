/*
 * Colour arithmetic on packed ARGB ints.
 */
package app.core.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Moves each channel the given fraction towards black.
     */
    public static int darken(int color, double fraction) {
        double keep = 1 - fraction;
        // Alpha is kept and each channel is truncated. With fraction 0.2, red 200 becomes 160 and
        // 255 becomes 204.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
