/*
 * Converts between dp and pixels, and scales sizes from a design baseline onto the current screen.
 * Every method reads the live DisplayMetrics of the given context, so results follow the current
 * configuration. The baseline methods read a design value from an integer resource and divide it
 * by R.integer.baseWidth or baseHeight through Arith. They then multiply by the screen's pixel
 * width or height and truncate to int. The Measure methods write those scaled values straight into
 * a view's existing layout params, so the view must already have layout params.
 */
package cn.lanbedor.ibst.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IntegerRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.lanbedor.ibst.R;

/**
 * Density单位转换
 */
public class DensityUtil {

    private static final String TAG=DensityUtil.class.getSimpleName();

    /**
     * Returns a fresh instance on every call. The class holds no state, so instances are
     * interchangeable.
     */
    public static DensityUtil getInstance() {
        return new DensityUtil();
    }

    /**
     * Multiplies by density without rounding, so 10dp at density 2.75 gives 27.5f. Callers that
     * need whole pixels must round the result themselves.
     */
    public float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive inputs to the nearest whole dp. For
        // example, 41px at density 3 gives 13.67 + 0.5 = 14.17, which truncates to 14.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取设备宽度
     * @param context
     * @return
     */
    public float getDeviceWidth(Context context){
        // The value is in raw pixels widened to float. It follows the current orientation, so
        // width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取设备屏幕高度
     * @param context
     * @return
     */
    public float getDeviceHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取设备缩放因子
     * @param context
     * @return
     */
    public float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取设备横向物理像素密度
     * @param context
     * @return
     */
    public float getXdpi(Context context){
        return context.getResources().getDisplayMetrics().xdpi;
    }

    /**
     * 获取设备纵向的物理像素密度
     * @param context
     * @return
     */
    public float getYdpi(Context context){
        return context.getResources().getDisplayMetrics().ydpi;
    }

    public int getXpx(Context context,@IntegerRes int width){
        Resources resource=context.getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        // Scales a design value in proportion to screen width. A design value of 150 with a
        // baseWidth of 750 on a 1080px-wide screen gives 150/750 × 1080 = 216.
        return (int) (Arith.getInstance().div(resource.getInteger(width), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
    }

    public int getYpx(Context context,@IntegerRes int height){
        Resources resource=context.getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        // Same proportion as getXpx, but against baseHeight and the screen's pixel height.
        return (int) (Arith.getInstance().div(resource.getInteger(height), resource.getInteger(R.integer.baseHeight)) * dm.heightPixels);
    }

    public void MeasureWidth(View itemView,@IntegerRes int width){
        Resources resource=itemView.getContext().getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        // Assigns into the current layout params and calls neither setLayoutParams nor
        // requestLayout, so the new width shows only when the view is next laid out. A view with
        // no layout params yet throws a NullPointerException here.
        itemView.getLayoutParams().width=(int) (Arith.getInstance().div(resource.getInteger(width), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
    }

    public void MeasureHeight(View itemView,@IntegerRes int height){
        Resources resource=itemView.getContext().getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        itemView.getLayoutParams().height=(int) (Arith.getInstance().div(resource.getInteger(height), resource.getInteger(R.integer.baseHeight)) * dm.heightPixels);
    }

    public void MeasureMargin(View itemView,@IntegerRes int left,@IntegerRes int right,@IntegerRes int top,@IntegerRes int bottom){
        Resources resource=itemView.getContext().getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        ViewGroup.MarginLayoutParams marginParams;
        // Existing margin params are reused so their current values stay intact. Otherwise the
        // plain params are wrapped in a new MarginLayoutParams, which copies their width and
        // height.
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){

            marginParams=(ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        }else {
            marginParams=new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
        }
        int leftPx=(int)(Arith.getInstance().div(resource.getInteger(left), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        int rightPx=(int)(Arith.getInstance().div(resource.getInteger(right), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        // Top and bottom are scaled against baseWidth and screen width, like left and right, so
        // all four margins grow with screen width alone.
        int topPx=(int)(Arith.getInstance().div(resource.getInteger(top), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        int bottomPx=(int)(Arith.getInstance().div(resource.getInteger(bottom), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        marginParams.setMargins(leftPx,topPx,rightPx,bottomPx);
        // setLayoutParams is needed because marginParams may be a new object, and the call also
        // triggers a relayout.
        itemView.setLayoutParams(marginParams);

    }

    /**
     * Applies the width value to both left and right and the height value to both top and bottom,
     * giving symmetric margins.
     */
    public void MeasureMargin(View itemView,@IntegerRes int width,@IntegerRes int height){
        Resources resource=itemView.getContext().getResources();
        DisplayMetrics dm=resource.getDisplayMetrics();
        ViewGroup.MarginLayoutParams marginParams;
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){

            marginParams=(ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        }else {
            marginParams=new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
        }
        int leftPx=(int)(Arith.getInstance().div(resource.getInteger(width), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        int rightPx=  (int)(Arith.getInstance().div(resource.getInteger(width), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        // As in the four-value overload, the height value is divided by baseWidth and multiplied
        // by screen width.
        int topPx=(int)(Arith.getInstance().div(resource.getInteger(height), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        int bottomPx=(int)(Arith.getInstance().div(resource.getInteger(height), resource.getInteger(R.integer.baseWidth)) * dm.widthPixels);
        marginParams.setMargins(leftPx,topPx,rightPx,bottomPx);
        itemView.setLayoutParams(marginParams);
    }

    /**
     * Turns a pixel size into dp, scales it by the screen-width-to-baseWidth ratio, then
     * multiplies by a fixed 1.331. For example, 42px at density 3 gives 14dp; a 1080px screen with
     * a baseWidth of 720 gives a ratio of 1.5; 14 × 1.5 × 1.331 = 27.951, returned as 27.
     */
    public int getRealSize(Context context,float size){
        DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        // The int cast drops the fraction before scaling, so 43px at density 3 still counts as
        // 14dp.
        int dp=(int)Arith.getInstance().div(size,displayMetrics.density);
        double scale=Arith.getInstance().div(displayMetrics.widthPixels,context.getResources().getInteger(R.integer.baseWidth));
        return (int)(dp*scale*1.331);
    }
}
