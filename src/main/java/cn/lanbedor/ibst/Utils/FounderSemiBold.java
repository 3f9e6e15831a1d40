/*
 * A TextView that replaces every typeface request with the FounderSemiBold font loaded from the
 * app's assets.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用FounderSemiBold字体的TextView
 */
public class FounderSemiBold extends TextView {

    public FounderSemiBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FounderSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FounderSemiBold(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Both branches load the same asset and drop the style argument, so every style renders in
        // this one font. Each call creates a new Typeface from the asset.
        if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/FounderSemiBold.ttf"));
        } else {
            super.setTypeface(Typeface
                    .createFromAsset(getContext().getAssets(), "fonts/FounderSemiBold.ttf"));
        }
    }
}
