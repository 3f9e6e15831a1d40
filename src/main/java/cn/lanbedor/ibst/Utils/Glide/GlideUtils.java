/*
 * Wraps one Glide RequestManager taken from a fragment or a context, so loads are paused and
 * cleared with that owner's lifecycle. Each getInstance call makes a new wrapper, and callers
 * share nothing.
 */
package cn.lanbedor.ibst.Utils.Glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading through Glide, tied to a fragment's or a context's lifecycle.
 */
public class GlideUtils {
    private final RequestManager manager;

    private GlideUtils(RequestManager manager) {
        this.manager = manager;
    }

    public static GlideUtils getInstance(Fragment fragment) {
        // Fragment-bound requests stop with the fragment, so loads into its views do not outlive
        // it.
        return new GlideUtils(Glide.with(fragment));
    }

    public static GlideUtils getInstance(Context context) {
        // With an application context, requests live as long as the app.
        return new GlideUtils(Glide.with(context));
    }

    public void loadImageView(String url, ImageView imageView) {
        // into replaces any earlier request on the same ImageView.
        manager.load(url).into(imageView);
    }

    public void loadImageView(int resId, ImageView imageView) {
        manager.load(resId).into(imageView);
    }

    /** Loads without a thumbnail and runs onDone when the load has ended, loaded or failed. */
    public void loadNoThumbImage(String url, ImageView imageView, final Runnable onDone) {
        // dontAnimate skips the cross-fade, so the image appears at once. onDone must not be null,
        // since both listener paths run it.
        manager.load(url).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                onDone.run();
                // Returning false lets Glide go on to show its error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                onDone.run();
                // Returning false lets Glide still put the image into the view; onDone runs just
                // before that.
                return false;
            }
        }).into(imageView);
    }
}
