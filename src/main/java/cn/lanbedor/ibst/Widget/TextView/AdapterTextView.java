/*
 * Text view that rescales its text size once, at construction. Each constructor calls init after
 * super, so init reads the size already resolved from attributes or defaults, passes it through
 * DensityUtil.getRealSize and reapplies the result.
 */
package cn.lanbedor.ibst.Widget.TextView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import cn.lanbedor.ibst.Utils.DensityUtil;

public class AdapterTextView extends AppCompatTextView {
    private static final String TAG = "AdapterTextView";

    public AdapterTextView(Context context) {
        super(context);
        init();

    }

    public AdapterTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public AdapterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        float size = getTextSize();
        Log.v(TAG, "size=" + size);
        int realSize = DensityUtil.getInstance().getRealSize(getContext(), size);
        Log.v(TAG, "realTextSize=" + realSize);
        // The pixel unit keeps the converted size from being scaled again by density; getRealSize
        // returns a whole number of pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize);
        Log.v(TAG, "size2=" + getTextSize());
    }

}
