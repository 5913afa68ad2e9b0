/*
 * Holds the background colour for locked content, read from resources by create. apply paints a
 * view with it only when a scheme exists and the content is locked.
 */
package com.jallevo.educatednumbers;

import android.view.*;

public class ColorScheme {
    public int lockedBackground;

    public static ColorScheme create(AppActivity activity) {
        ColorScheme colorScheme = new ColorScheme();
        colorScheme.lockedBackground = activity.getColor(R.color.lockedBackground);
        return colorScheme;
    }

    public static void apply(boolean unlocked, ColorScheme colorScheme, View view) {
        if (colorScheme != null && !unlocked) {
            view.setBackgroundColor(colorScheme.lockedBackground);
        }
    }
}
