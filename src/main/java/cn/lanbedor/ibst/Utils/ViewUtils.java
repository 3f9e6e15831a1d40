/*
 * Animates a view to 1.1 times its size in 150 ms when it gains focus and back to 1.0 when it
 * loses it, starting from its current scale.
 */
package cn.lanbedor.ibst.Utils;

import android.view.View;

/**
 * Focus look of the tiles.
 */
public class ViewUtils {

    /** Enlarges a focused view and brings it back when it loses focus. */
    public static void scaleFocus(View v, boolean hasFocus) {
        float scale = hasFocus ? 1.1f : 1.0f;
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
