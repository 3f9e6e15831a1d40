/*
 * Binds SplashFragment's flash image by id from the inflated view and nulls it on unbind, dropping
 * the fragment reference.
 */
package cn.lanbedor.ibst;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * ButterKnife binding for SplashFragment. It holds the target until unbind.
 */
public class SplashFragment_ViewBinding<T extends SplashFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SplashFragment_ViewBinding(T target, View source) {
    this.target = target;
    // Throws at bind time if the layout has no flash view of ImageView type.
    target.flash_bg = Utils.findRequiredViewAsType(source, R.id.flash, "field 'flash_bg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.flash_bg = null;
    this.target = null;
  }
}
