/*
 * Text view whose text size follows its own size. The constructor reads type from the
 * StretchTextView attributes, ellipsizes at the end and makes types 3 to 5 bold. onSizeChanged
 * picks a factor by type for the smaller dimension, and changeTextSize applies a further 0.8 in
 * pixels.
 */
package cn.lanbedor.ibst.Widget.TextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import cn.lanbedor.ibst.R;

public class StretchTextView extends AppCompatTextView {
    private static final String TAG = StretchTextView.class.getSimpleName();
    int type;//3, 4 and 5 are drawn bold

    public StretchTextView(Context context) {
        this(context, null, 0);
    }

    public StretchTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StretchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StretchTextView);
        // Index 0 of the styleable, or 0 when the attribute is absent.
        type = a.getInteger(0, 0);
        a.recycle();
        setEllipsize(TextUtils.TruncateAt.END);
        if (type == 3 || type == 4 || type == 5) {
            TextPaint tp = getPaint();
            tp.setFakeBoldText(true);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (type == 0 || type == 3) {
            // Example: a 200x50 view with type 0 gets min(120, 30) = 30, which changeTextSize
            // turns into 24px.
            changeTextSize(Math.min(w*0.6f,h*0.6f));
        } else if (type == 1 || type == 4) {
            changeTextSize(Math.min(w*1f,h*1f));
        } else if (type == 2 || type == 5) {
            changeTextSize(Math.min(w*0.75f,h*0.75f));
        } else if(type==6){
            changeTextSize(Math.min(w*0.35f,h*0.35f));
        }else{
            // Types outside 0 to 6 use the full smaller dimension.
            changeTextSize(Math.min(w, h));
        }


    }

    public void changeTextSize(float textSize) {
        Log.v(TAG, "TYPE=" + type + " textSize=" + textSize);
        // Outside callers also get the 0.8 factor.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * textSize);
    }
}
