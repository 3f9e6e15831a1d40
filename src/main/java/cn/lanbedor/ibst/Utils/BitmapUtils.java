/*
 * Renders a view into a new ARGB_8888 bitmap.
 */
package cn.lanbedor.ibst.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * What a view shows, drawn into a bitmap; a view not laid out yet gives a 1x1 bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        // createBitmap rejects zero sizes, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Drawing uses the view's current state; it is not re-laid out first.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
